/*
 * Wraps the practice statistics for each chapter or point. Counts are ints, while accuracy stays a
 * string.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 章或考点的刷题统计（/study/getUserUnitShuatiAnalysis、/study/getUserKnowpointShuatiAnalysis）。
 */
public class ShuatiAnalysisData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One statistics row. doneNum and totalNum are raw counts, so a progress ratio such as 17 of
     * 40 must be worked out outside this class. A totalNum of 0 must be checked before dividing.
     */
    public static class ListBean {
        /** 章 id 或考点 id */
        private String id;
        /** 题目总数 */
        private int totalNum;
        /** 已做题数 */
        private int doneNum;
        /** 正确率，如 "85" */
        private String accuracy;

        public String getId() {
            return id;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public int getDoneNum() {
            return doneNum;
        }

        public String getAccuracy() {
            return accuracy;
        }
    }
}
