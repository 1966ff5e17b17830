package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * A chat message (socket "say", and the say table).
 */
public class TcpSayBean implements Serializable {

	public String _id;
	public String from;
	public String to;
	public String msg;
	public String userTypeId;
	public String onOffLine;
	public String imgUrl;
	public boolean isComMeg;
	public boolean load;
	public long msgId;
	public long respDate;
}
