/*
 * Serializable list of category items, each holding a gc_id and a gc_name string.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryBean implements BaseBean{

	public List<CategoryItem> list = new ArrayList<CategoryBean.CategoryItem>();
	
	public static class CategoryItem implements BaseBean{
		public String gc_id;
		public String gc_name;
	}
	
}
