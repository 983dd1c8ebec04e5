/*
 * Wraps a list of ListBean subjects, each with a course id and a name. The subjects have setters,
 * so a caller can build entries itself.
 */
package com.prisavan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问可选的科目列表。
 */
public class PoseExam {

    /**
     * Starts empty, so a missing list reads as no subjects instead of null, as long as nothing
     * replaces it.
     */
    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String courseid;
        private String courseName;

        public String getCourseid() {
            return courseid;
        }

        public void setCourseid(String courseid) {
            this.courseid = courseid;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }
    }
}
