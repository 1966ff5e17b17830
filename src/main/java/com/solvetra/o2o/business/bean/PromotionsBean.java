/*
 * Plain holder, not derived from OK, with two int fields, man and song.
 */
package com.solvetra.o2o.business.bean;

public class PromotionsBean {
	
	public int man;
	public int song;
}
