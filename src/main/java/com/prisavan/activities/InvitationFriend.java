/*
 * Shows the invite-friends screen with the maximum commission taken from the cumulativePrice
 * double extra, formatted to two decimals.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

import java.util.Locale;

/**
 * 推广赚钱（邀请好友购买）；带 commdityid、categoryId、cumulativePrice（可赚佣金）、zekou（佣金比例）打开。
 */
public class InvitationFriend extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invitation_friend);
        TextView title = findViewById(R.id.title);
        title.setText("邀请好友");
        double commission = getIntent().getDoubleExtra("cumulativePrice", 0);
        TextView commissionText = findViewById(R.id.tv_commission);
        // 12.5 shows as "邀请好友购买，最高可赚￥12.50"; a missing extra gives 0, so "￥0.00".
        commissionText.setText(String.format(Locale.CHINA, "邀请好友购买，最高可赚￥%.2f", commission));
    }
}
