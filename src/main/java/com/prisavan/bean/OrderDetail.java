/*
 * Holds an order's state, id, three prices and a list of CourselistBean rows. Only state has a
 * setter, so a caller can mark the order paid locally without loading it again. Each row offers
 * isEmpty checks on its three names, which lets a caller pick a non-empty name to show. All prices
 * are text, and no arithmetic is done in this class.
 */
package com.prisavan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情（/order/getOrderDetail 的返回）。
 */
public class OrderDetail {

    /** "1" 已付款，其余待付款 */
    private String state;
    private String orderid;
    /** 实付金额 */
    private String realprice;
    /** 订单总额 */
    private String totalprice;
    /** 课程原价 */
    private String costprice;
    /**
     * Starts as an empty list, so an order with no rows gives an empty list rather than null, as
     * long as nothing replaces it.
     */
    private List<CourselistBean> courselist = new ArrayList<>();

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getRealprice() {
        return realprice;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getCostprice() {
        return costprice;
    }

    public List<CourselistBean> getCourselist() {
        return courselist;
    }

    /**
     * One line of the order. The type is kept beside the three name-and-cover pairs, and nothing
     * in this class links a type to a pair.
     */
    public static class CourselistBean {

        /** open、signgoods、videogoods、buytime ... */
        private String type;
        private String coursename;
        private String commodity_title;
        private String commodity_cover;
        private String memberSystemTitle;
        private String memberSystemCover;
        /**
         * Price is text, and no number parsing happens here.
         */
        private String price;

        public String getType() {
            return type;
        }

        public String getCoursename() {
            return coursename;
        }

        /**
         * True for null or "", but false for whitespace such as " ", because no trim is done.
         */
        public boolean isEmptyCourseName() {
            return isEmpty(coursename);
        }

        public String getCommodity_title() {
            return commodity_title;
        }

        public boolean isEmptyCommodityTitle() {
            return isEmpty(commodity_title);
        }

        public String getCommodity_cover() {
            return commodity_cover;
        }

        public String getMemberSystemTitle() {
            return memberSystemTitle;
        }

        public boolean isEmptyMemberSystemTitle() {
            return isEmpty(memberSystemTitle);
        }

        public String getMemberSystemCover() {
            return memberSystemCover;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Emptiness check shared by the three isEmpty methods. Unlike
         * QuestionComplain.isEmptyStarRank, it does not trim.
         */
        private static boolean isEmpty(String s) {
            return s == null || s.length() == 0;
        }
    }
}
