/*
 * Serializable holder with an activity type id, a name, a discount, a list of ProductBean and
 * begin and end date strings; every field except the product list is text.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

public class AddActBean extends OK implements Serializable{
	
	public String activityTypeId;
	public String name;
	public String discount;
	public List<ProductBean> productIds;
	public String beginDate;
	public String endDate;
}
