/*
 * Serializable container for picture strings; the list starts empty.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class AdvPicBean implements BaseBean {

	public List<String> picList = new ArrayList<String>();
	
}
