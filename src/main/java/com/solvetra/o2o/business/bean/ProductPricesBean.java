/*
 * Serializable pair of prop and value strings. clone returns a field-by-field copy from
 * Object.clone that shares the same String references.
 */
package com.solvetra.o2o.business.bean;

import java.io.Serializable;

public class ProductPricesBean implements Serializable , Cloneable{
	
	public String prop;
	public String value;
	
	@Override
	public ProductPricesBean clone(){
		ProductPricesBean o = null;
		 try{
	         o = (ProductPricesBean)super.clone();
	     }catch(CloneNotSupportedException e){
	         e.printStackTrace();
	     }
		return o;
	}
}
