/*
 * Sets the title and hint extras on its own intent before super.onCreate, so TextEditAct reads
 * them there. A missing nickname makes the hint end in "null".
 */
package cn.talnono.question;

import android.os.Bundle;

import cn.talnono.main.TextEditAct;

/** A reply to a comment, to the user named in the extra "nickname"; the text is handed back as "content". */
public class CommentReplyAct extends TextEditAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "回复");
        getIntent().putExtra("hint", "回复" + getIntent().getCharSequenceExtra("nickname"));
        super.onCreate(savedInstanceState);
    }
}
