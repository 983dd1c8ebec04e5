/*
 * Wraps a list of CommodityListBean products, each with prices, a commission proportion and
 * activity flags, all read-only.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 推广中心商品列表（/fanli/getCommodityList）。
 */
public class PromotionCenterData {

    private List<CommodityListBean> commodityList;

    public List<CommodityListBean> getCommodityList() {
        return commodityList;
    }

    public static class CommodityListBean {
        private String id;
        private String title;
        private String cover;
        /**
         * price and costPrice are text, so a caller parses them and handles null or non-numeric
         * values before any arithmetic.
         */
        private String price;
        private String costPrice;
        /** 佣金比例，如 "0.1" */
        private String commissionProportion;
        /** 1 表示参加活动 */
        private int isActivity;
        /** 活动状态，"2" 为进行中 */
        private String state;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getPrice() {
            return price;
        }

        public String getCostPrice() {
            return costPrice;
        }

        /**
         * Example: a proportion of "0.1" on a price of "100" gives 10 once both are parsed as
         * numbers.
         */
        public String getCommissionProportion() {
            return commissionProportion;
        }

        /**
         * Returns 0 when absent, which counts as not taking part, since only 1 marks taking part.
         */
        public int getIsActivity() {
            return isActivity;
        }

        public String getState() {
            return state;
        }
    }
}
