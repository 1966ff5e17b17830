package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Announcements received while offline (socket "offAnnounceMsg"); used only when status is "on".
 */
public class TcpSystemsBean implements Serializable {

	public String status;
	public List<TcpSystemBean> msgs;
}
