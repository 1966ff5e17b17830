/*
 * Serializable holder with createTime, status, num and price as strings, an int id, and an open
 * flag that is off by default. The adapter field is transient, so a deserialized copy has it null.
 */
package com.solvetra.o2o.business.bean;

import com.solvetra.o2o.business.adapter.OrderDetailsAdapter;

import java.io.Serializable;

public class OrderTableBean extends OK implements Serializable{
	
	public String createTime;
	public String status;
	public String num;
	public String price;
	public int _id;
	public transient OrderDetailsAdapter adapter;
	
	public boolean open = false;
}
