/*
 * Serializable bean holding a single integer cart count.
 */
package com.obvaza.dada.bean;

public class CartNumBean implements BaseBean{

	public int num;
	
}
