/*
 * Declares one callback that sets a price string at a list position.
 */
package com.solvetra.o2o.business.interfaces;

/**
 * 商品预览接口
 * 
 */
public interface ProductPreviewInterface {
	public void setPrice(int position, String value);
}
