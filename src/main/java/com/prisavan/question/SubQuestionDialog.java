/*
 * Shows a grid of numbered cells, one per sub-question of a combined question, and reports the
 * tapped cell to a listener. The caller builds it with the question and two flags, sets
 * questionIndex and the listener, then shows it. onCreate fills the grid through NumberAdapter,
 * which colours each cell from the flags, and a tap dismisses the dialog before calling back with
 * questionIndex and the cell's position.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;

import java.util.List;

/**
 * Answer-card picker for the sub-questions of a combined question: one numbered cell per
 * sub-question; tapping one reports it to the listener and closes the dialog.
 */
public class SubQuestionDialog extends Dialog {

    /**
     * The sub-question index is the cell's position, counted from 0.
     */
    public interface SubQuestionListener {
        void onSubQuestionSelected(int questionIndex, int subQuestionIndex);
    }

    /** Position of the combined question in the paper; passed back to the listener. */
    public int questionIndex;

    /**
     * The question's own sub-question list, kept by reference; the grid reads it each time a cell
     * is drawn.
     */
    private final List<QuestionNew> subQuestions;
    private final boolean markAnswered;
    private final boolean showResult;
    private SubQuestionListener subQuestionListener;

    /**
     * Builds the dialog with showResult false, for answering rather than analysis.
     */
    public SubQuestionDialog(Context context, QuestionNew question, boolean markAnswered) {
        this(context, question, markAnswered, false);
    }

    /**
     * @param markAnswered cells of answered sub-questions are marked
     * @param showResult   cells show right or wrong (analysis mode)
     */
    public SubQuestionDialog(Context context, QuestionNew question, boolean markAnswered, boolean showResult) {
        super(context, R.style.dialog_style);
        this.subQuestions = question.getSubquestionList();
        this.markAnswered = markAnswered;
        this.showResult = showResult;
    }

    public void setSubQuestionListener(SubQuestionListener listener) {
        this.subQuestionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sub_question);
        ImageView closeImage = (ImageView) findViewById(R.id.sub_question_close);
        closeImage.setOnClickListener(v -> dismiss());
        GridView gridView = (GridView) findViewById(R.id.sub_question_grid);
        gridView.setAdapter(new NumberAdapter());
        // The dialog is dismissed before the callback, and with no listener a tap only closes it;
        // the listener is read at tap time, so it may be set after the dialog is built.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (subQuestionListener != null) {
                subQuestionListener.onSubQuestionSelected(questionIndex, position);
            }
        });
    }

    private class NumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subQuestions.size();
        }

        @Override
        public Object getItem(int position) {
            return subQuestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_question_number, parent, false);
            }
            TextView numberText = (TextView) convertView.findViewById(R.id.sub_question_number_tv);
            numberText.setText(String.valueOf(position + 1));
            QuestionNew sub = subQuestions.get(position);
            // Undone is the default look; with showResult, a result of "0" or any unknown code
            // keeps it.
            int background = R.drawable.shape_sub_question_undone;
            // showResult takes priority: when true, markAnswered is ignored and only isRight()
            // decides the colour.
            if (showResult) {
                String result = sub.isRight();
                if ("1".equals(result)) {
                    background = R.drawable.shape_sub_question_right;
                } else if ("2".equals(result)) {
                    background = R.drawable.shape_sub_question_wrong;
                } else if ("3".equals(result)) {
                    background = R.drawable.shape_sub_question_answered;
                }
            } else if (markAnswered && !TextUtils.isEmpty(sub.getUseranswer())) {
                // Without showResult, a cell counts as answered as soon as its stored user answer
                // is non-empty.
                background = R.drawable.shape_sub_question_answered;
            }
            numberText.setBackgroundResource(background);
            return convertView;
        }
    }
}
