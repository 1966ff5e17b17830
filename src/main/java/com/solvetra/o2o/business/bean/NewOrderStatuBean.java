/*
 * Holds an id, two long times and a boo flag that is true by default.
 */
package com.solvetra.o2o.business.bean;

public class NewOrderStatuBean extends OK{
	
	public int _id;
	public long time;
	public long deliveryTime;
	
	public boolean boo = true;
}
