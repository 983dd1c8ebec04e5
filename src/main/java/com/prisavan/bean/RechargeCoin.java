/*
 * One recharge tier from the order list, with an id, a display title and a price, all read-only.
 */
package com.prisavan.bean;

/**
 * 学币充值档位（/order/rechargeNumList）。
 */
public class RechargeCoin {

    private String id;
    /** 如 "100学币" */
    private String title;
    /**
     * The price is a double, unlike the string amounts in SelectServices and UseableCoupon.
     */
    private double price;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }
}
