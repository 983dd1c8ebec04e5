/*
 * Shows the sign-in layout with its title; the categoryId and courseId extras are not read here.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 签到；由班级页带 categoryId、courseId 打开。
 */
public class SignInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_in);
        TextView title = findViewById(R.id.title);
        title.setText("签到");
    }
}
