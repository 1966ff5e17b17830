package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * The person of a chat-list row; number is the unread count, offnumber the offline unread count.
 */
public class TcpUserIdBean implements Serializable {

	public String _id;
	public String nick;
	public String imgUrl;
	public String signature;
	public String onOffLine;
	public String to;
	public int number;
	public int offnumber;
}
