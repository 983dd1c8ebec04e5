/*
 * Carries one product row of the order-confirmation page, fixed at construction; there are no
 * setters, so a changed row needs a new object.
 */
package com.prisavan.bean;

/**
 * 确认订单页的一行商品；值为 "-1" 的项不显示
 */
public class ConfirmationOrdersData {

    private String cover;
    private String courseName;
    private String title;
    private String validity;
    private String price;

    /**
     * All five arguments are strings in the order cover, courseName, title, validity, price, so
     * swapping two still compiles; pass "-1" for a part that must not be shown.
     */
    public ConfirmationOrdersData(String cover, String courseName, String title, String validity, String price) {
        this.cover = cover;
        this.courseName = courseName;
        this.title = title;
        this.validity = validity;
        this.price = price;
    }

    public String getCover() {
        return cover;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTitle() {
        return title;
    }

    public String getValidity() {
        return validity;
    }

    public String getPrice() {
        return price;
    }
}
