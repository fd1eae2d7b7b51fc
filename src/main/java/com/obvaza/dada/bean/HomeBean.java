/*
 * Holds a home-page payload: a list of adverts, each with an image and a jump type and value, plus
 * a list of sections that each carry their own advert and goods list.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class HomeBean implements BaseBean {

    /**
     * Both lists start empty rather than null, so a loop over them works before anything is added.
     */
    public List<Adv> advList = new ArrayList<>();
    public List<HomeItem> homeItemList = new ArrayList<>();

    public static class HomeItem implements BaseBean {
        public Adv adv;
        public List<GoodInfoBean> goodItemList = new ArrayList<>();
        public String gc_id;
        public String name;
        public String store_id;
    }

    public static class Adv implements BaseBean {
        public String image;
        public String jump_type;
        public String jump_value;
    }
}
