/*
 * One question comment with its author, time and nested replies, in public fields named after the
 * JSON keys. reply stays null unless it is set.
 */
package cn.talnono.domain;

import java.io.Serializable;
import java.util.List;

/** A comment of the user on a question, read with Gson, with its replies. */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String qustionid;
    public String title;
    public String content;
    public String petname;
    public String userphoto;
    public String addtime;
    public List<Reply> reply;
}
