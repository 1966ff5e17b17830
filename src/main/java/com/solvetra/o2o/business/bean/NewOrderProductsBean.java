/*
 * Holds a product line: id, name, image URL, int num, double price and a ProductPriceBean
 * combProp.
 */
package com.solvetra.o2o.business.bean;

public class NewOrderProductsBean extends OK{

	public int _id;
	public String name;
	public String imgUrl;
	public int num;
	public double price;
	public ProductPriceBean combProp;
}
