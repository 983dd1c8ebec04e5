/*
 * Wraps a list of ListBean rows, one per question, each with its number, state, course id and
 * category id.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 我的提问列表。
 */
public class MyQuestions {

    /**
     * Null until filled, so callers check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * state is a String, so the numbered states are compared as text, for example "2" and not 2.
     */
    public static class ListBean {

        /** 提问编号 */
        private String orderid;
        /** 0 待解答，1 解答中，2 已解答，3、4 已完成，5 已关闭 */
        private String state;
        private String courseid;
        private String categoryid;

        public String getOrderid() {
            return orderid;
        }

        public String getState() {
            return state;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getCategoryid() {
            return categoryid;
        }
    }
}
