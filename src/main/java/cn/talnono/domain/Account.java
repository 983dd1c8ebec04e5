/*
 * Holds the signed-in user's identity, session, balance and personal-centre counts, plus course
 * and coupon lists. The identity fields are only read, while the counts are set afterwards; two of
 * them arrive as strings and are turned into ints by toInt.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The signed-in user, read with Gson from the login answer; the counts come from the personal centre. */
public class Account implements Serializable {

    /**
     * A fixed serialVersionUID keeps an instance serialized before fields were added readable
     * afterwards.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String sessionid;
    private String username;
    private double balance;
    private int bkgold;
    private String examination;
    private int coursecount;
    private String noticecount;
    private int ordercount;
    private int rebatecount;
    private List<Course> availableCourses = new ArrayList<Course>();
    private List<Course> unAvailableCourses = new ArrayList<Course>();
    private List<Coupon> couponList = new ArrayList<Coupon>();

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBkgold(int bkgold) {
        this.bkgold = bkgold;
    }

    public void setExamination(String examination) {
        this.examination = examination;
    }

    public void setCoursecount(int coursecount) {
        this.coursecount = coursecount;
    }

    public void setNoticecount(String noticecount) {
        this.noticecount = noticecount;
    }

    public int getOrdercount() {
        return ordercount;
    }

    public void setOrdercount(String ordercount) {
        this.ordercount = toInt(ordercount);
    }

    public int getRebatecount() {
        return rebatecount;
    }

    public void setRebatecount(String rebatecount) {
        this.rebatecount = toInt(rebatecount);
    }

    public List<Course> getAvailableCourses() {
        // A list that is null is replaced here by an empty one, so the list getters never return
        // null and callers may add to the list they receive.
        if (availableCourses == null) availableCourses = new ArrayList<Course>();
        return availableCourses;
    }

    public List<Course> getUnAvailableCourses() {
        if (unAvailableCourses == null) unAvailableCourses = new ArrayList<Course>();
        return unAvailableCourses;
    }

    public List<Coupon> getCouponList() {
        if (couponList == null) couponList = new ArrayList<Coupon>();
        return couponList;
    }

    /**
     * Null or "" gives 0 and "12" gives 12. Any other text that is not an int, such as "1.5",
     * throws NumberFormatException out of the setter.
     */
    private static int toInt(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }
}
