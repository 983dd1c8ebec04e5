/*
 * Collects a feedback text and a phone number and posts them to the server. onClick validates the
 * input in order, opinion first and then phone, and only a passing pair reaches submitAdvice,
 * which adds session id and uid, shows loading and sends the request through HttpRequestHelper.
 * The success and error listeners both dismiss loading first; a success reply with errcode 0
 * closes the screen, and any other errcode shows the server's message.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import util.HttpRequestHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText opinionEt,telNumEt;
    private TextView submitTv;
    /**
     * Last values read by onClick; the opinion is trimmed, while the phone is kept exactly as
     * typed.
     */
    private String opinion,phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);

        initViews();
    }

    private void initViews(){
        opinionEt = (EditText) findViewById(R.id.opinion_et);
        telNumEt = (EditText) findViewById(R.id.enter_telnum_et);
        submitTv = (TextView) findViewById(R.id.submission_tv);
        //按钮添加监听器
        submitTv.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only the submit button is registered with this listener, so only its id is handled.
        switch (view.getId()){
            case R.id.submission_tv:

                opinion = opinionEt.getText().toString().trim();
                phone = telNumEt.getText().toString();

                // An opinion made only of spaces trims to empty and is rejected here, before the
                // phone is looked at.
                if (opinion.isEmpty()){
                    CustomToast toast = CustomToast.create(mContext, "意见不能为空", 1);
                    toast.show();
                    VdsAgent.showToast(toast);

                }else {
                    // The phone check is on length only: empty asks for a number, fewer than 11
                    // characters such as "1380013" (7) gives the format error, and 11 or more,
                    // including spaces or non-digits since the text is not trimmed, is sent.
                    if (!"".equals(phone)) {
                        if (phone.length()>=11) {
                            //传入意见反馈接口进行处理
                            submitAdvice(phone, opinion);
                        }else{
                            CustomToast toast = CustomToast.create(mContext, "手机格式有误，请重新输入~", 1);
                            toast.show();
                            VdsAgent.showToast(toast);
                        }
                    } else {
                        CustomToast toast = CustomToast.create(mContext, "请输入您的手机号~", 1);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                }
                break;
        }
    }

    /***
     * 提交意见反馈
     * @param phone 手机号
     * @param opinion 意见
     */
    private void submitAdvice(String phone, String opinion) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(this.mContext).getSessionid());
        params.put("uid", App.getUserInfo(this.mContext).getUid());
        params.put("mobile", phone);
        params.put("content", opinion);
        showLoading(false);
        HttpRequestHelper.request(this.mContext, this.requestTag, App.baseUrl + "/setting/addAdvise", "【设置】意见反馈",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        handleSubmitResult(s);
                    }

                    // org.json optInt returns 0 when errcode is absent, so a reply without that
                    // key is treated as success; a reply that is not JSON only prints the stack
                    // trace, after loading has already been dismissed.
                    void handleSubmitResult(String response) {
                        FeedbackActivity.this.dismissLoading();
                        try {
                            JSONObject data = new JSONObject(response);
                            int errcode = data.optInt("errcode");
                            String errmsg = data.optString("errmsg");
                            if(errcode == 0) {
                                CustomToast toast = CustomToast.create(FeedbackActivity.this.mContext, "提交意见成功", 1);
                                toast.show();
                                VdsAgent.showToast(toast);
                                FeedbackActivity.this.finish();
                            }
                            else {
                                CustomToast toast = CustomToast.create(FeedbackActivity.this.mContext, errmsg, 1);
                                toast.show();
                                VdsAgent.showToast(toast);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError s) {
                        // A network failure ends loading and shows the generic network error
                        // string, keeping the screen open so the input can be sent again.
                        FeedbackActivity.this.dismissLoading();
                        FeedbackActivity.this.showToast(R.string.network_error);
                    }
                });
    }

    @Override
    public void onReady() {
        super.onReady();
    }

}
