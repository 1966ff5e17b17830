/*
 * Holds a price, a status that defaults to "on", and a list of ProductPricesBean prop/value pairs.
 * copy and clone both return a new bean with a fresh props list of new pair objects, so changing
 * the pairs in the result leaves this bean's pairs unchanged.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductPriceBean implements Serializable , Cloneable{
	
	public String price;
	public String status = "on";
	public List<ProductPricesBean> props = new ArrayList<ProductPricesBean>();
	
	/**
	 * Builds the new bean field by field and creates one new ProductPricesBean per pair with its
	 * prop and value. A null props throws NullPointerException at the size call.
	 */
	public ProductPriceBean copy(){
		ProductPriceBean o = new ProductPriceBean();
		o.price = price;
		o.status = status;
		
		List<ProductPricesBean> copies = new ArrayList<ProductPricesBean>();
		for(int i = 0; i < props.size(); i ++){
			ProductPricesBean copy = new ProductPricesBean();
			copy.prop = props.get(i).prop;
			copy.value = props.get(i).value;
			
			copies.add(copy);
		}
		o.props = copies;
		return o;
	}
	
	
	@Override
	public ProductPriceBean clone(){
		ProductPriceBean o = null;
		 try{
	         o = (ProductPriceBean)super.clone();
	     }catch(CloneNotSupportedException e){
	         e.printStackTrace();
	     }
		 List<ProductPricesBean> copies = new ArrayList<ProductPricesBean>();
		 if(props != null){
			 if(props.size() > 0){
				 for(int i = 0; i < props.size(); i ++){
					 copies.add(props.get(i).clone());
				 }
			 }
		 }
		 o.props = copies;
		return o;
	}
}
