package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * A user went offline (socket "offline"); status "on"/"off".
 */
public class TcpOnOffLineBean implements Serializable {

	public String from;
	public String status;
}
