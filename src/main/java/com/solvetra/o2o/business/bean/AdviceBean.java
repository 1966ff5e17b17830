/*
 * Serializable holder with an int id, a name, an image URL, a distance and a record, the last four
 * as strings.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class AdviceBean extends OK implements Serializable{
	
	public int id;
	public String name;
	public String imgUrl;
	public String distance;
	public String record;
}
