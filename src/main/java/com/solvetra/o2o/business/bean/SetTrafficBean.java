package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * Opening hours: status "on" or empty means open; times are "H:MM".
 */
public class SetTrafficBean implements Serializable {

	public String status;
	public String beginTime;
	public String endTime;
}
