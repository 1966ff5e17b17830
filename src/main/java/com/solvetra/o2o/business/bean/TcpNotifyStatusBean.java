package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * Order state of a notice: _id indexes the state names (0..9).
 */
public class TcpNotifyStatusBean implements Serializable {

	public int _id;
	public int remindCount;
}
