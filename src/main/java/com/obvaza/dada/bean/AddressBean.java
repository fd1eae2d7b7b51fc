/*
 * Models one postal address. parse copies each string field from a JSON object by key, and
 * getPhone joins the two phone numbers into one string.
 */
package com.obvaza.dada.bean;

import org.json.JSONObject;

public class AddressBean implements BaseBean {

	public String address_id;
	public String member_id;
	public String true_name;
	public String area_id;
	public String city_id;
	public String area_info;
	public String address;//详细地址
	public String tel_phone;
	public String mob_phone;
	public String is_default;
	public String address_detail;// 全部地址
	
	/**
	 * Joins tel_phone and mob_phone with a comma, then drops a leading or trailing comma when one
	 * side is empty. "" and "138" gives ",138" and then "138"; two empty numbers give "," and then
	 * "".
	 */
	public String getPhone(){
		String mPhone = tel_phone + "," + mob_phone;
		if(mPhone.startsWith(",")){
			mPhone = mPhone.substring(1, mPhone.length());
		}else if(mPhone.endsWith(",")){
			mPhone = mPhone.substring(0, mPhone.length() - 1);
		}
		return mPhone;
	}
	
	public static AddressBean parse(JSONObject obj){
		AddressBean addressBean = new AddressBean();
		// A null or JSON-null object yields an empty bean with all fields null rather than a null
		// result.
		if(obj == null || JSONObject.NULL.equals(obj)){
			return addressBean;
		}
		
		// optString returns an empty string for a missing key, so a parsed real object leaves no
		// field null.
		addressBean.address_id = obj.optString("address_id");
		addressBean.member_id = obj.optString("member_id");
		addressBean.true_name = obj.optString("true_name");
		addressBean.area_id = obj.optString("area_id");
		addressBean.city_id = obj.optString("city_id");
		addressBean.area_info = obj.optString("area_info");
		addressBean.address = obj.optString("address");
		addressBean.tel_phone = obj.optString("tel_phone");
		addressBean.mob_phone = obj.optString("mob_phone");
		addressBean.is_default = obj.optString("is_default");
		addressBean.address_detail = obj.optString("address_detail");
		
		return addressBean;
	}
	
}
