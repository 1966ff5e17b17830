package com.solvetra.o2o.business.bean;

/**
 * Emitted as "online4mc" by splitting its JSON: only String fields, in wire order.
 */
public class TcpOnlineBean {

	public String userId;
	public String userTypeId;
}
