package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * A user came online (socket "online"); status "on"/"off".
 */
public class TcpOffOnLineBean implements Serializable {

	public String from;
	public String status;
}
