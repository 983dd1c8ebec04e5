/*
 * Shows the pre-exam escort purchase layout; onCreate only sets the content view, so the courseId
 * extra it is opened with is never read here.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.R;

/**
 * 购买考前护航（"courseId" 参数）。The pre-exam escort screen opens it; its purchase belongs to
 * the payment screens and is not written yet.
 */
public class BuyPreexamEscortActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_buy_preexam_escort);
    }
}
