/*
 * Pairs a market's id with its display name, both kept as strings.
 */
package com.obvaza.dada.bean;

public class MarketBean implements BaseBean {
    public String market_id;
    public String market_name;
}
