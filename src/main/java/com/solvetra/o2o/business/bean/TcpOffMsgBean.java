package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The offline messages of one sender to one receiver.
 */
public class TcpOffMsgBean implements Serializable {

	public String from;
	public String to;
	public List<TcpOffMsgsBean> msgs;
}
