/*
 * Holds one order's ids, product, times and deposit details as read-only Strings. It implements
 * Serializable and every field is a String, so the whole object serializes without extra code. A
 * deposit order is recognised by ytkOrderType and then read through zyState and the two amount
 * fields, while a non-empty cModule makes payment go by module.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 我的订单条目（/order/myOrderList），经 Intent 传给订单详情与支付页。
 */
public class Order implements Serializable {

    /**
     * Fixed serialization id. Keep it stable when fields change so that objects written earlier
     * can still be read.
     */
    private static final long serialVersionUID = 1L;

    private String orderid;
    private String orderguid;
    private String commodityId;
    private String commodityTitle;
    private String cover;
    private String createtime;
    private String finishtime;
    private String validTime;
    /** 订单类型，"12" 为定金订单 */
    private String ytkOrderType;
    /** 定金订单状态："0" 待付定金，"1" 待付尾款，"2" 已付清 */
    private String zyState;
    /**
     * Both amounts are text, so a caller parses them before any arithmetic.
     */
    private String zyDingjin;
    private String zyRest;
    /** 推荐有礼购买的模块，非空时支付页按模块购买 */
    private String cModule;
    private String module;
    private String expirationDate;

    public String getOrderid() {
        return orderid;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityTitle() {
        return commodityTitle;
    }

    public String getCover() {
        return cover;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public String getValidTime() {
        return validTime;
    }

    public String getYtkOrderType() {
        return ytkOrderType;
    }

    public String getZyState() {
        return zyState;
    }

    public String getZyDingjin() {
        return zyDingjin;
    }

    public String getZyRest() {
        return zyRest;
    }

    /**
     * The getter name keeps the lower-case c of the field cModule, so callers must use this exact
     * spelling.
     */
    public String getcModule() {
        return cModule;
    }

    public String getModule() {
        return module;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
