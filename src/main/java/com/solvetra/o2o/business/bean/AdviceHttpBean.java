/*
 * Plain string holder, not derived from OK, with from, to, msgId, msg, userTypeId and onOffLine
 * fields.
 */
package com.solvetra.o2o.business.bean;

public class AdviceHttpBean {

	public String from;
	public String to;
	public String msgId;
	public String msg;
	public String userTypeId;
	public String onOffLine;
}
