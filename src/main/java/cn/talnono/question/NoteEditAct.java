/*
 * Reuses TextEditAct to edit a question's note. Before the base onCreate runs, it fills in the
 * intent's title and, when no content was passed, the question's stored note. Saving overrides
 * validate to post the note with the session, course, unit and question ids. On the server's reply
 * the activity returns the server's copy as its result and closes.
 */
package cn.talnono.question;

import android.content.Intent;
import android.os.Bundle;

import cn.talnono.App;
import cn.talnono.domain.Question;
import cn.talnono.main.TextEditAct;

import java.util.HashMap;

import org.json.JSONObject;

/** Edits the note of a question (extra "question"); the note is kept on the server, then handed back as "content". */
public class NoteEditAct extends TextEditAct {

    private static final int SAVE_NOTE = 1;
    private Question question;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These extras are set before super.onCreate, so they are already in the intent whenever
        // the base class reads it.
        question = (Question) getIntent().getSerializableExtra("question");
        getIntent().putExtra("title", "笔记");
        // A content extra passed by the caller takes precedence over the note stored on the
        // question.
        if (question != null && getIntent().getStringExtra("content") == null) {
            getIntent().putExtra("content", question.getNoteContent());
        }
        super.onCreate(savedInstanceState);
    }

    /** A note that is not empty is sent to the server; the screen closes when the server has kept it. */
    @Override
    protected boolean validate() {
        if (!super.validate()) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", "" + App.getInstance().curCourse.getCourseId());
        // With no current unit in App, the request sends "-3" as unitid.
        params.put("unitid", App.getInstance().unit == null ? "-3" : "" + App.getInstance().unit.getUnitid());
        params.put("qid", question.getqId());
        params.put("content", content);
        post("http://api.quizapp.example/App/savenote.ashx", params, SAVE_NOTE);
        // Always returns false, so closing is left to onResponseOk once the SAVE_NOTE reply
        // arrives.
        return false;
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        if (actionId == SAVE_NOTE) {
            // The result carries the server's content field. optString gives an empty string if
            // the reply lacks it.
            setResult(RESULT_OK, new Intent().putExtra("content", jsonObject.optString("content")));
            finish();
        }
    }
}
