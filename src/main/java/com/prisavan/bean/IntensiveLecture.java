/*
 * Holds a lecture's detail page: purchase and free flags, price, collection flag, the member
 * product used to buy it, and a catalogue of sections (fst) each holding videos (snd). A video
 * entry may itself be a group whose list holds the real videos, so the catalogue is at most three
 * levels deep: section, video or group, and grouped video. isBuy and isfree are ints (1 means yes,
 * 0 when absent), while isCollect is text compared with "1".
 */
package com.prisavan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 精讲课堂详情：购买状态与栏目（fst）、视频（snd）目录
 */
public class IntensiveLecture {

    private String grade;
    private String module;
    private String courseId;
    private int isBuy; // 1 已购买
    private int isfree; // 1 免费
    /**
     * A double, unlike the string prices of the other beans, so it can be compared directly; a
     * missing value reads 0.0.
     */
    private double price;
    private String isCollect; // "1" 已收藏
    private String videoMemberId; // 购买用的会员制商品 id
    private List<FstBean> fst;

    public String getGrade() {
        return grade;
    }

    public String getModule() {
        return module;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getIsfree() {
        return isfree;
    }

    public double getPrice() {
        return price;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public String getVideoMemberId() {
        return videoMemberId;
    }

    public List<FstBean> getFst() {
        return fst;
    }

    /** 栏目 */
    public static class FstBean {

        private String id;
        private String name;
        /**
         * Starts as an empty list, not null, so a section's videos can be added after the section
         * itself arrives; getSnd returns this same list, so adding through it changes the section.
         */
        private List<SndBean> snd = new ArrayList<>(); // 栏目下的视频，由 /ytkVideo/findChildVideo 补入

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<SndBean> getSnd() {
            return snd;
        }

        /** 视频（或再分一层的视频组） */
        public static class SndBean {

            private String id;
            private String name;
            private String cover;
            private String videosource; // 视频源（频道号）
            /**
             * Whole seconds as an int, whereas the test-point detail keeps a fractional double.
             */
            private int lastposition; // 上次播放位置（秒）
            private String kejianUrl; // 课件（讲义）地址
            private String isEvaluation; // "1" 已评价
            private List<ListBean> list;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getCover() {
                return cover;
            }

            public String getVideosource() {
                return videosource;
            }

            public int getLastposition() {
                return lastposition;
            }

            public String getKejianUrl() {
                return kejianUrl;
            }

            public String getIsEvaluation() {
                return isEvaluation;
            }

            public List<ListBean> getList() {
                return list;
            }

            /** 组内的视频 */
            public static class ListBean {

                /**
                 * A grouped video has the same fields as SndBean except list, so nesting stops at
                 * this level.
                 */
                private String id;
                private String name;
                private String cover;
                private String videosource;
                private int lastposition;
                private String kejianUrl;
                private String isEvaluation;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getCover() {
                    return cover;
                }

                public String getVideosource() {
                    return videosource;
                }

                public int getLastposition() {
                    return lastposition;
                }

                public String getKejianUrl() {
                    return kejianUrl;
                }

                public String getIsEvaluation() {
                    return isEvaluation;
                }
            }
        }
    }
}
