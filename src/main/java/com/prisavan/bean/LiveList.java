/*
 * Groups a cover image, a page count, one Teacher and a list of Vip_list sessions into one holder.
 * The outer class and Vip_list expose only getters, while Teacher also has setters, so a caller
 * can fill or change the teacher after the object exists. Every field stays null or zero until
 * set, so callers check teacher and vip_list for null before use.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 直播课列表（直播首页、商品详情的直播模块）：讲师、封面与各节直播
 */
public class LiveList {

    private String cover;
    /**
     * An int field, so it reads 0 when no value was filled in.
     */
    private int pageCount;
    private Teacher teacher;
    private List<Vip_list> vip_list;

    public String getCover() {
        return cover;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public List<Vip_list> getVip_list() {
        return vip_list;
    }

    /** 讲师 */
    public static class Teacher {

        private String icon;
        private String truename;
        private String jieshao; // 介绍

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTruename() {
            return truename;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }

        public String getJieshao() {
            return jieshao;
        }

        public void setJieshao(String jieshao) {
            this.jieshao = jieshao;
        }
    }
    /** 一节直播课 */
    public static class Vip_list {

        /**
         * Session id, a separate value from courseId, which names the course the session sits
         * under.
         */
        private String id;
        private String title;
        private String courseId;
        private String courseName;
        private String channelNumber; // 直播频道号
        private String type; // 直播平台类型
        private String state; // "直播中"、"待开始"、"即将开始"、"已结束"...
        private String startTime; // yyyy-MM-dd HH:mm:ss
        private String endTime;
        private String teacher; // 讲师姓名
        /**
         * The icon and detail are kept on each session and are separate from the outer Teacher
         * object. Nothing here keeps the two in step.
         */
        private String teachericon;
        private String teacherdetail;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getChannelNumber() {
            return channelNumber;
        }

        public String getType() {
            return type;
        }

        public String getState() {
            return state;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getTeachericon() {
            return teachericon;
        }

        public String getTeacherdetail() {
            return teacherdetail;
        }
    }
}
