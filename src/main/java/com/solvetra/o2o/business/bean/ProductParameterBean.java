/*
 * Serializable holder that maps one prop name to its list of string values.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

public class ProductParameterBean implements Serializable{
	
	public String prop;
	public List<String> values;
}
