/*
 * Walks a user through password recovery in three server round trips: finduser looks up the typed
 * account, sendinfo asks the server to send a reset by email or an SMS code, and sendcode submits
 * that code. Each request goes through post with an action id. onResponseOk stores the lookup
 * fields and routes each result to the next step, mostly by posting messages to handler so view
 * changes run on its thread. For SMS, a Timer ticks once a second to count down before another
 * code can be requested. A finished email send or code check opens SuccessTipAct and closes this
 * screen.
 */
package cn.talnono.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import cn.talnono.util.InputMethodUtils;
import cn.talnono.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RetrievePasswordAct extends BaseAct implements View.OnClickListener {

    /**
     * Action ids passed to post and handed back to onResponseOk, telling which of the three
     * requests a response belongs to.
     */
    private static final int ACTION_FINDUSER = 4;
    private static final int ACTION_SENDINFO = 5;
    private static final int ACTION_SENDCODE = 6;

    private View btnByMsg;

    private EditText txtAccount;
    private TextView lblLimitTime;

    /**
     * Filled from the finduser response; infoid identifies the account in sendinfo and sendcode,
     * and an empty mobile or email hides that recovery option.
     */
    private String infoid;
    private String mobile;
    /**
     * Either "email" or "mobile", set just before sendinfo and read again in onResponseOk to
     * choose what a sendinfo success does.
     */
    private String type;
    private String email;

    private Timer mTimer = null;// 定义一个周期执行的定时器
    private TimerTask mTimerTask = null;// 定义一个定时器任务

    /**
     * Seconds left in the resend countdown; the timer thread decrements it and the resend click
     * puts it back to 60.
     */
    private int count = 60;

    /**
     * Handler message codes; together with SHOW_TOAST they let work on other threads, such as the
     * timer task, change views on the thread that built the handler.
     */
    private static final int FIND_USER_SUCCESS = 0;
    private static final int SEND_INFO_SUCCESS = 1;
    private static final int OPEN_TIMER = 2;
    private static final int CLOSE_TIMER = 3;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIND_USER_SUCCESS:
                    initSendInfoView(String.valueOf(msg.obj));
                    break;
                case SEND_INFO_SUCCESS:
                    startTimer();
                    break;
                case SHOW_TOAST:
                    showToast(String.valueOf(msg.obj));
                    break;
                // Countdown tick: msg.arg1 carries the seconds left, so with count at 60 the first
                // tick shows "(59)"; the label stays disabled until the countdown ends.
                case OPEN_TIMER:
                    lblLimitTime.setEnabled(false);
                    findViewById(R.id.getagain_btn).setBackgroundColor(Color.parseColor("#A7A8AA"));
                    lblLimitTime.setText(String.format(getString(R.string.limit_time), "(" + msg.arg1 + ")"));
                    break;
                // Sent once count has reached 0: restores the label and stops the timer, so no
                // more ticks arrive.
                case CLOSE_TIMER:
                    lblLimitTime.setEnabled(true);
                    findViewById(R.id.getagain_btn).setBackgroundColor(Color.parseColor("#0081ee"));
                    lblLimitTime.setText(String.format(getString(R.string.limit_time), ""));
                    closeTimer();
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
        setContentView(R.layout.activity_retrieve_password);

        // Only the first step is wired here; the other buttons get listeners once their sections
        // are shown.
        findViewById(R.id.btn_next).setOnClickListener(this);

    }

    private void initSendInfoView(String account) {
        // optString gives an empty string for a missing field, so an account with neither contact
        // gets only this toast and no way forward.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(mobile)) {
            showToast("你注册时没有提供邮箱或手机号，无法找回密码");
        } else {
            findViewById(R.id.lyt_send_info).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.retrieve_password_tip)).setText(String.format(
                    getString(R.string.retrieve_password_select_type), account));
            if (!TextUtils.isEmpty(email)) {
                findViewById(R.id.retrieve_password_email).setVisibility(View.VISIBLE);
                findViewById(R.id.retrieve_password_email).setOnClickListener(this);
            }
            if (!TextUtils.isEmpty(mobile)) {
                btnByMsg = findViewById(R.id.retrieve_password_msg);
                btnByMsg.setVisibility(View.VISIBLE);
                findViewById(R.id.retrieve_password_msg).setOnClickListener(this);
            }
        }
    }

    private void initSendCodeView() {
        // Opens the SMS step by revealing the code field and txt_right, which submits the code,
        // and resets the label to an enabled state; no SMS is sent until the label is tapped.
        findViewById(R.id.txt_right).setVisibility(View.VISIBLE);

        findViewById(R.id.lyt_input_auth_code).setVisibility(View.VISIBLE);
        lblLimitTime = (TextView) findViewById(R.id.limit_time);
        lblLimitTime.setEnabled(true);
        findViewById(R.id.getagain_btn).setBackgroundColor(Color.parseColor("#0081ee"));
        lblLimitTime.setText("获取验证码");
        lblLimitTime.setOnClickListener(this);
        findViewById(R.id.txt_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
            case R.id.btn_next:
                // Reads the account fresh on each tap; input that is blank after trimming stops
                // before any request.
                InputMethodUtils.hide(context);
                txtAccount = (EditText) findViewById(R.id.txt_account);
                String account = txtAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("请输入示例网账号");
                } else {
                    finduser(account);
                }
                break;
            // Tapping the countdown label requests the SMS; count is put back to 60 so the next
            // countdown starts full even after an earlier one ran down.
            case R.id.limit_time:
                ((TextView) findViewById(R.id.auth_code_notice)).setText(String.format(
                        getString(R.string.auth_code_notice), mobile));
                type = "mobile";
                sendinfo();
                count = 60;
                break;
            case R.id.retrieve_password_msg:
                initSendCodeView();
                break;
            // The email option sends straight away; a success leaves this screen.
            case R.id.retrieve_password_email:
                type = "email";
                sendinfo();
                break;
            case R.id.txt_right:
                InputMethodUtils.hide(context);
                // Both checks must pass before sendcode; infoid comes from the earlier finduser
                // response.
                EditText txtAuthCode = (EditText) findViewById(R.id.txt_auth_code);
                String authCode = txtAuthCode.getText().toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    showToast("请输入短信验证码");
                } else if (!StringUtil.isMsgAuthCode(authCode)) {
                    showToast("验证码位数不正确");
                } else {
                    sendcode(authCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the typed username; the reply is handled under ACTION_FINDUSER.
     */
    private void finduser(String account) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", account));
        post("http://api2.service.example/Api/finduser.ashx", params, ACTION_FINDUSER);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        switch (actionId) {
            case ACTION_FINDUSER:
                infoid = jsonObject.optString("infoid");
                mobile = jsonObject.optString("mobile");
                email = jsonObject.optString("email");
                // The account passed on is re-read from the field, so it is whatever the field
                // holds when the reply arrives; the view work goes through the handler.
                handler.obtainMessage(FIND_USER_SUCCESS, txtAccount.getText().toString().trim()).sendToTarget();
                break;
            case ACTION_SENDINFO:
                // For email, success ends the flow on SuccessTipAct with the address in the tip;
                // for mobile it only starts the resend countdown, and the user stays to enter the
                // code.
                if ("email".equals(type)) {
                    Intent intent = new Intent(context, SuccessTipAct.class);
                    intent.putExtra("title", getTitle());
                    intent.putExtra("tip", String.format(getString(R.string.retrieve_password_email_success_tip), email));
                    startActivity(intent);
                    finish();
                } else if ("mobile".equals(type)) {
                    handler.obtainMessage(SEND_INFO_SUCCESS).sendToTarget();
                }
                break;
            case ACTION_SENDCODE:
                // The reply's newpassword becomes the tip that SuccessTipAct shows inside its
                // reset-password sentence.
                String newpassword = jsonObject.optString("newpassword");
                Intent intent = new Intent(context, SuccessTipAct.class);
                intent.putExtra("title", getTitle());
                intent.putExtra("tip", newpassword);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends infoid and the current type, so type must be set first, as both click cases do.
     */
    private void sendinfo() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("infoid", infoid));
        params.add(new BasicNameValuePair("type", type));
        post("http://api2.service.example/Api/sendinfo.ashx", params, ACTION_SENDINFO);
    }

    private void sendcode(String authCode) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("infoid", infoid));
        params.add(new BasicNameValuePair("code", authCode));
        post("http://api2.service.example/Api/sendcode.ashx", params, ACTION_SENDCODE);
    }

    private void startTimer() {
        // The null check keeps at most one timer running, so a second success while counting
        // doesn't add another task.
        if (mTimer == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so it only changes count and posts to
                    // handler instead of touching views. Example: count 1 becomes 0 and posts
                    // OPEN_TIMER with 0, and the next run posts CLOSE_TIMER.
                    Message msg = new Message();
                    if (count > 0) {
                        count--;
                        msg.what = OPEN_TIMER;
                        msg.arg1 = count;
                    } else
                        msg.what = CLOSE_TIMER;
                    handler.sendMessage(msg);
                }
            };

            mTimer = new Timer();
            // 第二个参数是控制定时任务什么时候开始执行
            // 第三个参数是要求每次执行run()方法的间隔时间
            mTimer.schedule(mTimerTask, 1000, 1000);
        }
    }

    /**
     * Cancels and drops both objects; a cancelled Timer or TimerTask can't be scheduled again, so
     * startTimer must build new ones, which it does when mTimer is null.
     */
    private void closeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 销毁
     */
    @Override
    public void finish() {
        // Stops the timer thread too, so no ticks arrive after the activity is gone.
        super.finish();
        closeTimer();
    }
}
