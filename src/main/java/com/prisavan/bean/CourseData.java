/*
 * Holds the class page's study summary and the switches for its entry points; every value, counts
 * and durations included, is a string, so callers compare flags against "0" or "1" and parse
 * numbers themselves. The object has getters only.
 */
package com.prisavan.bean;

/**
 * 班级页的学习概况与各入口的开关（"0" 不显示 / 未购买，"1" 已学 / 已签）
 */
public class CourseData {

    private String examDay; // 距考试天数
    private String isBuy;
    /**
     * Plain numeric text, unlike the question-bank accuracy, which may carry a "%".
     */
    private String accuracy; // 正确率（数字）
    private String shuatiCount; // 刷题数
    private String liveTimeLength; // 直播学习时长
    private String vodTimeLength; // 视频学习时长
    private String isSignAgreetment; // 是否需签协议
    private String isShowDayExam;
    private String isShowSignIn;
    private String isShowLiveYx;
    private String isStudyDayExam;
    private String isStudyLiveYx;
    private String isSignIn;

    public String getExamDay() {
        return examDay;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getShuatiCount() {
        return shuatiCount;
    }

    public String getLiveTimeLength() {
        return liveTimeLength;
    }

    public String getVodTimeLength() {
        return vodTimeLength;
    }

    /**
     * The getter keeps the field's spelling, isSignAgreetment; change both together.
     */
    public String getIsSignAgreetment() {
        return isSignAgreetment;
    }

    public String getIsShowDayExam() {
        return isShowDayExam;
    }

    public String getIsShowSignIn() {
        return isShowSignIn;
    }

    public String getIsShowLiveYx() {
        return isShowLiveYx;
    }

    public String getIsStudyDayExam() {
        return isStudyDayExam;
    }

    public String getIsStudyLiveYx() {
        return isStudyLiveYx;
    }

    public String getIsSignIn() {
        return isSignIn;
    }
}
