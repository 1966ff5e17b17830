/*
 * Holds a numeric id paired with a single imgUrls string.
 */
package com.solvetra.o2o.business.bean;

public class LeaningGalleryBean extends OK{

	public String imgUrls;
	public int id;
}
