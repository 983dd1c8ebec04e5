/*
 * Shows the hot papers layout; onCreate only sets the content view, so the courseId extra is not
 * read.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.R;

/**
 * 热门试卷（"courseId" 参数）。My course details open it; its list belongs to the question-bank
 * screens and is not written yet.
 */
public class HotPaperActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hot_paper);
    }
}
