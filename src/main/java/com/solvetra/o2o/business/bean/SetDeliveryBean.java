package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Delivery settings: distBy 1 = own delivery, 2 = other; radiusPrices the price per radius.
 */
public class SetDeliveryBean implements Serializable {

	public String status;
	public String isCity;
	public String basePrice;
	public String maxRadius;
	public String beginTime;
	public String endTime;
	public int distBy;
	public List<SetTackItemBean> radiusPrices;
}
