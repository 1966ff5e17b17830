package com.solvetra.o2o.business.bean;

/**
 * A product type.
 */
public class TypeBean {

	public int _id;
	public String name;
}
