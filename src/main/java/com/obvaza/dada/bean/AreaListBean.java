/*
 * Serializable container for AreaBean items; the list starts empty.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class AreaListBean implements BaseBean{

	public List<AreaBean> list = new ArrayList<AreaBean>();
	
}
