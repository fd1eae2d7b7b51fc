/*
 * Holds one page of a goods listing: the goods, the sort options offered, the totals and a
 * has-more flag.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodBean implements BaseBean{

	public List<GoodInfoBean> list = new ArrayList<GoodInfoBean>();
	public List<GoodSortItem> sortList = new ArrayList<GoodBean.GoodSortItem>();
	public int num_total;
	public int page_total;
	public boolean hasmore;

	public static class GoodSortItem implements BaseBean{

		public int index;
		public boolean iscur;
		public String key;
		public String name;
		public String order;
		public boolean is_order;

		/**
		 * Treats the integer flags as true only when they equal 1. index is not read and stays 0.
		 * obj must be non-null, since it is read directly.
		 */
		public static GoodSortItem parse(JSONObject obj){
			GoodSortItem goodSortItem = new GoodSortItem();
			goodSortItem.name = obj.optString("name");
			goodSortItem.key = obj.optString("key");
			goodSortItem.iscur = obj.optInt("iscur") == 1;
			goodSortItem.order = obj.optString("order");
			goodSortItem.is_order = obj.optInt("is_order") == 1;
			return goodSortItem;
		}

	}

}
