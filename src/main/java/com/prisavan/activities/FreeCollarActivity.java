/*
 * Shows the free-claim layout and titles it 免费领取; the categoryId extra it is opened with is not
 * read by this code.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 免费领取；由主页底栏的“免费领取”带 categoryId 打开。
 */
public class FreeCollarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_free_collar);
        TextView title = findViewById(R.id.title);
        title.setText("免费领取");
    }
}
