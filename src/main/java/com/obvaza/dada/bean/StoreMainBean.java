/*
 * Adds store details to the inherited advert and section lists.
 */
package com.obvaza.dada.bean;

public class StoreMainBean extends HomeBean implements BaseBean {

    public StoreInfoBean shopInfo = new StoreInfoBean();
}
