/*
 * Holds one image as a string id and its url.
 */
package com.solvetra.o2o.business.bean;

public class LeaningImgBean extends OK{

	public String _id;
	public String url;
}
