/*
 * Holds an id, a title, a long modifyTime and LeaningImgBean images; LeaningBean's lists use this
 * type.
 */
package com.solvetra.o2o.business.bean;

import java.util.List;

public class LeaningsBean extends OK{

	public int _id;
	public String title;
	public long modifyTime;
	public List<LeaningImgBean> imgUrls;
}
