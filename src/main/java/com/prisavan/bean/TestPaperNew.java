/*
 * Builds a paper from a JSON response and keeps its questions in server order. parse fills every
 * field except learnType, which must be set afterwards through setLearnType.
 * getStudyedSubjectQuestions walks questionList and expands each composite question into its
 * sub-questions, so the report works on single items.
 */
package com.prisavan.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 试卷：做题页（QuestionAct）按 questionList 逐题展示。
 */
public class TestPaperNew {

    private String paperid;
    /** "1" 表示已做过 */
    private String state;
    private String learnType;
    private String unitname;
    private String coursename;
    /** 已用时间，秒 */
    private String wastetime;
    /** 上次做到的题号 */
    private int lastqid;
    private String kaoqi;
    private String suff;
    /**
     * The list starts empty, so a response without "list" still gives an empty, non-null
     * questionList.
     */
    private List<QuestionNew> questionList = new ArrayList<>();

    /**
     * 由接口返回建立试卷，题目取自 "list"，组合题的小题取自每项的 "sublist"。
     */
    public static TestPaperNew parse(JSONObject object) throws JSONException {
        TestPaperNew paper = new TestPaperNew();
        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null. Only wastetime defaults to "0".
        paper.paperid = object.optString("paperid");
        paper.state = object.optString("state");
        paper.unitname = object.optString("unitname");
        paper.coursename = object.optString("coursename");
        paper.wastetime = object.optString("wastetime", "0");
        // optInt gives 0 when lastqid is missing or not a number.
        paper.lastqid = object.optInt("lastqid");
        paper.kaoqi = object.optString("kaoqi");
        paper.suff = object.optString("suff");
        JSONArray list = object.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which stops
                // the whole parse.
                paper.questionList.add(QuestionNew.parse(list.getJSONObject(i)));
            }
        }
        return paper;
    }

    /**
     * 已作答的主观题（含组合题的小题），交卷后查看报告时用。
     */
    public List<QuestionNew> getStudyedSubjectQuestions() {
        List<QuestionNew> result = new ArrayList<>();
        for (QuestionNew question : questionList) {
            // A question with no sub-questions is checked itself. A composite question is replaced
            // by its sub-questions, so the parent is never added. getSubquestionList must not
            // return null.
            List<QuestionNew> items = question.getSubquestionList().isEmpty()
                    ? Collections.singletonList(question) : question.getSubquestionList();
            for (QuestionNew item : items) {
                // Example: a composite question whose sub-questions have enginemode 4, 4 and 1 and
                // isRight "3", "2" and "3" adds only the first sub-question.
                if (item.getEnginemode() == 4 && "3".equals(item.isRight())) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getState() {
        return state;
    }

    public String getLearnType() {
        return learnType;
    }

    public void setLearnType(String learnType) {
        this.learnType = learnType;
    }

    public String getUnitname() {
        return unitname;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getWastetime() {
        return wastetime;
    }

    public int getLastqid() {
        return lastqid;
    }

    public String getKaoqi() {
        return kaoqi;
    }

    public String getSuff() {
        return suff;
    }

    public List<QuestionNew> getQuestionList() {
        return questionList;
    }
}
