/*
 * Holds an address, a name and a mobile field, all strings.
 */
package com.solvetra.o2o.business.bean;

public class NewOrderAddrBean extends OK{

	public String address;
	public String name;
	public String mobile;
}
