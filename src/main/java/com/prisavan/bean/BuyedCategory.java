/*
 * Lists each purchased exam category with its title, its subject list and the id of the subject
 * that was bought. The subject entries reuse HomeSelectCourse.CourseListBean, so they have that
 * type's shape, and the list is null when absent.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 已购买课程的考试（分类）列表
 */
public class BuyedCategory {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /** 一个考试 */
    public static class ListBean {

        private String categoryId;
        private String title;
        private String vipCourseId; // 所购课程的科目 id
        private List<HomeSelectCourse.CourseListBean> courseList; // 该考试下的科目

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVipCourseId() {
            return vipCourseId;
        }

        public void setVipCourseId(String vipCourseId) {
            this.vipCourseId = vipCourseId;
        }

        /**
         * Treats null and empty alike: a missing id and "" both give true, while "7" gives false;
         * a string of spaces counts as present.
         */
        public boolean isEmptyVipCourseId() {
            return vipCourseId == null || vipCourseId.isEmpty();
        }

        public List<HomeSelectCourse.CourseListBean> getCourseList() {
            return courseList;
        }

        /**
         * Writes the same field that getCourseList returns, despite the different name; there is
         * no setCourseList.
         */
        public void setHomeCourseList(List<HomeSelectCourse.CourseListBean> homeCourseList) {
            this.courseList = homeCourseList;
        }
    }
}
