/*
 * Serializable holder pairing a name with a numeric id.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class ProductTypeBean extends OK implements Serializable{
	
	public String name;
	public int _id;
}
