/*
 * Wraps a list of ActivitiesBean under the field name activitys.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class ActivitiesRequest extends OK{
	
	public List<ActivitiesBean> activitys;
}
