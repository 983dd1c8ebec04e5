/*
 * Has no state of its own and only groups the two item types of the second home-page data set;
 * their lowercase names are used as they stand.
 */
package com.prisavan.bean;

/**
 * 首页数据 2（/index/getIndexDataTwo）的列表项："commodityList" 与 "videoList"
 */
public class IndexDataTwo {

    /** 限时特惠的商品 */
    public static class commodityList {

        /**
         * Limited-offer products carry both price and costPrice as strings, while recommended
         * videos carry price only, so only products have an original price to compare against.
         */
        private String id;
        private String title;
        private String cover;
        private String price;
        private String costPrice;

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
    }
    /** 推荐的视频课 */
    public static class videoList {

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
