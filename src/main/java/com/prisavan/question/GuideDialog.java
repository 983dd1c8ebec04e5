/*
 * Full-screen guide dialog: after the content is set, the window is stretched to fill its parent,
 * and a click on the root layout dismisses it.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.prisavan.R;

/**
 * The one-time guide over the practice page (swipe to change question, tap to answer); a tap
 * anywhere closes it.
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question_guide);
        Window window = getWindow();
        if (window != null) {
            // Filling the screen lets the root, whose click closes the dialog, cover the whole
            // page.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        FrameLayout root = (FrameLayout) findViewById(R.id.question_guide_root);
        root.setOnClickListener((View v) -> dismiss());
    }
}
