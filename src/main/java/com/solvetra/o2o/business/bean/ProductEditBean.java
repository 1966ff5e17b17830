/*
 * Serializable product holder with name, rate, actName and desc; shop and product ids; nested type
 * and category beans; brand, deleteFlag, status and price; and string lists of image URLs and
 * props.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

public class ProductEditBean extends OK implements Serializable{

	public String name;
	public String rate;
	public String actName;
	public String desc;
	
	public int _id;
	public int _shopId;
	public ProductEditTypeIdBean _cateTypeId;
	public ProductEditIdBean _cateId;
	public String brand;
	public int deleteFlag;
	public String status;
	public String price;
	
	public List<String> imgUrls;
	public List<String> props;
	public String __v;
}
