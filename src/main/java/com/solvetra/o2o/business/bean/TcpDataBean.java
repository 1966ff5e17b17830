package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The order of a notice; distance in km.
 */
public class TcpDataBean implements Serializable {

	public long orderId;
	public long notifyId;
	public long createTime;
	public TcpNotifyStatusBean status;
	public long num;
	public double price;
	public double distance;
	public List<String> prodImgUrls;
}
