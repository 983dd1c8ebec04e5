/*
 * Gives single-choice questions their own fragment type, with JudgementFragment's behaviour
 * unchanged.
 */
package cn.talnono.question;

import cn.talnono.domain.Question;

/** A single-choice question: one option of several is answered, as on a judgement question. */
public class SingleChoiceFragment extends JudgementFragment {

    public static SingleChoiceFragment newInstance(Question q, int index) {
        SingleChoiceFragment f = new SingleChoiceFragment();
        // Builds a throwaway JudgementFragment only to copy its arguments, so both types read the
        // same argument keys.
        f.setArguments(JudgementFragment.newInstance(q, index).getArguments());
        return f;
    }
}
