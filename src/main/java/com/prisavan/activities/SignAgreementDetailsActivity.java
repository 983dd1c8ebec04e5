package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.prisavan.App;
import com.prisavan.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 已签协议详情
 * */
public class SignAgreementDetailsActivity extends BaseActivity {
    private WebView agreementWebView;
    private String agreementContent;
    private String Agreementid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signed_agreement_details_activity);
        bindViews();
        Agreementid = getIntent().getStringExtra("Agreementid");
        if (Agreementid == null){
            showToast("agreementId不能为空");
            finish();
            return;
        }
        requestAgreementDetails();
    }

    @Override
    public void ensureLoggedIn() {
        super.ensureLoggedIn();
    }

    private void bindViews() {

        agreementWebView = (WebView) findViewById(R.id.agreement_webview);

    }

    private void requestAgreementDetails() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionid", App.getUser(context).getSessionid());
        map.put("uid", App.getUser(context).getUid());
        map.put("agreementid", Agreementid);
        sendRequest(App.baseUrl + "/setting/findSignedAgreement", "【我的协议】获取已签协议", map,
                65541);
    }

    @Override
    protected void onStringResult(String result, int tag) throws Exception {
        super.onStringResult(result, tag);
        switch (tag) {
            case 65541:
                JSONObject echo = new JSONObject(result);
                if (echo.optInt("errcode") == 0) {
                    agreementContent = echo.getString("content");
                }
                handler.obtainMessage(1).sendToTarget();
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                agreementWebView.getSettings().setDefaultTextEncodingName(
                        "UTF-8");
                agreementWebView.loadDataWithBaseURL(null,
                        agreementContent,
                        "text/html", "UTF-8", null);
                VdsAgent.loadDataWithBaseURL(agreementWebView, null, agreementContent, "text/html", "UTF-8", null);
        }
    }
}
