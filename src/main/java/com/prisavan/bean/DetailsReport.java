/*
 * Holds a learning report: three percentage strings such as "35%", a predicted score, the number
 * of points examined, and three lists that share one chapter type. The percentages keep their
 * sign, so a caller needing a number strips "%" first; preScore and totalKnowPointCount are ints
 * and read 0 when absent.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 学习报告详情（/myStudyCenter/findLearningReport）：三类知识点的百分比（如 "35%"）、预估分、
 * 考察知识点数，以及按章节分组的未掌握、薄弱、已掌握知识点。
 */
public class DetailsReport {

    private String unMasteredPercent;
    /**
     * The getters keep the field spellings weakPecent and masteredPecent, so search for those, not
     * "Percent", when changing them.
     */
    private String weakPecent;
    private String masteredPecent;
    private int preScore;
    private int totalKnowPointCount;
    private List<UnMasterListBean> unMasterList;
    private List<UnMasterListBean> weakList;
    private List<UnMasterListBean> masterList;

    public String getUnMasteredPercent() {
        return unMasteredPercent;
    }

    public String getWeakPecent() {
        return weakPecent;
    }

    public String getMasteredPecent() {
        return masteredPecent;
    }

    public int getPreScore() {
        return preScore;
    }

    public int getTotalKnowPointCount() {
        return totalKnowPointCount;
    }

    public List<UnMasterListBean> getUnMasterList() {
        return unMasterList;
    }

    public List<UnMasterListBean> getWeakList() {
        return weakList;
    }

    public List<UnMasterListBean> getMasterList() {
        return masterList;
    }

    /**
     * Prints the three percentages and the two counts only; the lists are left out, so toString
     * never shows individual points.
     */
    @Override
    public String toString() {
        return "DetailsReport{unMastered=" + unMasteredPercent + ", weak=" + weakPecent + ", mastered=" + masteredPecent
                + ", preScore=" + preScore + ", totalKnowPointCount=" + totalKnowPointCount + "}";
    }

    /** 一章（unitid、title）及其知识点；没有 knowPointList 时这一项本身就是一个知识点。 */
    public static class UnMasterListBean {
        private String unitid;
        private String title;
        private List<KnowPoint> knowPointList;

        public String getUnitid() {
            return unitid;
        }

        public String getTitle() {
            return title;
        }

        public List<KnowPoint> getKnowPointList() {
            return knowPointList;
        }
    }
}
