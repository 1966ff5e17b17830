/*
 * Serializable holder pairing an id with a list of OrderDetailBean products.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsBean extends OK implements Serializable{

	public int _id;
	public List<OrderDetailBean> products;
}
