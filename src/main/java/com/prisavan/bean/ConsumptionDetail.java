/*
 * Holds one entry of the spending list; type tells a purchase ("1") from a top-up ("2") and, like
 * money and createtime, stays unparsed text.
 */
package com.prisavan.bean;

/**
 * 消费明细的一条（/order/buyAndRechargeList 的 "list"）
 */
public class ConsumptionDetail {

    private String title; // 名称，如所购商品或"充值"
    private String type; // "1" 消费，"2" 充值
    private String money; // 金额
    private String createtime;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getCreatetime() {
        return createtime;
    }
}
