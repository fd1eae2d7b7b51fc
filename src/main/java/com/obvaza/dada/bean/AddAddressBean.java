/*
 * Serializable bean holding a single address id string.
 */
package com.obvaza.dada.bean;

public class AddAddressBean implements BaseBean{

	public String address_id;
	
}
