/*
 * Holds one page of stores with a has-more flag, a page count and a total count.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class StoreListBean implements BaseBean {
    public boolean hasmore;
    public int page_total;
    public int num_total;
    public List<StoreInfoBean> list = new ArrayList<>();
}
