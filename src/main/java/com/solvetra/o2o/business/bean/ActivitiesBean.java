/*
 * Holds an activity's name, int id, begin and end date strings, and a list of PromotionsBean
 * rules.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class ActivitiesBean extends OK{
	
	public String beginDate;
	public String endDate;
	public String name;
	public int _id;
	public List<PromotionsBean> rule;
}
