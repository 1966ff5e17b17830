/*
 * Holds two int fields, _id and _typeId, plus the flag inherited from OK.
 */
package com.solvetra.o2o.business.bean;

public class LoginBean extends OK{
	
	public int _id;
	public int _typeId;
}
