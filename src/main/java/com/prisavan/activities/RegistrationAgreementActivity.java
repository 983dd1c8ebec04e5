/*
 * Shows either the user registration agreement or the privacy policy in a WebView, chosen by the
 * isUserRpt extra, which defaults to the agreement. xianshi sets the title and the endpoint,
 * derives a build type code from MainActivity's build checks and calls requestExam. The reply
 * arrives in onStringLoaded, whose content field is loaded as HTML.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import org.json.JSONObject;

// 注册协议
public class RegistrationAgreementActivity extends BaseActivity {

    private ImageView gobcakIV;
    private TextView title;
    private WebView agreeWV;
    private boolean isUserRpt;
    private String titleText, content, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_register__agreement_layout);

        // A missing extra counts as true, so the registration agreement is shown.
        isUserRpt = getIntent().getBooleanExtra("isUserRpt", true);
        findViewById();
        xianshi();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
    }

    private void findViewById() {
        gobcakIV = (ImageView) this.findViewById(R.id.gobcak_iv);
        gobcakIV.setOnClickListener(v -> onBackClick(v));
        title = (TextView) this.findViewById(R.id.tetle_tv);
        agreeWV = (WebView) this.findViewById(R.id.register_agreement_wv);
        agreeWV.getSettings().setDefaultTextEncodingName("UTF-8");
    }

    private void onBackClick(View v) {
        VdsAgent.lambdaOnClick(v);
        finish();
    }

    private void xianshi() {
        String relativeUrl; // 请求的接口
        if (isUserRpt) {
            titleText = "用户注册协议";
            relativeUrl = "/userInfo/getYTKRegistrationAgreement";
        } else {
            titleText = "隐私政策";
            relativeUrl = "/userInfo/getYTKPrivacyAgreement";
        }
        // type defaults to "1"; the build checks are tried in order and the first match wins,
        // giving a value from "2" to "5".
        type = "1";
        if (MainActivity.isGroupOneBuild()) type = "2";
        else if (MainActivity.isCloudBuild()) type = "3";
        else if (MainActivity.isTfkingBuild()) type = "4";
        else if (MainActivity.isBkClassroomBuild()) type = "5";
        title.setText(titleText);
        requestExam(relativeUrl, type);
    }


    // 获取协议内容
    private void requestExam(String url, String type) {
        HashMap map = new HashMap<>(6);
        map.put("type", type);
        // isUserRpt also picks the label passed with the request.
        requestString(App.baseUrl + url, isUserRpt ? "【登录_注册】" : "【登录_注册】获取新隐私协议_百学通", map);
    }


    @Override
    protected void onStringLoaded(String responseStr, int flag) throws Exception {
        super.onStringLoaded(responseStr, flag);
        JSONObject json = new JSONObject(responseStr);
        // optString yields an empty string when content is missing, so the WebView then loads
        // empty HTML.
        content = json.optString("content");
        // For that one build, a fixed phrase in the text is replaced with the app_name string
        // before it is shown.
        if (!TextUtils.isEmpty(content) && MainActivity.isTfkingBuild()) {
            content = content.replace("乐学云题集", getString(R.string.app_name));
        }
        // A null base URL is passed; VdsAgent receives the same arguments on the next line.
        agreeWV.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        VdsAgent.loadDataWithBaseURL(agreeWV, null, content, "text/html", "UTF-8", null);
    }
}
