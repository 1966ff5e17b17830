/*
 * Holds an id, a name and an int productCount.
 */
package com.solvetra.o2o.business.bean;

public class MenuBean extends OK{

	public int _id;
	public String name;
	public int productCount;
}
