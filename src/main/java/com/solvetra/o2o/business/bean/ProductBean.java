/*
 * Serializable holder with a product's name, id, category id, double price, image URLs and status,
 * plus a Drawable img and a boo flag false by default.
 */
package com.solvetra.o2o.business.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ProductBean extends OK implements Serializable{
	
	public String name;
	public int _id;
	public Drawable img;
	public int _cateId;
	public double price;
	public String[] imgUrls;
	public String status;
	
	public boolean boo = false;

}
