/*
 * One line of a question conversation: sender ids and names, reply text, picture attachments,
 * time, and two ints, starRank and closeState, used by entries built in code. Every field has a
 * setter, so a caller can build rating or complaint rows that were never in a response. getPicUrls
 * splits the attachment text into separate addresses.
 */
package com.prisavan.bean;

/**
 * 提问详情中的一条对话（提问、老师回答、追问，或本地构造的自动回复 / 投诉 / 评分条目）。
 * workerid "-1" 为提问者一方。
 */
public class QuestionDetailsList {

    private String workerid;
    private String workername;
    private String userid;
    private String username;
    private String reply_content;
    /** 图片地址，以 "|" 分隔 */
    private String reply_attachment;
    private String addtime;
    /** 评分条目的星级 */
    private int starRank;
    /** 投诉条目的关闭状态 */
    private int closeState;

    public String getWorkerid() {
        return workerid;
    }

    public void setWorkerid(String workerid) {
        this.workerid = workerid;
    }

    public String getWorkername() {
        return workername;
    }

    public void setWorkername(String workername) {
        this.workername = workername;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public String getReply_attachment() {
        return reply_attachment;
    }

    public void setReply_attachment(String reply_attachment) {
        this.reply_attachment = reply_attachment;
    }

    /** 附件图片地址；没有图片时为 null */
    public String[] getPicUrls() {
        // Null, empty or blank attachment text gives null, not an empty array, so callers must
        // check for null.
        if (reply_attachment == null || reply_attachment.trim().length() == 0) {
            return null;
        }
        // Example: "a.jpg|b.jpg" gives {"a.jpg", "b.jpg"}. The pipe is escaped because split takes
        // a regex. Empty pieces between two pipes are kept, while trailing empty pieces are
        // dropped.
        return reply_attachment.split("\\|");
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getStarRank() {
        return starRank;
    }

    public void setStarRank(int starRank) {
        this.starRank = starRank;
    }

    public int getCloseState() {
        return closeState;
    }

    public void setCloseState(int closeState) {
        this.closeState = closeState;
    }
}
