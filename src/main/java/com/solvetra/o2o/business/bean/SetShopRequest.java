package com.solvetra.o2o.business.bean;

/**
 * The shop's settings (GET /shop): opening hours, address, delivery and shop category.
 */
public class SetShopRequest extends OK {

	public SetTrafficBean traffic;
	public SetAddressBean address;
	public SetDeliveryBean delivery;
	public SetTypeBean _shopCate;
}
