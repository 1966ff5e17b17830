package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * The shop address, in full and abbreviated.
 */
public class SetAddressBean implements Serializable {

	public String full;
	public String abbr;
}
