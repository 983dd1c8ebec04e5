/*
 * Collects a phone number to bind to a WeChat identity that arrives in intent extras, then drives
 * a two-step server flow. Typing exactly 11 characters reveals the send button. Tapping it posts
 * the WeChat ids and phone to step 1, whose token goes with the phone to step 2. A successful step
 * 2 starts a 60-second countdown that swaps the send button for a timer label, and opens
 * VerificationCodeBindWXActivity with phone, code and token. The fields phone, token and
 * countdownSeconds are shared between the text watcher, the click handler and the response
 * callbacks.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import util.HttpRequestHelper;
import util.KeyboardUtils;
import util.ListUtils;
import util.NetworkUtils;
import util.RequestParamsUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录时，第一次登录，需要绑定已有账号或新建账号。
 */
public class BindingWxActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Updated by phoneWatcher after every edit, and read by the click handler, both step requests
     * and the verification intent.
     */
    public String phone;

    private ImageView backBtn;
    private EditText phoneEdit;
    private TextView phoneErrorTv;
    private TextView sendCodeBtn;
    private TextView countdownBtn;
    private ImageView clearBtn;

    /**
     * Filled from the extras "openid", "unionid", "headimgurl" and "nick", and sent unchanged in
     * step 1.
     */
    private String openId;
    private String unionId;
    private String headImgUrl;
    private String nickname;

    // 绑定方式：
    // 0 - 默认注册绑定
    // 1 - 在我的账号界面绑定
    private int bindMode = 0;

    // 绑定流程令牌
    private String token;
    // 是否已经注册
    private int isRegister;

    // 倒计时器
    CountDownTimer countDownTimer;
    /**
     * Seconds left on the current timer, updated on each tick and reset to 0 in onFinish.
     * handleStep2Result opens the verification screen only while it is 0.
     */
    private long countdownSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_binding_wx_layout);
        readIntentExtras(getIntent());
        initViews();
    }

    /**
     * 读取意图参数
     *
     * @param intent
     */
    private void readIntentExtras(Intent intent) {
        openId = intent.getStringExtra("openid");
        unionId = intent.getStringExtra("unionid");
        headImgUrl = intent.getStringExtra("headimgurl");
        nickname = intent.getStringExtra("nick");
        String myAccuntAct = intent.getStringExtra("myAccuntAct");
        if (!ListUtils.isEmpty(myAccuntAct)) {
            bindMode = 1;
        }
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.gobcak_iv);
        phoneEdit = (EditText) findViewById(R.id.entertelphone_et);
        phoneErrorTv = (TextView) findViewById(R.id.telphone_tv);
        sendCodeBtn = (TextView) findViewById(R.id.getonmssage_btn);
        countdownBtn = (TextView) findViewById(R.id.getoffmssage_btn);
        clearBtn = (ImageView) findViewById(R.id.clearusername_iv);
        // 设置监听
        sendCodeBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // 自动获得焦点
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
        // 打开软键盘
        new ScheduledThreadPoolExecutor(1).schedule(() -> showKeyboard(), 500, TimeUnit.MILLISECONDS);
        // 输入内容变化监听
        phoneEdit.addTextChangedListener(phoneWatcher);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) phoneEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(phoneEdit, 0);
    }

    // 手机号输入监听
    TextWatcher phoneWatcher = new TextWatcher() {

        // Holds the sequence from the latest onTextChanged, which the framework calls before
        // afterTextChanged for the same edit.
        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            text = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the length is checked, not whether the characters are digits. For example, 11
            // characters show the send button, while 10 or 12 hide it. An empty field also hides
            // the clear icon.
            if (text.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
                if (text.length() == 11) {
                    setSendButtonVisible(true);
                } else {
                    setSendButtonVisible(false);
                }
            } else {
                clearBtn.setVisibility(View.GONE);
                setSendButtonVisible(false);
            }
            // Read from the editor itself so the field always mirrors the full current input.
            phone = phoneEdit.getText().toString();
        }
    };

    /**
     * 控制发送验证码按钮的可见性
     *
     * @param visible
     */
    private void setSendButtonVisible(boolean visible) {
        // The send button and the countdown label are mutually exclusive: showing one hides the
        // other. Each change is also reported to VdsAgent.
        if (visible) {
            countdownBtn.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(countdownBtn, View.GONE);
            sendCodeBtn.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(sendCodeBtn, View.VISIBLE);
        } else {
            countdownBtn.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(countdownBtn, View.VISIBLE);
            sendCodeBtn.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(sendCodeBtn, View.GONE);
        }
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.gobcak_iv: { // 返回
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                this.finish();
            }
            break;
            case R.id.getonmssage_btn: { // 获取短信验证码

                /**
                 * 检查手机号是否有效
                 */
                if (phone.length() == 11) { // 获取短信验证码,跳转界面后验证
                    KeyboardUtils.hideKeyboard(context);
                    // 请求绑定流程，第一步
                    requestBindStep1();
                } else {
                    phoneErrorTv.setTextColor(getResources().getColor(R.color.gd12513));
                    phoneErrorTv.setText("手机号格式错误，请重新输入");
                    phoneErrorTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(phoneErrorTv, View.VISIBLE);
                }
            }
            break;
            case R.id.clearusername_iv: { // 清空手机号码输入框
                // Clearing the text also fires phoneWatcher, which hides the clear icon and the
                // send button. Hiding the error label is the one thing the watcher does not do.
                phoneEdit.setText("");
                setSendButtonVisible(false);
                phoneErrorTv.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(phoneErrorTv, View.GONE);
                clearBtn.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 微信登录时，新用户绑定账号流程开始。
     */
    private void requestBindStep1() {
        // Step 1 sends the base params with source "1", the WeChat ids and avatar, the Base64
        // nickname, the phone, the market and the WeChat API level.
        HashMap<String, String> map = RequestParamsUtil.getBaseParams(this);
        map.put("source", "1");
        map.put("openid", openId);
        map.put("unionid", unionId);
        map.put("wx_headimage", headImgUrl);
        // getBytes uses the platform default charset, which is UTF-8 on Android. NO_WRAP keeps the
        // value on one line.
        String wx_nickname = Base64.encodeToString(nickname.getBytes(), Base64.NO_WRAP);
        map.put("mobile", phone);
        map.put("appid", wxAppId);
        map.put("wx_nickname", wx_nickname);
        map.put("market", App.market);
        map.put("from", "androidapp");
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        HttpRequestHelper.post(context, requestTag, App.baseUrl + "/bindThird/bindinguser_step1",
                "【登录_注册】第三方登录_绑定示例账号_第一步",
                map, (Response.Listener<String>) s -> handleStep1Result(s),
                e -> handleStep1Error(e));
    }

    /**
     * 流程开始返回
     *
     * @param response
     */
    private void handleStep1Result(String response) {
        dismissLoading();
        try {
            JSONObject data = new JSONObject(response);
            int code = data.optInt("errcode");
            // On errcode 0 the token and isregister are stored and step 2 starts immediately. Any
            // other code shows the server's errmsg.
            if (code == 0) {
                token = data.optString("token");
                isRegister = data.optInt("isregister");
                requestBindStep2();
            } else {
                CustomToast toast = CustomToast.makeText(context, data.optString("errmsg"), Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleStep1Error(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /**
     * 微信登录时，新用户绑定账号流程。
     */
    private void requestBindStep2() {
        // Step 2 sends only the phone and the step-1 token, without the base params.
        HashMap<String, String> map = new HashMap<String, String>(16);
        map.put("mobile", phone);
        map.put("token", token);
        HttpRequestHelper.post(context, requestTag, App.baseUrl + "/bindThird/bindinguser_step2",
                "【登录_注册】第三方登录_绑定示例账号_第二步",
                map, (Response.Listener<String>) s -> handleStep2Result(s),
                e -> handleStep2Error(e));
    }

    private void handleStep2Result(String response) {
        try {
            JSONObject data = new JSONObject(response);
            int errcode = data.optInt("errcode");
            // Every non-zero errcode is treated as the send limit and shows the 60-second message,
            // whatever the actual code.
            if (errcode == 0) {// 60秒内只有一次验证
                String code = data.optString("code");
                // 重新开始
                countDownTimer = new CountDownTimer(60 * 1000,
                        1000) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long arg0) {
                        countdownSeconds = arg0 / 1000;
                        // 显示按钮
                        countdownBtn.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(countdownBtn, View.VISIBLE);
                        countdownBtn.setText("获取短信验证码 (" + countdownSeconds + "s)");
                        sendCodeBtn.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(sendCodeBtn, View.GONE);
                    }

                    @Override
                    public void onFinish() {// 计时完毕时触发
                        countdownSeconds = 0;
                        countdownBtn.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(countdownBtn, View.GONE);
                        sendCodeBtn.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(sendCodeBtn, View.VISIBLE);
                    }
                };
                countDownTimer.start();

                // Reads what earlier ticks left in countdownSeconds. It is 0 before any tick and
                // after onFinish, and only then does the screen move to verification.
                if (countdownSeconds == 0) {
                    // The success toast appears only when the server returned a non-empty code.
                    // Navigation happens either way.
                    if (code != null && code.length() > 0) {
                        // 提示用语
                        CustomToast toast = CustomToast.makeText(context, "验证码发送成功", Toast.LENGTH_LONG);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                    // 跳转到验证界面
                    Intent intent = new Intent(BindingWxActivity.this,
                            VerificationCodeBindWXActivity.class);
                    intent.putExtra("telphone", phone);
                    intent.putExtra("code", code);
                    intent.putExtra("token", token);
                    startActivity(intent);
                    // 我的账号界面跳转过来的，执行完毕后，直接关闭当前界面。
                    if (bindMode == 1) {
                        finish();
                    }
                }
            } else {
                CustomToast toast = CustomToast.makeText(context, "抱歉，60秒内只能发送一次验证码！", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading indicator, then hands the failure to the inherited onNetworkError.
     */
    private void handleStep2Error(VolleyError error) {
        dismissLoading();
        onNetworkError();
    }
}
