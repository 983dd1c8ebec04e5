/*
 * Describes one course product shown in course lists and in the discover page's flash-sale and
 * recommendation slots; prices, sales count and times are all raw strings.
 */
package com.prisavan.bean;

/**
 * 课程商品（选课列表、发现页秒杀与推荐的一项）
 */
public class CourseGood implements java.io.Serializable {

    /**
     * The class is Serializable without a declared serialVersionUID, so adding or removing a field
     * changes the computed id and older serialized copies can no longer be read back.
     */
    private String id;
    private String title;
    private String cover;
    private String price;
    private String costprice; // 原价
    private String salesVolume;
    private String starttime;
    private String endtime; // 秒杀结束时间，yyyy-MM-dd HH:mm[:ss]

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

    public String getCostprice() {
        return costprice;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }
}
