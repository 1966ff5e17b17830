/*
 * Plain holder, not derived from OK, pairing a numeric id with a name.
 */
package com.solvetra.o2o.business.bean;

public class LoginNameBean{
	
	public int _id;
	public String name;

}
