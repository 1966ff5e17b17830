/*
 * Serializable product holder, not derived from OK, whose lists and nested type beans start
 * non-null so they can be filled directly. imgUrls alone starts null. status starts as "on" and
 * _id starts as -1.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductAddBean implements Serializable{
	
	public String name;
	public String rate;
	public String desc;
	public String actName;
	public String brand;
	public List<String> imgUrls;
	public List<ProductParameterBean> mulitiProps = new ArrayList<ProductParameterBean>();
	public List<ProductPriceBean> combProps = new ArrayList<ProductPriceBean>();
	public String price;
	public List<ProductAttributeBean> props = new ArrayList<ProductAttributeBean>();
	public String status = "on";
	public ProductTypeBean _cateTypeId = new ProductTypeBean();
	public ProductTypeBean _cateId = new ProductTypeBean();
	public int _shop;
	public int _id = -1;
}
