/*
 * Holds one page of referral orders plus the total page count: the orders are in jsonArray, and
 * pageCount, an int read as 0 when absent, tells a caller whether another page exists. Each
 * order's amounts, commission and state are raw strings.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 推荐有礼：累计推广订单（/fanli/recommendOrder）
 */
public class FanliOrder {

    private int pageCount;
    private List<JsonArrayBean> jsonArray;

    public int getPageCount() {
        return pageCount;
    }

    public List<JsonArrayBean> getJsonArray() {
        return jsonArray;
    }

    /** 一笔推广订单 */
    public static class JsonArrayBean {

        /**
         * orderid identifies the order; nickname is the customer who placed it.
         */
        private String orderid;
        private String title; // 商品名称
        private String nickname; // 下单的客户
        private String price; // 订单金额
        private String commission; // 佣金
        private String state; // 订单状态
        private String createtime;

        public String getOrderid() {
            return orderid;
        }

        public String getTitle() {
            return title;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPrice() {
            return price;
        }

        public String getCommission() {
            return commission;
        }

        public String getState() {
            return state;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
