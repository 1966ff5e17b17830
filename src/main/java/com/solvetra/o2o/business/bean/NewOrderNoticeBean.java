/*
 * Serializable holder with an id, an order id, a long createTime and an int type.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class NewOrderNoticeBean extends OK implements Serializable{

	public int _id;
	public int _orderId;
	public long createTime;
	public int type;
}
