/*
 * Reuses all of SingleChoiceFragmentNew and adds only a factory; it puts the question and
 * fromWhere under the same "question" and "fromwhere" keys that the other option fragments use.
 */
package com.prisavan.question;

import android.os.Bundle;

import com.prisavan.bean.QuestionNew;

/**
 * Shows one true/false question. Its two options ("对"/"错") come from the question like any
 * other option list and are answered and judged exactly like a single-choice question.
 */
public class JudgementFragmentNew extends SingleChoiceFragmentNew {

    public static JudgementFragmentNew newInstance(QuestionNew question, int fromWhere) {
        JudgementFragmentNew f = new JudgementFragmentNew();
        Bundle bdl = new Bundle();
        bdl.putSerializable("question", question);
        bdl.putInt("fromwhere", fromWhere);
        f.setArguments(bdl);
        return f;
    }
}
