/*
 * Holds the rating and complaint of a question and turns the star rank from text into a number.
 */
package com.prisavan.bean;

/**
 * 提问的投诉 / 评价记录（/study/getConversation 返回的 complaint）。
 */
public class QuestionComplain {

    /** 评分星级，未评价时为 "0"，无记录时为空 */
    private String starrank;
    private String complainttime;
    /** 已选评价标签，以 "|" 分隔 */
    private String judge;
    /** 投诉内容 */
    private String content;

    /**
     * Treats null and blank text such as " " as empty, which tells "no record" apart from a "0"
     * rating.
     */
    public boolean isEmptyStarRank() {
        return starrank == null || starrank.trim().length() == 0;
    }

    /** 星级大于 0 即已评价 */
    public boolean isEvaluated() {
        return getStarrank() > 0;
    }

    public int getStarrank() {
        try {
            // Any failure, such as null or "abc", gives 0, so isEvaluated returns false. " 3 "
            // gives 3 after the trim.
            return Integer.parseInt(starrank.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getComplainttime() {
        return complainttime;
    }

    public String getJudge() {
        return judge;
    }

    public String getContent() {
        return content;
    }
}
