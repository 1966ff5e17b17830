package com.solvetra.o2o.business.bean;

/**
 * Emitted as "offlineMsg_stat"(from, to): the offline messages from -> to were read.
 */
public class TcpStatEmitBean {

	public String from;
	public String to;
}
