package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * One offline message; date is the server time.
 */
public class TcpOffMsgsBean implements Serializable {

	public String _id;
	public long date;
	public String msg;
}
