/*
 * Holds an activity type's name, its numeric id and a type string.
 */
package com.solvetra.o2o.business.bean;

public class ActivitiesTypeBean extends OK{
	
	public String name;
	public int _id;
	public String type;
	
	
}
