/*
 * Abstract base class whose subclasses all inherit a public boolean b, false by default.
 */
package com.solvetra.o2o.business.bean;

public abstract class OK {
	public boolean b = false;
}
