/*
 * Fallback fragment for question types that have no matching view. It builds a single centred
 * message in code, with no layout file, padded on every side by 20 dp converted to pixels for the
 * screen density, and reads no question data.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import util.DensityUtil2;

/**
 * Shown in place of the options when a question has an engine mode the app does not know.
 */
public class ErrorQuestionTypeFragmentNew extends QuestionFragmentBase {

    public static ErrorQuestionTypeFragmentNew newInstance() {
        return new ErrorQuestionTypeFragmentNew();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getActivity());
        int padding = DensityUtil2.dip2px(getActivity(), 20F);
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER);
        message.setText("暂不支持该题型，请更新到最新版本后作答。");
        return message;
    }
}
