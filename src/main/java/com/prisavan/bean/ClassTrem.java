/*
 * Holds the module menu entries, each with a module id, a term and a title. Only term can be
 * changed after reading, and the list is null when absent.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 章节课的模块（学期）菜单，保存为 "classTrem"
 */
public class ClassTrem {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /** 一个模块 */
    public static class ListBean {

        private String module; // 模块 id
        private String term; // 学期："1"、"2"
        private String title;

        public String getModule() {
            return module;
        }

        public String getTerm() {
            return term;
        }

        public void setTerm(String term) {
            this.term = term;
        }

        public String getTitle() {
            return title;
        }
    }
}
