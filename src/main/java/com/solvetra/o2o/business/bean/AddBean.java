/*
 * Holds category type and category ids, name, brand, status and price, all as strings, plus arrays
 * of image URLs and props.
 */
package com.solvetra.o2o.business.bean;

public class AddBean extends OK{
	
	public String cateTypeId;
	public String cateId;
	public String name;
	public String brand;
	public String status;
	public String price;
	public String[] imgUrls;
	public String[] props;
}
