/*
 * Edits an email address, prefilled from the email extra. On confirm, it returns the trimmed value
 * as RESULT_OK with an email extra, but only when the value matches Android's EMAIL_ADDRESS
 * pattern.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;

/**
 * 设置邮箱。设置页带已绑定的 email 打开；签署协议页以 startActivityForResult 打开，确定后以 RESULT_OK
 * 把填写的 email 返回给它。
 */
public class SetEmailActivity extends BaseActivity {

    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_email);
        TextView title = findViewById(R.id.title);
        title.setText("设置邮箱");
        emailEdit = findViewById(R.id.et_email);
        emailEdit.setText(getIntent().getStringExtra("email"));
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        String email = emailEdit.getText().toString().trim();
        // Invalid or empty input shows a toast and keeps the screen open, so the caller gets no
        // result from it.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(context, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("email", email));
        finish();
    }
}
