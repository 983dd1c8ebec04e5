package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 协议详情：展示签署协议时填写的信息。由签署协议页带 courseId、linkman、address、idcard、zip、email、
 * kaoqi、mobile、from（以及 idcardtype）打开；签署协议页会把这里的返回结果转交给它的调用方。
 */
public class AgreementDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agreement_details);
        TextView title = findViewById(R.id.title);
        title.setText("协议详情");
        TextView nameText = findViewById(R.id.tv_linkman);
        TextView mobileText = findViewById(R.id.tv_mobile);
        TextView idCardText = findViewById(R.id.tv_idcard);
        TextView addressText = findViewById(R.id.tv_address);
        TextView zipText = findViewById(R.id.tv_zip);
        TextView emailText = findViewById(R.id.tv_email);
        nameText.setText("乙方姓名：" + extra("linkman"));
        mobileText.setText("联系电话：" + extra("mobile"));
        String cardType = getIntent().getStringExtra("idcardtype");
        idCardText.setText((cardType != null ? cardType : "身份证") + "：" + extra("idcard"));
        addressText.setText("通讯地址：" + extra("address"));
        zipText.setText("邮政编码：" + extra("zip"));
        emailText.setText("电子邮箱：" + extra("email"));
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : "";
    }
}
