/*
 * Serializable holder of an id and a name; ProductEditBean uses this type for its _cateTypeId
 * field.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class ProductEditTypeIdBean extends OK implements Serializable{
	
	public int _id;
	public String name;
}
