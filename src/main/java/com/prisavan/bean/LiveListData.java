/*
 * Wraps one list of VipListBean sessions, a smaller read-only form of LiveList.Vip_list that keeps
 * only title, course, channel, type and start time. There are no setters, and the list is null
 * until filled, so callers check it before iterating.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 班级页的 VIP 直播课列表
 */
public class LiveListData {

    private List<VipListBean> vip_list;

    public List<VipListBean> getVip_list() {
        return vip_list;
    }

    /** 一节直播课 */
    public static class VipListBean {

        private String title;
        private String courseId;
        private String courseName;
        private String channelNumber; // 直播频道号
        private String type; // 直播平台类型
        /**
         * Kept as text. Nothing here parses it.
         */
        private String startTime;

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

        public String getStartTime() {
            return startTime;
        }
    }
}
