/*
 * Holds an id, a num, a price as a string, a double distance, an int deliveryTime and a list of
 * NewOrderStatuBean.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class NewOrderBean extends OK{

	public int _id;
	public int num;
	public String price;
	public double distance;
	public int deliveryTime;
	public List<NewOrderStatuBean> status;
}
