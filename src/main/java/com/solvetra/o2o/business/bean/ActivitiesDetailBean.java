/*
 * Holds an activity's full detail: a nested ActivitiesTypeBean under _activityTypeId, an id, date
 * strings, a double rebate, ProductBean products, a shop id and PromotionsBean rules.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class ActivitiesDetailBean extends OK{
	
	public ActivitiesTypeBean _activityTypeId;
	public int _id;
	public String beginDate;
	public String createDate;
	public String endDate;
	public String name;
	public double rebate;
	public List<ProductBean> products;
	public int _shopId;
	public String __v;
	public List<PromotionsBean> rule;
}
