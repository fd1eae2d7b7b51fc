/*
 * Serializable container for AddressBean items; the list starts empty.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class AddressListBean implements BaseBean{

	public List<AddressBean> list = new ArrayList<AddressBean>();
	
}
