package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * A platform announcement (socket "announceNotify", and the system table).
 */
public class TcpSystemBean implements Serializable {

	public long createTime;
	public String msg;
}
