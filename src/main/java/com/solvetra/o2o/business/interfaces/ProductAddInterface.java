/*
 * Declares two callbacks for passing back lists of product parameters with prices, and of
 * attributes.
 */
package com.solvetra.o2o.business.interfaces;

import com.solvetra.o2o.business.bean.ProductAttributeBean;
import com.solvetra.o2o.business.bean.ProductParameterBean;
import com.solvetra.o2o.business.bean.ProductPriceBean;

import java.util.List;

/**
 * 添加商品接口
 * 
 */
public interface ProductAddInterface {
	/**
	 * Parameters and prices arrive together in one call.
	 */
	public void addParameter(List<ProductParameterBean> parameters,
			List<ProductPriceBean> priceList);

	public void addAttribute(List<ProductAttributeBean> attributes);
}
