/*
 * Shows an agreement screen for a course with a radio button and an enter button. Back closes it;
 * enter saves the agreement only when the button is checked, then opens BuyPreexamEscortActivity
 * with the incoming courseId either way.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import settings.AppSettings;
import util.LoginChecker;

import com.prisavan.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PreexamEscortActivity extends BaseActivity implements View.OnClickListener {
    private RadioButton protocolCheckBox;
    private ImageView backButton;
    private TextView enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pre_exam_escort_layout);
        this.initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.gobcak2_iv);
        backButton.setOnClickListener(this);
        protocolCheckBox = findViewById(R.id.pre_exam_escort_rb);
        enterButton = findViewById(R.id.enter_the_question_tv);
        enterButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.gobcak2_iv:
                finish();
                break;

            case R.id.enter_the_question_tv:
                // An unchecked button does not block going on; it only skips saveAgreement.
                if (protocolCheckBox.isChecked()) {
                    AppSettings.saveAgreement();
                }
                Intent intent = new Intent(PreexamEscortActivity.this, BuyPreexamEscortActivity.class);
                // courseId is forwarded as received, or null if the caller set none.
                intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void setupWindow() {
        super.setupWindow();
        // When immersive mode cannot be applied, the status bar is given the 0x55000000 colour
        // instead.
        if (!LoginChecker.setImmersive(this, true)) {
            LoginChecker.setStatusBarColor(this, 0x55000000);
        }
    }
}
