/*
 * Read-only question body: asker id and name, description, attachment text, time and an int state.
 */
package com.prisavan.bean;

/**
 * 提问详情中的提问内容（/study/getConversation 返回的 title）。
 */
public class QuestionDetailsTitle {

    private String userid;
    private String username;
    private String problem_description;
    /** 图片地址，以 "|" 分隔 */
    private String problem_attachment;
    private String addtime;
    /**
     * An int here, while MyQuestions keeps its state as text. It reads 0 when absent.
     */
    private int state;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getProblem_description() {
        return problem_description;
    }

    /**
     * Has no split helper, unlike QuestionDetailsList, so the raw pipe-separated text is returned.
     */
    public String getProblem_attachment() {
        return problem_attachment;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getState() {
        return state;
    }
}
