/*
 * Resets a forgotten password in three server calls that share the sendsmsToken field. Tapping the
 * send-code text runs requestRandom, whose success calls requestSmsCode with the token it
 * received; submit later sends the same token with the code and the new password. A reply counts
 * as success only when parse succeeds and errcode is 0; other replies show errmsg, and network
 * errors show the BaseActivity error. After a sent SMS, a countdown disables the send button for
 * 60 seconds, and onDestroy cancels it.
 */
package com.prisavan.loginandregister;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import util.HttpRequestHelper;
import util.NetworkUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forgotten password: the user proves the phone number with an SMS code and sets a new password.
 * Extra "phoneNumber" fills in the number when the calling page knows it.
 */
public class ForgetPwdUernameActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, codeEdit, passwordEdit, confirmEdit;
    private TextView sendCodeText;
    private CountDownTimer countDownTimer;
    /**
     * Empty until getrandom succeeds; submit sends whatever is stored here, so a submit without a
     * sent code goes out with an empty token.
     */
    private String sendsmsToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ImageView backImage = (ImageView) findViewById(R.id.forget_back_iv);
        phoneEdit = (EditText) findViewById(R.id.forget_phone_et);
        codeEdit = (EditText) findViewById(R.id.forget_code_et);
        passwordEdit = (EditText) findViewById(R.id.forget_password_et);
        confirmEdit = (EditText) findViewById(R.id.forget_confirm_et);
        sendCodeText = (TextView) findViewById(R.id.forget_send_code_tv);
        TextView submitText = (TextView) findViewById(R.id.forget_submit_tv);

        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
        backImage.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.forget_back_iv) {
            finish();
        } else if (id == R.id.forget_send_code_tv) {
            String phone = phoneEdit.getText().toString().trim();
            // Only the length is checked: exactly 11 characters after trimming.
            if (phone.length() != 11) {
                showToast("请输入正确的手机号");
                return;
            }
            // The phone is passed on so requestRandom can hand it to requestSmsCode once the token
            // arrives.
            requestRandom(phone);
        } else if (id == R.id.forget_submit_tv) {
            submit();
        }
    }

    /** Step one: a token that allows sending the SMS. */
    private void requestRandom(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("ip", NetworkUtils.getIpAddress());
        // On success the loading view stays up, because requestSmsCode hides it after the second
        // call; every failure path here hides it itself.
        showLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/userInfo/getrandom", "【忘记密码】获取random", params,
                response -> {
                    JSONObject json = parse(response);
                    // errcode defaults to -1, so a reply without an errcode counts as a failure.
                    if (json != null && json.optInt("errcode", -1) == 0) {
                        sendsmsToken = json.optString("sendsms_token");
                        requestSmsCode(phone);
                    } else {
                        hideLoading();
                        // A reply that is not JSON shows the generic unknown_error text.
                        showToast(json == null ? getString(R.string.unknown_error) : json.optString("errmsg"));
                    }
                }, error -> {
                    hideLoading();
                    showNetworkError();
                });
    }

    /** Step two: the SMS code goes to the phone; the button counts down 60 seconds. */
    private void requestSmsCode(String phone) {
        Map<String, String> params = new HashMap<>();
        // Uses the token that requestRandom just stored, so this must run only from that success
        // callback.
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", phone);
        params.put("market", App.market);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/userInfo/sendsms", "【忘记密码】发送短信验证码", params,
                response -> {
                    hideLoading();
                    JSONObject json = parse(response);
                    if (json != null && json.optInt("errcode", -1) == 0) {
                        startCountDown();
                    } else {
                        showToast(json == null ? getString(R.string.unknown_error) : json.optString("errmsg"));
                    }
                }, error -> {
                    hideLoading();
                    showNetworkError();
                });
    }

    private void startCountDown() {
        // Disabling the text stops onClick from starting another SMS request until onFinish
        // enables it again.
        sendCodeText.setEnabled(false);
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down: 42,700 ms left shows 42s.
                sendCodeText.setText((millisUntilFinished / 1000) + "s后重新获取");
            }

            @Override
            public void onFinish() {
                sendCodeText.setEnabled(true);
                sendCodeText.setText("获取验证码");
            }
        }.start();
    }

    /** Step three: the server checks the code and stores the new password. */
    private void submit() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count toward the 6 to 16 characters and must also
        // appear in the confirmation.
        String password = passwordEdit.getText().toString();
        // The checks run in order, and only the first one that fails is shown.
        if (phone.length() != 11) {
            showToast("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (password.length() < 6 || password.length() > 16) {
            showToast("请输入6-16位新密码");
        } else if (!password.equals(confirmEdit.getText().toString())) {
            showToast("两次输入的密码不一致");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("yzm", code);
            params.put("newPwd", password);
            params.put("sendsms_token", sendsmsToken);
            params.put("from", "androidapp");
            params.put("market", App.market);
            params.put("ip", NetworkUtils.getIpAddress());
            showLoading(false);
            HttpRequestHelper.request(context, requestTag, App.baseUrl + "/userInfo/resetPassword", "【忘记密码】重置密码", params,
                    response -> {
                        hideLoading();
                        JSONObject json = parse(response);
                        if (json != null && json.optInt("errcode", -1) == 0) {
                            showToast("密码已重置，请使用新密码登录");
                            // On success the page closes and the user goes back to the page that
                            // opened it.
                            finish();
                        } else {
                            showToast(json == null ? getString(R.string.unknown_error) : json.optString("errmsg"));
                        }
                    }, error -> {
                        hideLoading();
                        showNetworkError();
                    });
        }
    }

    /**
     * Returns null for text that is not a JSON object; callers turn that into the unknown_error
     * toast.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from writing to sendCodeText after the page is gone; the timer is
        // still null when no code was sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
