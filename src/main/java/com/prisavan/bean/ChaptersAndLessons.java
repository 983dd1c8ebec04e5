/*
 * Describes a module's content as a three-level tree (chapters in list, sections in onelist, video
 * lessons in twolist), with module-wide totals beside it. A VIP section can itself be a video,
 * which is why OnelistBean repeats TwolistBean's vid, isbuy and isfree. The isdownall flags are
 * the only mutable state, and they stay false until set.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 模块下的章、节、课（视频）树，以及学习时长
 */
public class ChaptersAndLessons {

    private String grade; // "2" 为 VIP 班
    private String memberSysId; // 购买该模块的会员制商品 id
    /**
     * Both durations are strings of seconds, so progress needs parsing first: "900" watched out of
     * "3600" total is 25 percent.
     */
    private String totalTimeLength; // 总时长（秒）
    private String totalWatchTimeLength; // 已学时长（秒）
    private List<ListBean> list;

    public String getGrade() {
        return grade;
    }

    public String getMemberSysId() {
        return memberSysId;
    }

    public String getTotalTimeLength() {
        return totalTimeLength;
    }

    public String getTotalWatchTimeLength() {
        return totalWatchTimeLength;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** 章 */
    public static class ListBean {

        private String one; // 章名
        private List<OnelistBean> onelist;
        /**
         * Starts false and changes only through setIsdownall, so it holds whatever value was last
         * set rather than anything worked out from the sections.
         */
        private boolean isdownall; // 整章已下载

        public String getOne() {
            return one;
        }

        public List<OnelistBean> getOnelist() {
            return onelist;
        }

        public boolean isIsdownall() {
            return isdownall;
        }

        public void setIsdownall(boolean isdownall) {
            this.isdownall = isdownall;
        }

        /** 节（VIP 班中也可直接是一节视频） */
        public static class OnelistBean {

            private String two; // 节名
            private String title;
            private String vid;
            private String isbuy; // "1" 已购买
            /**
             * This is a String, so test it with "1".equals(isfree); ClassListBaen's TrdBean uses
             * an int for the same idea.
             */
            private String isfree; // "1" 免费，"2" 收费
            /**
             * Like every list here, this is null when absent, so check before iterating.
             */
            private List<TwolistBean> twolist;
            private boolean isdownall; // 整节已下载

            public String getTwo() {
                return two;
            }

            public String getTitle() {
                return title;
            }

            public String getVid() {
                return vid;
            }

            public String getIsbuy() {
                return isbuy;
            }

            public String getIsfree() {
                return isfree;
            }

            public List<TwolistBean> getTwolist() {
                return twolist;
            }

            public boolean isIsdownall() {
                return isdownall;
            }

            public void setIsdownall(boolean isdownall) {
                this.isdownall = isdownall;
            }

            /** 课（一节视频） */
            public static class TwolistBean {

                private String title;
                private String vid;
                private String isbuy;
                private String isfree;

                public String getTitle() {
                    return title;
                }

                public String getVid() {
                    return vid;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public String getIsfree() {
                    return isfree;
                }
            }
        }
    }
}
