/*
 * Shows the verification-code entry screen used to finish binding a third-party login to a phone
 * number, and submits the typed code with the bind token. onCreate reads the token, phone number
 * and prompt from the intent, builds the views and starts a one-second countdown on the handler
 * field. When the code view reports a full entry, submitBindCode posts it. On success it stores
 * the account in App and in preferences, then asks ShortMessageLoginActivity to open subject
 * selection. handleEvent then receives the chosen course and opens MainActivity.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import util.NetworkRequest;
import util.PrefsHelper;
import util.TrackingSwitch;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.VerifyCodeView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码输入页面（验证绑定的手机之后的绑定）
 */
public class VerificationCodeBindWXActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private TextView loginMessageTv;
    private TextView phone1Tv;
    private TextView phone2Tv;
    private TextView phone3Tv;
    private TextView time60Tv;
    private TextView sendCodeTv;
    private String message;
    private PrefsHelper prefs;
    /**
     * Starts as the intent's "code" extra and is overwritten with the typed digits each time input
     * completes; it is sent as "yzm".
     */
    private String code;
    private VerifyCodeView verifyCodeView;
    private String telephone;
    /**
     * Bind token from the intent, sent unchanged with every submission; nothing in this screen
     * refreshes it.
     */
    private String token;
    private TextView countdownText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_entermessage_layout);
        prefs = new PrefsHelper(context, null, 0);
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        telephone = intent.getStringExtra("telphone");
        message = intent.getStringExtra("message");
        token = intent.getStringExtra("token");
        // Must run before the prompt is applied, because loginMessageTv stays null until initViews
        // looks it up.
        initViews();
        if (message != null) {
            loginMessageTv.setText(message);
        }
        initInputListener();
    }

    private void initInputListener() {
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.OnInputCompleteListener() {
            @Override
            public void onInputComplete() {
                code = verifyCodeView.getEditContent();
                // Submits on every completed entry, so each new full code sends a new request.
                submitBindCode();
            }

            @Override
            public void onInputIncomplete() {
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Seconds left, decremented before it is shown, so the first tick after one second shows 59
     * and the last shows 0.
     */
    private int countdown = 60;

    @SuppressLint("SetTextI18n")
    private void initViews() {
        backIv = findViewById(R.id.gobcak_iv);
        loginMessageTv = findViewById(R.id.loginmessage_tv);
        sendCodeTv = findViewById(R.id.send_Code);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        time60Tv = (TextView) findViewById(R.id.time_60_tv);
        phone1Tv = findViewById(R.id.phone1_tv);
        phone2Tv = findViewById(R.id.phone2_tv);
        phone3Tv = findViewById(R.id.phone3_tv);
        // Assumes an 11-character number split 3-4-4, e.g. 13812345678 becomes "138 ", "1234 ",
        // "5678 "; a shorter string makes substring throw.
        phone1Tv.setText(telephone.substring(0, 3) + " ");
        phone2Tv.setText(telephone.substring(3, 7) + " ");
        phone3Tv.setText(telephone.substring(7, 11) + " ");
        sendCodeTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        time60Tv = findViewById(R.id.time_60_tv);
        verifyCodeView = findViewById(R.id.verify_code_view);
        // Queues the first tick only; each later tick is rescheduled by handleMessage until
        // countdown reaches zero.
        handler.sendEmptyMessageDelayed(1, 1000);


    }

    /**
     * 提交绑定的验证码
     */
    private void submitBindCode() {
        HashMap<String, String> params = new HashMap<>(16);
        // The server identifies the pending bind by this token plus the "yzm" code.
        params.put("token", token);
        params.put("yzm", code);
        showLoading(false);
        NetworkRequest.request(context, requestTag, App.baseUrl + "/bindThird/bindinguser_step3", "【登录_注册】第三方登录_绑定示例账号_第三步", params, response -> {
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errCode = jsonObject.optInt("errcode");
                String errMsg = jsonObject.optString("errmsg");
                if (errCode == 0) {
                    Account account = new Gson().fromJson(jsonObject.toString(), Account.class);
                    // The tracking event is sent only when the server marks the account as newly
                    // registered and tracking is switched on.
                    if ("1".equals(account.getIsNewRegister())) {
                        if (TrackingSwitch.isEnabled()) {
                            GrowingIO.getInstance().track("CaptchaRegisterLogIn");
                        }
                    }

                    PrefsHelper.PrefsEditor editor = prefs.edit();
                    editor.putBoolean("login_state", true);
                    App.saveAccount(context, account);
                    // Cleared before it is written below, so the stored "isTryLogin" is always
                    // false after a successful bind.
                    App.isTryLogin = false;
                    editor.putString("app_account", jsonObject.toString());
                    editor.putBoolean("isTryLogin", App.isTryLogin);
                    editor.putString("account_user", account.getUsername());
                    editor.putString("account_pwd", account.getPwd());
                    editor.putString("sessionid", account.getSessionid());
                    // apply writes asynchronously; the account is also handed to App.saveAccount
                    // above, so in-memory state does not wait for the write.
                    editor.apply();
                    //登录成功
                    ShortMessageLoginActivity.openSelectSubject(context, messageHandler);
                } else {
                    // Error text is set inside a post to the handler, which is created with the
                    // activity, so the view update runs on that thread's looper.
                    handler.post(() -> {
                        // Error 40002 is shown as a wrong-code prompt only when errmsg holds the
                        // generic server-error text; any other 40002 message is shown as sent.
                        if (errCode == 40002 && errMsg.contains("服务器异常")) {
                            loginMessageTv.setText("验证码输入错误，请重新输入~");
                        } else {
                            loginMessageTv.setText(errMsg);
                        }
                        loginMessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                        loginMessageTv.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(loginMessageTv, View.VISIBLE);
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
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
            if (msg.what == 1) {
                countdown--;
                time60Tv.setText("" + countdown);
                if (countdown > 0) {
                    Message msg1 = handler.obtainMessage(1);
                    handler.sendMessageDelayed(msg1, 1000);
                } else {
                    loginMessageTv.setText("验证码已过期，请返回重新输入");
                    loginMessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                    loginMessageTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(loginMessageTv, View.VISIBLE);
                    sendCodeTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(sendCodeTv, View.VISIBLE);
                    time60Tv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(time60Tv, View.GONE);
                    countdownText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(countdownText, View.GONE);


                }
            } else {
                super.handleMessage(msg);
            }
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
            // The resend link does not request a new code here; it closes the screen so the user
            // returns to the previous step.
            case R.id.send_Code:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleEvent(Message msg) {
        switch (msg.what) {
            // Message 1824 carries the selected HomeSelectCourse; it is saved as JSON under
            // "App_category" and passed to MainActivity as the same JSON string, and a null obj is
            // ignored.
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsHelper.PrefsEditor prefsEditor = prefs.edit();
                    prefsEditor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    prefsEditor.apply();
                    startActivity(new Intent(VerificationCodeBindWXActivity.this, MainActivity.class)
                            .putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse)));
                }
                break;
            default:
                super.handleEvent(msg);
                break;
        }
    }

}
