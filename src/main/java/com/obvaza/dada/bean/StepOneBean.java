/*
 * Holds an address, goods and overall price sums and a freight, plus per-store groups that each
 * have their own freight, message, subtotal and goods; all amounts are strings.
 */
package com.obvaza.dada.bean;

import java.util.ArrayList;
import java.util.List;

public class StepOneBean implements BaseBean {

    public AddressBean address = new AddressBean();
    public String goods_price_sum;
    public String price_sum;
    public String freight;
    public List<OrderGoodBean> list = new ArrayList<>();

    public static class OrderGoodBean implements BaseBean {
        public String store_name;
        public String freight;
        public String freight_message;
        public String store_goods_total;
        public List<GoodInfoBean> list = new ArrayList<>();
    }
}
