/*
 * Serializable holder with name, color and image URL strings.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class OrderDetaBean extends OK implements Serializable{
	
	public String name;
	public String color;
	public String imgUrl;
}
