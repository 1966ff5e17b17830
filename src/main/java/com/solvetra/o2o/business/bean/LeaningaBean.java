/*
 * Holds an int id, a title, a long modifyTime and a list of LeaningImgBean images.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class LeaningaBean extends OK{
	
	public int _id;
	public String title;
	public long modifyTime;
	public List<LeaningImgBean> imgUrls;
}
