/*
 * Serializable holder with an OrderDetaBean snapshot, plus a product id, num and price as strings.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class OrderDetailBean extends OK implements Serializable{
	
	public OrderDetaBean snapshot;
	public String _produtId;
	public String num;
	public String price;
}
