package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The contact list (socket "linkman").
 */
public class TcpLinkmanBean implements Serializable {

	public List<TcpUsersBean> users;
}
