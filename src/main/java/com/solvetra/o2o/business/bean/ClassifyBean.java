/*
 * Holds an id, a name and a type, with display defaults: a button label, color #000000, and boo
 * set to false.
 */
package com.solvetra.o2o.business.bean;

public class ClassifyBean extends OK{
	
	public int _id;
	public String name;
	public String button = "编辑";
	public String color = "#000000";
	public String type;
	public boolean boo = false;
}
