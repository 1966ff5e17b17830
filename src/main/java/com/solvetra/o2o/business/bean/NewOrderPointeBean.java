/*
 * Serializable plain holder, not derived from OK, with seven int fields, a long createTime and a
 * reason string.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class NewOrderPointeBean implements Serializable{

	public int traffic;
	public int delivery;
	public int noProduct;
	public int vetStatus;
	public long createTime;
	public int shopCate;
	public int address;
	public int imgUrl;
	public String reason;
}
