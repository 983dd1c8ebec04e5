/*
 * Checks a mobile number, makes a code with StringUtil.get6BitSmsCode and asks the server to text
 * it, then compares what the user types against the stored code before moving on to
 * RegisterEmailAct. Any successful response to the send request reveals the code-entry panel and
 * starts a resend countdown. A java.util.Timer drives the countdown, and its task only posts
 * messages to the handler, so all view changes happen on the handler's thread. The count and timer
 * fields are shared between the click handlers, the timer task and closeTimer.
 */
package cn.talnono.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.util.DesUtil;
import cn.talnono.util.InputMethodUtils;
import cn.talnono.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Verifies the mobile number by SMS code before registration.
 */
public class RegisterTelAct extends BaseAct implements View.OnClickListener {

    private static final int OPEN_TIMER = 1;
    private static final int CLOSE_TIMER = 2;
    private static final int SEND_SMS_SUCCESS = 0;
    /**
     * smsCode holds the most recently sent code. A resend replaces it, so an earlier code no
     * longer matches.
     */
    private String mobile, smsCode;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Seconds left before a resend is allowed; reset to 10 on each resend. Example: starting at
     * 10, the label shows (9) after one second and (0) after ten, and the eleventh tick closes the
     * timer.
     */
    private int count = 10;
    /**
     * Null until the code-entry panel is initialized, which is why closeTimer checks it.
     */
    private TextView lblLimitTime;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_SMS_SUCCESS:
                    showToast("短信验证码已发送，请注意查收");
                    // Initializing the panel also calls startTimer. If the countdown is already
                    // running, startTimer's null check keeps a second timer from starting.
                    initValidateCodeView();
                    break;

                case OPEN_TIMER:
                    lblLimitTime.setEnabled(false);
                    lblLimitTime.setText(String.format(getString(R.string.limit_time), "(" + msg.arg1 + ")"));
                    break;

                case CLOSE_TIMER:
                    // Cancels the timer first, so no further ticks arrive before the label is
                    // re-enabled.
                    closeTimer();
                    lblLimitTime.setEnabled(true);
                    lblLimitTime.setText(String.format(getString(R.string.limit_time), ""));
                    break;

                case SHOW_TOAST:
                    showToast(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_register_by_tel);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.lyt_register_by_email).setOnClickListener(this);
    }

    private void initValidateCodeView() {
        findViewById(R.id.lyt_input_auth_code).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.auth_code_notice)).setText(String.format(getString(R.string.auth_code_notice), mobile));
        lblLimitTime = (TextView) findViewById(R.id.limit_time);
        lblLimitTime.setOnClickListener(RegisterTelAct.this);
        findViewById(R.id.btn_auth_next).setOnClickListener(RegisterTelAct.this);
        startTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
            case R.id.btn_next:
                InputMethodUtils.hide(context);
                EditText txtTel = (EditText) findViewById(R.id.txt_tel);
                mobile = txtTel.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请输入手机号");
                } else if (!StringUtil.isMobileNumber(mobile)) {
                    showToast("输入的手机号不正确");
                } else {
                    // A new code is generated before every send. The server receives it only
                    // inside the formatted message text.
                    smsCode = StringUtil.get6BitSmsCode();
                    sendSms(smsCode);
                }
                break;
            case R.id.limit_time:
                smsCode = StringUtil.get6BitSmsCode();
                sendSms(smsCode);
                // count is reset after sendSms is called. The countdown restarts only because
                // closeTimer has already cleared mTimer by the time the label is clickable again.
                count = 10;
                startTimer();
                break;
            case R.id.btn_auth_next:
                InputMethodUtils.hide(context);
                EditText txtAuthCode = (EditText) findViewById(R.id.txt_auth_code);
                String authCode = txtAuthCode.getText().toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    showToast("请输入短信验证码");
                } else if (!StringUtil.isMsgAuthCode(authCode)) {
                    showToast("验证码位数不正确");
                } else {
                    // Input is compared with the code kept in smsCode. On a match, the number goes
                    // to RegisterEmailAct as the mobile extra and this screen finishes.
                    if (authCode.equals(smsCode)) {
                        startActivity(new Intent(context, RegisterEmailAct.class).putExtra("mobile", mobile));
                        finish();
                    } else {
                        showToast("验证码不正确");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The number is encrypted with DesUtil. The message text, built from register_tel_sms_notice
     * with the code inserted, is sent as content.
     */
    private void sendSms(String smsCode) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mobile", DesUtil.encrypt(mobile, "DES_KEY_PLACEHOLDER")));
        params.add(new BasicNameValuePair("content", String.format(getString(R.string.register_tel_sms_notice), smsCode)));
        post("http://api2.edu-portal.example/Api/sendsms.ashx", params, 0);
    }

    /**
     * Does not read the response body or actionId; any success is taken to mean the SMS was sent
     * and is handed to the handler.
     */
    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        handler.sendEmptyMessage(SEND_SMS_SUCCESS);
    }

    /**
     * Disables clicks right away. The task runs on the Timer's own thread every second after a
     * one-second delay and only builds messages, leaving view updates to the handler.
     */
    private void startTimer() {
        lblLimitTime.setClickable(false);
        if (mTimer == null) {// countdown before the code can be resent
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    if (count > 0) {
                        count--;
                        msg.what = OPEN_TIMER;
                        msg.arg1 = count;
                    } else {
                        msg.what = CLOSE_TIMER;
                    }
                    handler.sendMessage(msg);
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 1000, 1000);
        }
    }

    /**
     * Stops the countdown timer.
     */
    private void closeTimer() {
        // Each part is null-checked and cleared, so a repeated call, as from CLOSE_TIMER and then
        // finish, does nothing more.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (lblLimitTime != null) {
            lblLimitTime.setClickable(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown on leaving, so the timer thread no longer posts to the handler of a
        // finished screen.
        closeTimer();
    }
}
