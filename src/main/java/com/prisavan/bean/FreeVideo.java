/*
 * Holds a VIP class's trial videos in groups, with one overall trial length and an optional
 * per-video length, both in seconds. The overall limitedTime is a primitive long and reads 0 when
 * absent.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 免费试看视频（VIP 班按组给出），试看时长以秒计
 */
public class FreeVideo {

    private long limitedTime; // 整体的试看时长
    private List<ListBean> list;

    public long getLimitedTime() {
        return limitedTime;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** 一组视频 */
    public static class ListBean {

        private String title;
        private List<Video> videoList;

        public String getTitle() {
            return title;
        }

        public List<Video> getVideoList() {
            return videoList;
        }

        public void setVideoList(List<Video> videoList) {
            this.videoList = videoList;
        }

        /** 一个视频 */
        public static class Video {

            private String id;
            private String title;
            private Long limitedTime; // 该视频的试看时长，没有时为 null

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public Long getLimitedTime() {
                return limitedTime;
            }

            /** 由字符串设定试看时长，空串为 null */
            public void setLimitedTime(String limitedTime) {
                // "90" becomes 90 seconds, null or "" becomes null, and any other non-number makes
                // Long.valueOf throw NumberFormatException; because getLimitedTime returns a Long,
                // unboxing it without a null check fails for a video with no limit of its own.
                this.limitedTime = limitedTime == null || limitedTime.isEmpty() ? null : Long.valueOf(limitedTime);
            }
        }
    }
}
