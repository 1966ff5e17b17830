/*
 * Plain holder with name, price and shelf strings plus a map from String to Object.
 */
package com.solvetra.o2o.business.bean;

import java.util.Map;

public class ProductParameterShowBean{
	
	public String name;
	public String price;
	public String shelf;
	public Map<String, Object> map;
}
