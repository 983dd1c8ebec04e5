/*
 * A course coupon as shown at checkout: its validity window, threshold, discount, type and scope,
 * plus a select flag for the list. It is Serializable with a fixed serialVersionUID. BkktData
 * keeps the site coupon's own field names and is not Serializable.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 可用优惠券（课程券）；网站券（BkktData）在支付页被换算成这种形式。
 */
public class UseableCoupon implements Serializable {

    /**
     * Fixing the id means compatible field changes do not alter the version that serialization
     * checks.
     */
    private static final long serialVersionUID = 1L;

    private String couponId;
    private String title;
    private String starttime;
    private String endtime;
    /** 满多少可用 */
    private String needMoney;
    /** 优惠额：折扣券为折扣率（如 0.8），满减券为金额 */
    private String discountMoney;
    /** "1" 折扣券，"2" 满减券 */
    private String couponType;
    /** "All" 全部商品可用，"notAll" 部分商品 */
    private String commodityScope;
    /**
     * select is list state, not coupon data. Since it is not transient, it is serialized together
     * with the coupon fields.
     */
    private boolean select;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    /** The minimum spend as a number; an empty needMoney counts as 0. */
    public double needMoneyValue() {
        // needMoney must not be null. Examples: "" gives 0, "200" gives 200.0, and a non-numeric
        // value such as "abc" makes Double.parseDouble throw NumberFormatException.
        return needMoney.isEmpty() ? 0 : Double.parseDouble(needMoney);
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCommodityScope() {
        return commodityScope;
    }

    public void setCommodityScope(String commodityScope) {
        this.commodityScope = commodityScope;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * 网站优惠券（/coupon/getBKWCouponList）。
     */
    public static class BkktData {
        /**
         * The field names here (couponid, validtime, needamount, price) differ from the outer
         * class. Amounts stay strings, and nothing in this class converts a BkktData into the
         * outer form.
         */
        private String couponid;
        private String title;
        private String starttime;
        private String validtime;
        private String needamount;
        private String price;
        /** 如 allcategorydiscount、allcategoryrebate */
        private String coupontype;
        /**
         * A mutable selection flag, and the only field of BkktData that has a setter.
         */
        private boolean select;

        public String getCouponid() {
            return couponid;
        }

        public String getTitle() {
            return title;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getValidtime() {
            return validtime;
        }

        public String getNeedamount() {
            return needamount;
        }

        public String getPrice() {
            return price;
        }

        public String getCoupontype() {
            return coupontype;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
