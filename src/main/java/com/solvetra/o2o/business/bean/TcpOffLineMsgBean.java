package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Offline chat messages (socket "offlineMsg"), grouped by sender; used only when status is "on".
 */
public class TcpOffLineMsgBean implements Serializable {

	public String status;
	public List<TcpOffMsgBean> msgs;
}
