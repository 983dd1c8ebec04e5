/*
 * One read-only question-and-answer item with id, title and content, all Strings that are null
 * when absent.
 */
package com.prisavan.bean;

/**
 * 推荐有礼常见问题（/fanli/getCommonProblem）。
 */
public class ProblemData {

    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
