package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * Delivery acknowledgement of a sent message (socket "say_stats").
 */
public class TcpStatsBean implements Serializable {

	public long msgId;
	public long respDate;
}
