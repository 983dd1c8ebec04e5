/*
 * Renders the answer block for one question passed in its arguments: the right answer, the user's
 * answer coloured by correctness, statistics, knowledge points, the explanation and the note.
 * onCreateView binds the views and calls refresh; the hosting option fragment calls refresh again
 * after the answer changes, and it returns early until the views exist. The edit-note link, shown
 * only when fromWhere is 0, starts NoteEditAct with ids taken from the hosting QuestionAct. The
 * edited note comes back through onActivityResult, is stored on the question and redisplayed.
 */
package com.prisavan.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.fragments.BaseFragmentNew;

import richtext.HtmlTextRenderer;

/**
 * The answer part of a question: the right answer, the user's answer, how others did, the
 * knowledge points, the explanation and the user's note. Shown under the options once the answer
 * may be seen; refresh re-reads the question after it changes.
 */
public class ExplainFragmentNew extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Request code that ties NoteEditAct's result back to this fragment in onActivityResult.
     */
    private static final int REQUEST_EDIT_NOTE = 0x4e4f;

    private QuestionNew question;
    private String learnType;
    /** 0: in the practice page (QuestionAct), where notes can be edited. */
    private int fromWhere;

    private TextView answerText, userAnswerText, statisticsText, knowPointText, explanationText, noteText;
    private LinearLayout userAnswerLayout, knowPointLayout, noteLayout;

    /**
     * @param args "question" (the QuestionNew) and "learnType"
     */
    public static ExplainFragmentNew newInstance(Bundle args, int fromWhere) {
        ExplainFragmentNew fragment = new ExplainFragmentNew();
        // Copies args so the caller's bundle does not get the fromwhere key.
        Bundle bundle = new Bundle(args);
        bundle.putInt("fromwhere", fromWhere);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        learnType = getArguments().getString("learnType");
        fromWhere = getArguments().getInt("fromwhere");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explain_questionnew, container, false);
        answerText = (TextView) view.findViewById(R.id.explain_answer_tv);
        userAnswerLayout = (LinearLayout) view.findViewById(R.id.explain_user_answer_ll);
        userAnswerText = (TextView) view.findViewById(R.id.explain_user_answer_tv);
        statisticsText = (TextView) view.findViewById(R.id.explain_statistics_tv);
        knowPointLayout = (LinearLayout) view.findViewById(R.id.explain_knowpoint_ll);
        knowPointText = (TextView) view.findViewById(R.id.explain_knowpoint_tv);
        explanationText = (TextView) view.findViewById(R.id.explain_content_tv);
        noteLayout = (LinearLayout) view.findViewById(R.id.explain_note_ll);
        noteText = (TextView) view.findViewById(R.id.explain_note_tv);
        TextView editNoteText = (TextView) view.findViewById(R.id.explain_note_edit_tv);
        // Notes are kept per practice paper, so they can be edited only from the practice page.
        editNoteText.setVisibility(fromWhere == 0 ? View.VISIBLE : View.GONE);
        editNoteText.setOnClickListener(this);
        refresh();
        return view;
    }

    /** Shows the question's current answer state. */
    public void refresh() {
        // Before onCreateView the views are null, so an early call does nothing, and the refresh
        // in onCreateView then shows the current state.
        if (answerText == null || question == null) {
            return;
        }
        // Engine mode 4 has no user-answer row, and its answer is rendered with keepLines set to
        // true.
        boolean subjective = question.getEnginemode() == 4;
        render(answerText, question.getAnswerTxt(), subjective);
        String userAnswer = question.getUserAnswerTxt();
        userAnswerLayout.setVisibility(subjective ? View.GONE : View.VISIBLE);
        if (!subjective) {
            userAnswerText.setText(TextUtils.isEmpty(userAnswer) ? "未作答" : userAnswer);
            // An isRight of "1" uses the g82c12f colour; any other value, including an unanswered
            // question, uses ge93434.
            int color = "1".equals(question.isRight()) ? R.color.g82c12f : R.color.ge93434;
            userAnswerText.setTextColor(getResources().getColor(color));
        }
        // The statistics text is its own container, so it hides itself when empty.
        setOptionalText(statisticsText, statisticsText, question.getStatistics());
        setOptionalText(knowPointLayout, knowPointText, question.getZhishidian());
        // The literal string "null" counts as empty here too and shows the placeholder text.
        render(explanationText, TextUtils.isEmpty(question.getExplanation()) || "null".equals(question.getExplanation())
                ? "暂无解析" : question.getExplanation(), false);
        setOptionalText(noteLayout, noteText, question.getNotecontent());
        // On the practice page the note row stays visible even with no note, showing a placeholder
        // so the edit link can be reached, although setOptionalText above may have hidden it.
        if (fromWhere == 0) {
            noteLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(question.getNotecontent())) {
                noteText.setText("暂无笔记");
            }
        }
    }

    /**
     * Same as refresh.
     */
    public void refreshExplain() {
        refresh();
    }

    private void setOptionalText(View container, TextView textView, String text) {
        // Null, "" and the string "null" are treated alike: the container is hidden and the text
        // cleared.
        boolean empty = TextUtils.isEmpty(text) || "null".equals(text);
        container.setVisibility(empty ? View.GONE : View.VISIBLE);
        textView.setText(empty ? "" : text);
    }

    private void render(TextView textView, String html, boolean keepLines) {
        // If the renderer throws, the raw HTML string is shown as plain text instead.
        try {
            new HtmlTextRenderer(getActivity(), textView, html, false, keepLines);
        } catch (Exception e) {
            textView.setText(html);
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only when hosted by QuestionAct, whose unitId and courseId fields give the note its
        // context.
        if (v.getId() == R.id.explain_note_edit_tv && getActivity() instanceof QuestionAct) {
            QuestionAct questionAct = (QuestionAct) getActivity();
            Intent intent = new Intent(getActivity(), NoteEditAct.class);
            intent.putExtra("unitid", questionAct.unitId);
            intent.putExtra("courseId", questionAct.courseId);
            intent.putExtra("type", learnType);
            intent.putExtra("Qid", question.getQid());
            intent.putExtra("content", question.getNotecontent());
            startActivityForResult(intent, REQUEST_EDIT_NOTE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or a result without data leaves the note unchanged.
        if (requestCode == REQUEST_EDIT_NOTE && resultCode == Activity.RESULT_OK && data != null) {
            question.setNotecontent(data.getStringExtra("content"));
            refresh();
        }
    }
}
