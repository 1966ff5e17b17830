package com.solvetra.o2o.business.bean;

import java.io.Serializable;

/**
 * Delivery price (yuan) up to a radius (km).
 */
public class SetTackItemBean implements Serializable {

	public int price;
	public int radius;
}
