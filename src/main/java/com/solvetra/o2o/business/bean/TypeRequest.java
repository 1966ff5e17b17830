package com.solvetra.o2o.business.bean;

import java.util.List;

/**
 * Choices of the product form (GET /product/init): the shop's categories and the product types.
 */
public class TypeRequest extends OK {

	public List<MenuBean> cates;
	public List<TypeBean> cateTypes;
}
