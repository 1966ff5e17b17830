/*
 * Holds an id, an onOffLine string, an image URL and a nick.
 */
package com.solvetra.o2o.business.bean;

public class NewOrderAdviceBean extends OK{

	public int _id;
	public String onOffLine;
	public String imgUrl;
	public String nick;
}
