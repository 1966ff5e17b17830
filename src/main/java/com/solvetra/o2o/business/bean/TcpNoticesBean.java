package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Order notices received while offline (socket "offOrderMsg"); used only when status is "on".
 */
public class TcpNoticesBean implements Serializable {

	public String status;
	public List<TcpDataBean> msgs;
}
