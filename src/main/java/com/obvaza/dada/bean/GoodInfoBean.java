/*
 * Models one goods item as used in listings, product details and cart groups. Its parser accepts a
 * second key for quantity and for price. The cart code relies on isValid and isStockEnough to
 * decide which items count toward totals and selection. It also uses the cart_id, goods_sum and
 * selection flags set here.
 */
package com.obvaza.dada.bean;

import android.text.TextUtils;

import com.obvaza.dada.utils.BaseTypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodInfoBean implements BaseBean {

	public String goods_id;
	public String goods_name;
	public String store_id;
	public String store_name;
	public String goods_price;
	public String goods_jingle;//简单说明
	public String goods_image_url;
	public String goods_marketprice;
	public int goods_storage;
	public String goods_freight;
	public String goods_salenum;//销量
	public String evaluation_count;//评价数量
	public boolean is_selected;//加入袋中1选中，0未选
	public String goods_commonid;
	public String goods_costprice;
	public String goods_specname;
	public String goods_discount;
	public String goods_serial;
	public int goods_state;//1是正常状态，0是下架状态
	public int goods_num;
	public String cart_id;
	public String buyer_id;
	public float goods_sum;
	public String bl_id;// 0是真实商品，1是兑换码商品
	public boolean state;// 是否符合店铺指定金额
	public boolean storage_state;// 是否它有库存
	/**
	 * Edit-mode selection, kept apart from is_selected; parse never sets it, so it starts false.
	 */
	public boolean is_selected_when_editing;
	public String gc_id;
	public String transport_id;// 是否包邮
	public String goods_vat;// 是否开发票
	public String goods_total;
	
	/**
	 * Only goods_state 1 counts as on sale. Any other value is invalid, including the 0 that
	 * optInt gives for a missing key.
	 */
	public boolean isValid(){
		return goods_state == 1;
	}
	
	/**
	 * Compares the wanted quantity with storage: 3 of 5 passes and 6 of 5 fails. 0 of 0 passes, so
	 * a sold-out item with no quantity still counts as enough.
	 */
	public boolean isStockEnough(){
		return goods_num <= goods_storage;
	}
	
	/**
	 * Sold out only at exactly zero storage.
	 */
	public boolean isSellOut(){
		return goods_storage == 0;
	}
	
	public static GoodInfoBean parse(JSONObject obj){
		GoodInfoBean goodInfoBean = new GoodInfoBean();
		// A null or JSON-null object gives a bean with default values, never null.
		if(obj == null || JSONObject.NULL.equals(obj)){
			return goodInfoBean;
		}
		
		goodInfoBean.goods_id = obj.optString("goods_id");
		goodInfoBean.goods_name = obj.optString("goods_name");
		goodInfoBean.store_id = obj.optString("store_id");
		goodInfoBean.store_name = obj.optString("store_name");
		goodInfoBean.goods_price = obj.optString("goods_price");
		goodInfoBean.goods_jingle = obj.optString("goods_jingle");
		goodInfoBean.goods_image_url = obj.optString("goods_image_url");
		goodInfoBean.goods_marketprice = obj.optString("goods_marketprice");
		goodInfoBean.goods_storage = obj.optInt("goods_storage");
		goodInfoBean.goods_freight = obj.optString("goods_freight");
		goodInfoBean.goods_salenum = obj.optString("goods_salenum");
		goodInfoBean.evaluation_count = obj.optString("evaluation_count");
		goodInfoBean.goods_commonid = obj.optString("goods_commonid");
		goodInfoBean.goods_specname = obj.optString("goods_specname");
		goodInfoBean.goods_costprice = obj.optString("goods_costprice");
		goodInfoBean.goods_discount = obj.optString("goods_discount");
		goodInfoBean.goods_serial = obj.optString("goods_serial");
		goodInfoBean.goods_state = obj.optInt("goods_state");
		goodInfoBean.cart_id = obj.optString("cart_id");
		goodInfoBean.buyer_id = obj.optString("buyer_id");
		goodInfoBean.goods_num = obj.optInt("goods_num");
		// optInt returns 0 for a missing key, so quantity is used whenever goods_num is absent or
		// 0.
		if(goodInfoBean.goods_num == 0){
			goodInfoBean.goods_num = obj.optInt("quantity");
		}
		// Only the integer 1 marks the good as selected.
		goodInfoBean.is_selected = obj.optInt("is_selected") == 1;
		String sum = obj.optString("goods_sum");
		// goods_sum falls back to total_price when it is missing or empty, and the string is then
		// converted with stof.
		if(TextUtils.isEmpty(sum)){
			sum = obj.optString("total_price");
		}
		goodInfoBean.goods_sum = BaseTypeUtils.stof(sum);
		
		goodInfoBean.bl_id = obj.optString("bl_id");
		// optBoolean yields false for a missing key.
		goodInfoBean.state = obj.optBoolean("state");
		goodInfoBean.storage_state = obj.optBoolean("storage_state");
		goodInfoBean.gc_id = obj.optString("gc_id");
		goodInfoBean.transport_id = obj.optString("transport_id");
		goodInfoBean.goods_vat = obj.optString("goods_vat");
		goodInfoBean.goods_total = obj.optString("goods_total");
		
		return goodInfoBean;
	}
	
	/**
	 * Parses each element that is a JSON object and skips the rest, so the result may be shorter
	 * than arr. A null or empty array gives an empty list, never null.
	 */
	public static List<GoodInfoBean> parseGoodList(JSONArray arr){
		List<GoodInfoBean> goodList = new ArrayList<GoodInfoBean>();
		if(arr != null && arr.length() != 0){
			for(int i = 0, len = arr.length(); i < len; i++){
				JSONObject obj = arr.optJSONObject(i);
				if(obj != null && !JSONObject.NULL.equals(obj)){
					goodList.add(parse(obj));
				}
			}
		}
		return goodList;
	}
}
