/*
 * Serializable product holder whose nested _cateTypeId and _cateId beans and its bitmap list start
 * non-null. The other fields, mostly strings including _shopId and __v, start null, or zero for
 * _id.
 */
package com.solvetra.o2o.business.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductPreBean extends OK implements Serializable{
	
	public String name;
	public String _shopId;
	public ProductClassifyBean _cateTypeId = new ProductClassifyBean();
	public ProductTypeBean _cateId = new ProductTypeBean();
	public String[] imgUrls;
	public String desc;
	public String props;
	public String color;
	public int _id;
	public String status;
	public String price;
	public List<Bitmap> bitmap = new ArrayList<Bitmap>();
	public String address;
	public String model;
	public String brand;
	public String __v;
}
