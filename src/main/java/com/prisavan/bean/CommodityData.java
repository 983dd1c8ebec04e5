/*
 * Describes the item being ordered: its ids, names, cover, validity and prices, plus a list of
 * units where each unit offers several class types, each with its own id, cover and price. The
 * top-level fields have setters so a page can fill them in, while the unit list and its entries
 * can only be read.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 下单的商品，由商品详情页以 JSON 交给确认订单页（extra "commodityData"）
 */
public class CommodityData {

    /**
     * Split this with an escaped bar, as in id.split("\\|"), because String.split takes a regex:
     * "12|15" then gives "12" and "15", while split("|") would split between every character.
     */
    private String id; // 多个模块时以 "|" 分隔
    private String title;
    private String cover;
    private String courseid;
    private String coursename;
    private String validity; // 有效期
    /**
     * Both prices are strings, not numbers, so they are shown as given and must be parsed before
     * any arithmetic; each is null when unset.
     */
    private String price;
    private String costprice; // 原价
    private List<ListBean> list; // 单元列表

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** 单元 */
    public static class ListBean {

        private String title;
        private List<BanxinglistBean> banxinglist; // 单元的各版本（班型）

        public String getTitle() {
            return title;
        }

        public List<BanxinglistBean> getBanxinglist() {
            return banxinglist;
        }

        /** 班型 */
        public static class BanxinglistBean {

            /**
             * Each class type has its own id, separate from the commodity's id, with its own cover
             * and price kept as text.
             */
            private String id;
            private String title;
            private String cover;
            private String price;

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
        }
    }
}
