/*
 * Holds an order's detail: an id, an address bean under _addrId, a user id, a count, a price and
 * delivery price as doubles, a delivery time, and lists of status, product and promotion, plus
 * comments.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class NewOrderDetailBean extends OK{

	public int _id;
	public NewOrderAddrBean _addrId;
	public int _userId;
	public int num;
	public double price;
	public double deliPrice;
	public int deliveryTime;
	public List<NewOrderStatuBean> status;
	public List<OrderDetailProductBean> products;
	public List<NewOrderPromotionsBean> promotions;
	public String comments;
}
