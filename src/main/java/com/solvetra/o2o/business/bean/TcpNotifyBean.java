package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * An order notice (socket "notify"); type 1 cancelled, 3 urged, 4 new order, 5 auto-closed.
 */
public class TcpNotifyBean implements Serializable {

	public int type;
	public TcpDataBean data;
}
