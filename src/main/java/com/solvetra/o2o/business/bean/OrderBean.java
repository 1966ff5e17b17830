/*
 * Serializable holder with an open flag, false by default, and a createTime string. The adapter
 * field is transient, so Java serialization skips it.
 */
package com.solvetra.o2o.business.bean;

import com.solvetra.o2o.business.adapter.OrderTableAdapter;

import java.io.Serializable;

public class OrderBean extends OK implements Serializable{

	
	public boolean open = false;
	public transient OrderTableAdapter adapter;
	
	public String createTime;
}
