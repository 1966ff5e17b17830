package com.solvetra.o2o.business.bean;

/**
 * A shop category; img is its icon path ("c_" + img is the selected icon).
 */
public class SetTypeBean {

	public int _id;
	public String name;
	public String img;
}
