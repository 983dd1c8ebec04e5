/*
 * Runs the SMS-code login step: it shows the phone number, counts down sixty seconds, and logs in
 * or registers the user once a full code is typed. submitLoginCode posts the phone number, code,
 * market, IP and common parameters to the check endpoint. On success it stores the account in App
 * and in preferences and hands off to subject selection. Resending is a two-request chain:
 * requestRandom fetches a send token, then requestSmsCode asks for a new SMS and restarts the
 * countdown. The handler field drives the countdown and also carries error-message updates from
 * network callbacks. handleEvent receives the chosen course and opens MainActivity.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import util.NetworkRequest;
import util.NetworkUtils;
import util.PrefsHelper;
import util.RequestParamsUtil;
import util.TrackingSwitch;
import util.Logger;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.VerifyCodeView;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码输入页面
 */
public class VerificationCodeLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView loginMessageTv;
    private TextView phone1Tv;
    private TextView phone2Tv;
    private TextView phone3Tv;
    private TextView time60Tv;
    private TextView sendCodeTv;
    private String message;
    private PrefsHelper prefs;
    /**
     * Holds the intent's "code" extra, then the code returned by a resend, and finally the digits
     * typed by the user, which are what submitLoginCode sends.
     */
    private String code;
    private VerifyCodeView verifyCodeView;
    private String telephone;
    /**
     * Filled by requestRandom and read only by requestSmsCode, so a resend must always go through
     * requestRandom first.
     */
    private String sendsmsToken;
    private String random;
    private TextView countdownText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_entermessage_codelogin_layout);
        prefs = new PrefsHelper(context, null, 0);
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        telephone = intent.getStringExtra("telphone");
        message = intent.getStringExtra("message");
        // Views must be found before the optional prompt from the intent is written into
        // loginMessageTv.
        initViews();
        if (message != null) {
            loginMessageTv.setText(message);
        }
        initInputListener();
    }

    @Override
    public void initData() {
        super.initData();
    }

    private void initInputListener() {
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.OnInputCompleteListener() {
            @Override
            public void onInputComplete() {
                code = verifyCodeView.getEditContent();
                submitLoginCode();
            }

            @Override
            public void onInputIncomplete() {

            }
        });
    }

    /**
     * Shared by the first countdown and every resend; the zero branch of the handler resets it to
     * 60 so the next run starts full.
     */
    private int countdown = 60;

    @SuppressLint("SetTextI18n")
    private void initViews() {
        verifyCodeView = findViewById(R.id.verify_code_view);
        loginMessageTv = findViewById(R.id.loginmessage_tv);
        sendCodeTv = findViewById(R.id.send_Code);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        time60Tv = (TextView) findViewById(R.id.time_60_tv);
        phone1Tv = findViewById(R.id.phone1_tv);
        phone2Tv = findViewById(R.id.phone2_tv);
        phone3Tv = findViewById(R.id.phone3_tv);
        // A missing or empty phone number shows a re-entry toast and finishes the screen,
        // returning before the substring calls below that need at least 11 characters.
        if (telephone == null) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("telphone"))) {
                Toast toast = Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
                finish();
                return;
            } else {
                telephone = getIntent().getStringExtra("telphone");
            }
        } else {
            if (telephone.isEmpty()) {
                if (getIntent().getStringExtra("telphone").isEmpty()) {
                    Toast toast = Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    finish();
                    return;
                } else {
                    telephone = getIntent().getStringExtra("telphone");
                }

            }
        }
        // Splits an 11-character number 3-4-4 for display, e.g. 13812345678 becomes "138 ", "1234
        // ", "5678 ".
        phone1Tv.setText(telephone.substring(0, 3) + " ");
        phone2Tv.setText(telephone.substring(3, 7) + " ");
        phone3Tv.setText(telephone.substring(7, 11) + " ");

        sendCodeTv.setOnClickListener(this);
        // Starts the countdown; each tick reschedules itself while countdown stays above zero.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 提交验证码
     */
    private void submitLoginCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", telephone);
        params.put("from", "androidapp");
        params.put("yzm", code);
        params.put("market", App.market);
        params.put("ip", NetworkUtils.getIpAddress());
        // Common parameters are added last, so any key they share with the entries above replaces
        // that entry.
        params.putAll(RequestParamsUtil.getCommonParams(VerificationCodeLoginActivity.this));
        showLoading(false);
        NetworkRequest.request(context, requestTag, App.baseUrl + "/userInfo/checksms", "【登录_注册】短信注册验证_第四步_验证短信验证码并注册登录", params,
                response -> {
                    hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errCode = jsonObject.optInt("errcode");
                        jsonObject.optInt("isBindWx");
                        String errMsg = jsonObject.optString("errmsg");
                        if (errCode == 0) {
                            Account account = new Gson().fromJson(jsonObject.toString(), Account.class);
                            //注册触发相关的事件
                            if (account.getNewRegister() != null) {
                                if ("1".equals(account.getNewRegister())) {
                                    if (TrackingSwitch.isEnabled()) {
                                        GrowingIO.getInstance().track("CaptchaRegisterLogIn");
                                    }
                                }
                            }
                            App.saveAccount(context, account);
                            // Set to false before it is written, so a successful code login always
                            // stores "isTryLogin" as false.
                            App.isTryLogin = false;
                            PrefsHelper.PrefsEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            editor.putBoolean("isTryLogin", App.isTryLogin);
                            editor.putString("app_account", jsonObject.toString());
                            editor.putString("account_user", account.getUsername());
                            editor.putString("account_pwd", account.getPwd());
                            editor.putString("sessionid", account.getSessionid());
                            // Stored from getIsNewRegister, a different getter from the one
                            // checked for tracking above.
                            editor.putString("isNewRegister", account.getIsNewRegister());
                            editor.apply();
                            //登录成功
                            ShortMessageLoginActivity.openSelectSubject(context, messageHandler);
                        } else {
                            // Error display is posted to the handler so the text and visibility
                            // changes run on the handler's looper.
                            handler.post(() -> {
                                // Any 40002 is shown as a wrong code regardless of errmsg; the
                                // generic server-error text, with or without the trailing mark,
                                // maps to the unknown-error string; anything else is shown as
                                // sent.
                                if (errCode == 40002) {
                                    loginMessageTv.setText("验证码输入错误！");
                                } else if ("服务器异常！".equals(errMsg) || "服务器异常".equals(errMsg)) {
                                    loginMessageTv.setText(getResources().getString(R.string.unknown_error));
                                } else {
                                    loginMessageTv.setText(errMsg);
                                }
                                loginMessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                                loginMessageTv.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(loginMessageTv, View.VISIBLE);
                            });

                        }

                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                    }
                }, error ->

                {
                    hideLoading();
                    showToast(R.string.network_error);
                });


    }

    //倒计时
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // Ticks from 59 down to 1 reschedule themselves one second apart; the tick that
            // reaches 0 stops the chain and switches the screen to resend mode.
            if (msg.what == 1) {
                countdown--;
                if (countdown > 0) {
                    Message msg1 = handler.obtainMessage(1);
                    handler.sendMessageDelayed(msg1, 1000);
                } else {

                    // The prompt is cleared but still made visible in the error colour, so only
                    // the resend link and the hidden timer mark the expiry.
                    loginMessageTv.setText("");
                    loginMessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                    loginMessageTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(loginMessageTv, View.VISIBLE);
                    sendCodeTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(sendCodeTv, View.VISIBLE);
                    time60Tv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(time60Tv, View.GONE);
                    countdownText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(countdownText, View.GONE);
                    // Resetting here means time60Tv is set to "60" below while hidden, ready for
                    // the next requestSmsCode to reveal it.
                    countdown = 60;

                }
                time60Tv.setText("" + countdown);
            }
            // Called for every message, including countdown ticks.
            super.handleMessage(msg);
        }
    };

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.gobcak_iv:
                finish();
                break;
            case R.id.send_Code:
                // Resending starts with a fresh random and send token, because requestSmsCode uses
                // whatever sendsmsToken currently holds.
                requestRandom();
                break;
            default:
                break;
        }
    }


    /**
     * 获取发送验证码的token
     */
    private void requestRandom() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ip", NetworkUtils.getIpAddress());
        NetworkRequest.request(context, requestTag, App.baseUrl + "/userInfo/getrandom", "【登录_注册】短信注册登录验证_第一步_获取random", params, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // getInt throws when "errcode" is missing; the catch below only prints it, so the
                // user sees no toast in that case.
                int errcode = object.getInt("errcode");
                if (errcode == 0) {
                    random = object.optString("random");
                    sendsmsToken = object.optString("sendsms_token");
                    // Chains straight into the SMS request only after both values are stored; a
                    // non-zero errcode stops the chain with a network-error toast.
                    requestSmsCode(telephone);
                } else {
                    showToast(R.string.network_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> showToast(R.string.network_error));
    }

    /**
     * 请求发送验证码
     */
    private void requestSmsCode(String telphoneString) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", telphoneString);
        params.put("market", App.market);
        showLoading(false);
        NetworkRequest.request(context, requestTag, App.baseUrl + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码", params, response -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "errcode" defaults to -1 and is treated as a failure.
                int errcode = jsonObject.optInt("errcode", -1);
                String message = jsonObject.optString("errmsg");
                if (errcode == 0) {
                    // Replaces code with the server's value, which is later overwritten by the
                    // typed digits before submission.
                    code = jsonObject.optString("code");
                    loginMessageTv.setText("");
                    loginMessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                    loginMessageTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(loginMessageTv, View.GONE);
                    time60Tv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(time60Tv, View.VISIBLE);
                    countdownText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(countdownText, View.VISIBLE);
                    sendCodeTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(sendCodeTv, View.GONE);
                    // Restarts ticking from the value the last expiry reset to, normally 60.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    CustomToast toast = CustomToast.create(context, "验证码发送成功", Toast.LENGTH_LONG);
                    toast.show();
                    VdsAgent.showToast(toast);
                } else {
                    // The server's errmsg is both logged and shown in a short toast, and the
                    // countdown is not restarted.
                    Logger.debug(requestTag, "onResponse: message============" + message);
                    CustomToast toast = CustomToast.create(context, message, Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }, error ->

        {
            hideLoading();
            showToast(R.string.network_error);
        });

    }

    @Override
    protected void handleEvent(Message msg) {
        switch (msg.what) {
            // Message 1824 carries the selected HomeSelectCourse; it is saved as JSON under
            // "App_category" and passed to MainActivity as the same JSON, and a null obj is
            // ignored.
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsHelper.PrefsEditor prefsEditor = prefs.edit();
                    prefsEditor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    prefsEditor.apply();
                    startActivity(new Intent(VerificationCodeLoginActivity.this, MainActivity.class)
                            .putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse)));
                }
                break;
            default:
                super.handleEvent(msg);
                break;
        }
    }
}
