/*
 * Holds two lists of LeaningsBean, named recommends and articles.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class LeaningBean extends OK{
	
	public List<LeaningsBean> recommends;
	public List<LeaningsBean> articles;
}
