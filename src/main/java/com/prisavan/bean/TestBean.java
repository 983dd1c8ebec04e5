/*
 * One past entry in the generated-paper history. All ten fields are strings with getters only,
 * including numeric ones like questionNum and times, so they must be parsed before any arithmetic.
 */
package com.prisavan.bean;

/**
 * 智能组卷历史的一项（/study/getPaperList 的 "list"）：组卷设置（标题、题数、时长、题型、难度、章节）、
 * 试卷与状态（"1" 尚未生成试卷，需先创建）。
 */
public class TestBean {

    private String id;
    private String title;
    private String questionNum;
    private String times;
    private String type;
    private String level;
    private String unitid;
    private String paperid;
    private String state;
    /**
     * createtime is kept exactly as received; nothing here parses it as a date.
     */
    private String createtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public String getTimes() {
        return times;
    }

    public String getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getState() {
        return state;
    }

    public String getCreatetime() {
        return createtime;
    }
}
