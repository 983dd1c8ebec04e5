/*
 * One reply's text, author, photo and time in public fields; Comment.reply holds a list of these.
 */
package cn.talnono.domain;

import java.io.Serializable;

public class Reply implements Serializable {

    private static final long serialVersionUID = 1L;

    public String reply_content;
    public String reply_petname;
    public String reply_userphoto;
    public String reply_addtime;
}
