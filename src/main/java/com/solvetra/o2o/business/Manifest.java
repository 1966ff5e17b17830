/*
 * Exposes the custom MIPUSH_RECEIVE permission name as a compile-time constant.
 */
package com.solvetra.o2o.business;

public final class Manifest {
	public static final class permission {

		public static final String MIPUSH_RECEIVE = "com.solvetra.o2o.business.permission.MIPUSH_RECEIVE";
	}
}
