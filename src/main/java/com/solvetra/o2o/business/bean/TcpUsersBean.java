package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * One row of the chat list (socket "linkman_add", and the linkman table). page: 1 user chat,
 * 2 order reminder, 3 platform notice, 4 settings reminder, 5 shop review.
 */
public class TcpUsersBean implements Serializable {

	public TcpUserIdBean _userId;
	public long chatDate;
	public double distance;
	public String isFollow;
	public int page;
}
