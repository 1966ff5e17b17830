package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * The signed-in shop owner (GET /user/short): avatar path, mobile and shop name.
 */
public class SetBean extends OK implements Serializable {

	public String imgUrl;
	public String mobile;
	public Shop _shopId;

	public static class Shop implements Serializable {
		public String name;
	}
}
