/*
 * Holds one leaderboard: the current user's own rank, nickname, avatar and count at the top level,
 * plus the ranked rows in list. The class has only getters, so none of these values can be changed
 * through it.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 排行榜：榜单与我的名次。
 */
public class RankingData {

    /** 我的名次 */
    private String rank;
    private String nickName;
    private String headImg;
    private String count;
    private List<ListBean> list;

    public String getRank() {
        return rank;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One ranked row with its own nickname, avatar and count. Unlike the top level, it also
     * carries isMine to mark which row is the user's.
     */
    public static class ListBean {
        private String nickName;
        private String headImg;
        private String count;
        /** "1" 表示当前用户 */
        private String isMine;

        public String getNickName() {
            return nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getCount() {
            return count;
        }

        public String getIsMine() {
            return isMine;
        }
    }
}
