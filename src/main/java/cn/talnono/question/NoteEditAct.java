package cn.talnono.question;

import android.os.Bundle;

import cn.talnono.domain.Question;
import cn.talnono.main.TextEditAct;

/** Edits the note of a question (extra "question"); the text is handed back as "content". */
public class NoteEditAct extends TextEditAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Question question = (Question) getIntent().getSerializableExtra("question");
        getIntent().putExtra("title", "笔记");
        if (question != null && getIntent().getStringExtra("content") == null) {
            getIntent().putExtra("content", question.getNoteContent());
        }
        super.onCreate(savedInstanceState);
    }
}
