/*
 * Wraps a list of MyCourseListBean rows, each with id, title, cover and valid time.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 我的 VIP 课程列表（/myStudyCenter/findMyCourseLists）。
 */
public class MyVIPCourseData {

    /**
     * Stays null when no list was filled in, so callers check it before iterating.
     */
    private List<MyCourseListBean> myCourseList;

    public List<MyCourseListBean> getMyCourseList() {
        return myCourseList;
    }

    public static class MyCourseListBean {
        private String id;
        private String title;
        private String cover;
        /**
         * Valid time is plain text and is not parsed here.
         */
        private String validTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getValidTime() {
            return validTime;
        }
    }
}
