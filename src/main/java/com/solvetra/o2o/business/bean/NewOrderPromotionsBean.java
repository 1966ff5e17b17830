/*
 * Holds an id, a double price and an int man.
 */
package com.solvetra.o2o.business.bean;

public class NewOrderPromotionsBean extends OK {
	
	public int _id;
	public double price;
	public int man;
}
