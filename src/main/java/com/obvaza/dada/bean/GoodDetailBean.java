/*
 * Holds a product detail: the main goods info, spec name/value pairs, the goods of other specs,
 * images, a favorite flag and one comment. goodInfo and the lists start non-null, while
 * commentInfo starts null.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodDetailBean implements BaseBean{

	public GoodInfoBean goodInfo = new GoodInfoBean();
	public List<SpecInfo> specList = new ArrayList<GoodDetailBean.SpecInfo>();
	public List<SpecGoods> specGoodsList = new ArrayList<GoodDetailBean.SpecGoods>();
	public List<String> imgList = new ArrayList<String>();
	public boolean isFavorited;
	public CommentInfo commentInfo;

	public static class SpecInfo implements BaseBean{
		public String name;
		public String value;
	}

	public static class SpecGoods implements BaseBean{
		public String goods_id;
		public String goods_name;
	}

	public static class CommentInfo implements BaseBean{
		public String id;
		public String goodsid;
		public String frommemberid;
		public String frommembername;
		public String content;
		public String addtime;

		/**
		 * Copies each field by key with optString, so missing keys become empty strings; obj must
		 * be non-null.
		 */
		public static CommentInfo parse(JSONObject obj){
			CommentInfo commentInfo = new CommentInfo();
			commentInfo.id = obj.optString("id");
			commentInfo.goodsid = obj.optString("goodsid");
			commentInfo.frommemberid = obj.optString("frommemberid");
			commentInfo.frommembername = obj.optString("frommembername");
			commentInfo.content = obj.optString("content");
			commentInfo.addtime = obj.optString("addtime");
			return commentInfo;
		}
	}
}
