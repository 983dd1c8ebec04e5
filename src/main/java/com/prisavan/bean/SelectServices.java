/*
 * Wraps the list of service offers a user can choose from. Each ListBean holds one offer's id,
 * title, commission ratio, prices and flags. All of them are strings, so a flag check must compare
 * with text such as "1", and a price must be parsed before any arithmetic. Every field except
 * title has a setter, so an offer can be changed after it is read.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 可选的服务（会员制商品）列表。
 */
public class SelectServices {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One offer. Only title is read-only; every other field can be overwritten.
     */
    public static class ListBean {
        private String memberSystemid;
        private String title;
        /** 佣金比例 */
        private String commissionProportion;
        /**
         * price and costPrice are both strings, so comparing them numerically needs parsing first.
         * An empty or non-numeric value makes Double.parseDouble throw.
         */
        private String price;
        private String costPrice;
        /** "1" 表示可领免费课程 */
        private String isShowFree;
        /** "1" 表示参与推广 */
        private String isJoinExtension;
        /**
         * zfActivityId is stored exactly as given, with no parsing or check here.
         */
        private String zfActivityId;
        /** 客服地址 */
        private String uDesk;

        public String getMemberSystemid() {
            return memberSystemid;
        }

        public void setMemberSystemid(String memberSystemid) {
            this.memberSystemid = memberSystemid;
        }

        public String getTitle() {
            return title;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }

        /**
         * The accessors keep the lower-case u of the field, as getuDesk and setuDesk. Renaming
         * them would change the bean property name that reflective mapping sees.
         */
        public String getuDesk() {
            return uDesk;
        }

        public void setuDesk(String uDesk) {
            this.uDesk = uDesk;
        }
    }
}
