/*
 * Wraps a list of ListBean open classes, each with id, title, cover, teacher name and start time.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 首页公开课（openList）。
 */
public class PublicClassData {

    /**
     * Null until filled, so callers check it before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String title;
        private String cover;
        private String teacherName;
        /**
         * Start time is plain text and is not parsed here.
         */
        private String startTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
