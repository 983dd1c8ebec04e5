/*
 * Displays the signer details passed in the Intent and, on the sign button, posts them with the
 * saved uid and sessionid to the signAgreement endpoint. A loading dialog stays up until the reply
 * arrives; errcode 0 finishes the page with RESULT_OK, any other code shows the server's errmsg
 * and keeps the page open.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import util.HttpRequestHelper;

/**
 * 协议详情：展示签署协议时填写的信息。由签署协议页带 courseId、linkman、address、idcard、zip、email、
 * kaoqi、mobile、from（以及 idcardtype）打开；“确认签署”把这些信息交给服务器签下协议，成功后以 RESULT_OK 返回，
 * 签署协议页会把这里的返回结果转交给它的调用方。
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
        // The label falls back to a fixed ID-card caption when idcardtype is absent, while sign()
        // still sends an empty idcardtype.
        idCardText.setText((cardType != null ? cardType : "身份证") + "：" + extra("idcard"));
        addressText.setText("通讯地址：" + extra("address"));
        zipText.setText("邮政编码：" + extra("zip"));
        emailText.setText("电子邮箱：" + extra("email"));
        TextView signText = findViewById(R.id.tv_agreement_sign);
        signText.setOnClickListener(v -> sign());
    }

    /** 签署协议 */
    private void sign() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        // Every name is sent even when its extra is missing, as an empty string via extra().
        for (String name : new String[]{"courseId", "linkman", "address", "idcard", "idcardtype", "zip", "email", "kaoqi", "mobile", "from"}) {
            params.put(name, extra(name));
        }
        // Not cancelable, so the user cannot dismiss it while the request is in flight.
        showLoading(false);
        HttpRequestHelper.post(context, tag, App.baseUrl + "/setting/signAgreement", "【我的协议】签署协议", params, response -> {
            dismissLoading();
            try {
                JSONObject result = new JSONObject(response);
                // optInt gives 0 when errcode is missing, so a reply like {"errmsg":"x"} counts as
                // signed.
                if (result.optInt("errcode") == 0) {
                    showToast("签署成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.optString("errmsg"));
                }
            } catch (JSONException e) {
                // A body that is not a JSON object is shown as a network error, the same as a
                // failed request.
                showToast(R.string.network_error);
            }
        }, error -> {
            dismissLoading();
            showToast(R.string.network_error);
        });
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value != null ? value : "";
    }
}
