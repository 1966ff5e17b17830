/*
 * Plain holder, not derived from OK, with an id, a name, an image URL, a num, a price and a
 * combProp.
 */
package com.solvetra.o2o.business.bean;

public class OrderDetailProductBean{

	public int _id;
	public String name;
	public String imgUrl;
	public int num;
	public double price;
	public ProductPriceBean combProp;
}
