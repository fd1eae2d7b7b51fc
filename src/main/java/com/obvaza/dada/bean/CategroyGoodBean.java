/*
 * Serializable list of category entries, each holding gc_id, gc_name and an image string; the list
 * starts empty.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class CategroyGoodBean implements BaseBean {

	public List<CategroyGoodItem> list = new ArrayList<CategroyGoodBean.CategroyGoodItem>();
	
	public static class CategroyGoodItem implements BaseBean{
		public String gc_id;
		public String gc_name;
		public String image;
	}
	
}
