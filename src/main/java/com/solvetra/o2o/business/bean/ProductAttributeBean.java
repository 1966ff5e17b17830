/*
 * Serializable pair of a prop name and its value, both strings.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class ProductAttributeBean implements Serializable{
	
	public String prop;
	public String value;
}
