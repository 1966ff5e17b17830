package com.solvetra.o2o.business.bean;

/**
 * The signed-in user's info (socket "userInfo").
 */
public class TcpUserBean {

	public String imgUrl;
}
