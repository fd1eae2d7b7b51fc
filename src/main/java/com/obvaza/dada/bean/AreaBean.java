/*
 * Holds an area's id, market id and description, built either from JSON or from an address.
 */
package com.obvaza.dada.bean;

import org.json.JSONObject;

public class AreaBean implements BaseBean {

	public String area_id;
	public String market_id;
	public String area_info;
	
	public static AreaBean parse(JSONObject obj){
		AreaBean areaBean = new AreaBean();
		// A null or JSON-null object gives an empty bean, never null.
		if(obj == null || JSONObject.NULL.equals(obj)){
			return areaBean;
		}
		
		areaBean.area_id = obj.optString("area_id");
		areaBean.market_id = obj.optString("market_id");
		areaBean.area_info = obj.optString("area_info");
		
		return areaBean;
	}
	
	/**
	 * Copies only area_id and area_info, so market_id stays null. A null address yields null,
	 * unlike parse.
	 */
	public static AreaBean convert(AddressBean addressBean){
		AreaBean areaBean = null;
		if(addressBean != null){
			areaBean = new AreaBean();
			areaBean.area_id = addressBean.area_id;
			areaBean.area_info = addressBean.area_info;
		}
		return areaBean;
	}
	
}
