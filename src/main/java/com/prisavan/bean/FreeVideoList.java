/*
 * Holds the home page's list of free trial courses; each entry gives the term id, class type,
 * title and cover as text, with getters only.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 首页的免费试听课列表
 */
public class FreeVideoList {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /** 一门试听课 */
    public static class ListBean {

        private String termid;
        private String grad; // 班级类型，交给试看页的 "grad"
        private String title;
        private String cover;

        public String getTermid() {
            return termid;
        }

        public String getGrad() {
            return grad;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }
    }
}
