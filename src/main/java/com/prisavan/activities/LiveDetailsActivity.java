/*
 * Shows one free live class, looked up by the liveId passed in the intent, and lets the user
 * subscribe to it or open a support chat. requestLiveDetails sends a request through the base
 * class's sendRequest, and the reply comes back into onResponse, keyed by request code. From there
 * fillDetails decides whether to count down to the start, count down to the end while entering the
 * room, or show no countdown at all. The countdown lives in the days/hours/minutes/seconds fields:
 * startCountdown seeds them, and countdownRunnable decrements them once per second on the
 * inherited handler until all are zero. Subscribing sends a second request, and its reply switches
 * the button to the subscribed look; pull-to-refresh repeats the details request.
 */
package com.prisavan.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import util.NetworkUtils;
import util.DateUtils;
import util.LiveEnterAction;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.fragments.LiveDetailsPresentationFragment;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetailsActivity extends BaseActivity implements View.OnClickListener {

    // 日期
    private TextView tvDate;

    // 标题
    private TextView tvTitle;

    // 标题栏
    private TextView tvTitleBar;

    // 预约人数
    private TextView tvSubscribeNumber;

    // 直播图片
    private NetworkImageView coverImage;

    // 天
    private TextView tvDay;

    // 时
    private TextView tvHours;

    // 分
    private TextView tvMinute;

    // 秒
    private TextView tvSecond;

    // 咨询按钮
    private TextView tvConsult;

    // 预约按钮
    private LinearLayout subscribeBtn;

    // 预约文字
    private TextView tvSubscribe;

    // 直播id
    private String liveId;

    // 倒计时的天、时、分、秒
    private long days, hours, minutes, seconds;

    // 刷新组件
    private SwipeRefreshLayout swipeRefresh;

    // 是否已进入直播间
    private boolean liveEntered;

    /** Enters the live room; a screen enters it once, whether from a refresh or the countdown. */
    private void enterLiveOnce() {
        // The flag is set before LiveEnterAction is created and is never cleared, so it lasts for
        // the life of this activity instance; a newly opened screen starts unentered again.
        if (!liveEntered) {
            liveEntered = true;
            new LiveEnterAction(this, liveId);
        }
    }

    /**
     * Only startCountdown schedules this runnable. Each run decrements the fields, redraws them,
     * and then either reposts itself or, at all zeros, enters the room and stops.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            tickCountdown();
            updateCountdownViews(days, hours, minutes, seconds);
            if (seconds == 0 && minutes == 0 && hours == 0 && days == 0) { // 倒计时结束
                enterLiveOnce();
            } else {
                // Reposting is what keeps the countdown alive; once all four fields reach zero
                // nothing is posted again, so the loop ends by itself.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_details);
        // initViews also fires the first details request, so onCreate needs nothing after it.
        initViews();
    }

    private void initViews() {
        tvTitleBar = findViewById(R.id.id_title);
        tvDate = findViewById(R.id.live_details_date);
        tvTitle = findViewById(R.id.live_details_title);
        tvSubscribeNumber = findViewById(R.id.live_details_subscribe_number);
        coverImage = findViewById(R.id.live_details_image);
        tvDay = findViewById(R.id.live_details_day);
        tvHours = findViewById(R.id.live_details_hours);
        tvMinute = findViewById(R.id.live_details_minute);
        tvSecond = findViewById(R.id.live_details_second);
        tvConsult = findViewById(R.id.live_details_consult);
        subscribeBtn = findViewById(R.id.live_details_subscribe_btn);
        tvSubscribe = findViewById(R.id.live_details_subscribe_tv);

        swipeRefresh = findViewById(R.id.swipe_live);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        // A pull only repeats the details request; the reply then reseeds the countdown through
        // fillDetails.
        swipeRefresh.setOnRefreshListener(this::refresh);

        subscribeBtn.setOnClickListener(this);
        tvConsult.setOnClickListener(this);

        // readIntent has to run before requestLiveDetails, because the request sends liveId.
        readIntent();
        requestLiveDetails();
    }


    private void readIntent() {
        if (getIntent() != null) {
            liveId = getIntent().getStringExtra("liveId");
            Log.i("liveDetalisId", liveId);
        }
    }

    private void requestLiveDetails() {
        HashMap<String, String> p = new HashMap<>();
        p.put("liveId", liveId);
        p.put("market", App.market);
        p.put("uid", App.getUser(context).getUid());
        // The code 1578802 is the key onResponse switches on to recognise this reply, so it must
        // match the case label there.
        sendRequest(App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", p, 1578802);
    }

    // 预约
    private void subscribeLive() {
        HashMap<String, String> p = new HashMap<>();
        p.put("uid", App.getUser(context).getUid());
        p.put("sessionid", App.getUser(context).getSessionid());
        p.put("liveId", liveId);
        p.put("mobile", App.getUser(context).getTel());
        // Code 1578803 routes the reply to the branch in onResponse that applies the subscribed
        // look.
        sendRequest(App.baseUrl + "/zypublicclass/subscribeliveclass", "预约直播公开课", p, 1578803);
    }

    @Override
    protected void onResponse(JSONObject response, int requestCode) {
        // The spinner is stopped for every reply, whichever request it answers, before any parsing
        // that could throw.
        swipeRefresh.setRefreshing(false);
        switch (requestCode) {
            case 1578802:
                try {
                    // getJSONObject throws when "data" is missing, which skips the rest of this
                    // case; the other fields use optString, which gives an empty string when a key
                    // is absent.
                    JSONObject data = response.getJSONObject("data");
                    fillDetails(data); // 计算并开始倒计时
                    tvTitleBar.setText(data.optString("title"));
                    tvTitle.setText(data.optString("title"));
                    tvSubscribeNumber.setText(data.optString("subscribeNumber") + "人预约");
                    coverImage.setImageUrl(data.optString("cover"), App.imageLoader);

                    // showLiveTime cuts fixed character ranges from starttime and endtime. If
                    // either string is shorter than 16 characters, the date text is left as is.
                    showLiveTime(data);

                    // 显示直播详情
                    LiveDetailsPresentationFragment fragment = new LiveDetailsPresentationFragment(data.optString("details"));
                    FragmentTransaction liveDetailsFragment = getSupportFragmentManager().beginTransaction();
                    FragmentTransaction trn = liveDetailsFragment.replace(R.id.live_details_fram, fragment);
                    VdsAgent.onFragmentTransactionReplace(liveDetailsFragment, R.id.live_details_fram, fragment, trn);
                    // The detail fragment is put in with replace, so each refresh swaps out the
                    // previous fragment in live_details_fram.
                    trn.commit();

                    // Any value other than "0" counts as subscribed, including the empty string
                    // optString returns when isSubscribe is absent.
                    if ("0".equals(data.optString("isSubscribe"))) { // 未预约
                        tvSubscribe.setText("立即预约");
                        subscribeBtn.setBackground(getDrawable(R.drawable.shape_live_details_subscribe_btn));
                        tvSubscribe.setCompoundDrawables(null, null, null, null);
                    } else {                    // 已预约
                        tvSubscribe.setText("已预约");
                        subscribeBtn.setBackground(getDrawable(R.drawable.shape_live_details_already_subscribe_btn));
                        // The check-mark icon needs explicit bounds, because setCompoundDrawables,
                        // unlike the WithIntrinsicBounds variant, uses the bounds already set on
                        // the drawable.
                        Drawable drawable = getResources().getDrawable(R.mipmap.queding);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvSubscribe.setCompoundDrawables(drawable, null, null, null);
                        tvSubscribe.setCompoundDrawablePadding(8);
                        // With no click listener, tapping the button cannot send another subscribe
                        // request.
                        subscribeBtn.setOnClickListener(null);
                    }

                    Log.i("jb", response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1578803:
                // The reply body is not read; reaching this case is taken as success, and the same
                // subscribed look as in the details branch is applied.
                tvSubscribe.setText("已预约");
                Drawable drawable = getResources().getDrawable(R.mipmap.queding);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvSubscribe.setCompoundDrawables(drawable, null, null, null);
                tvSubscribe.setCompoundDrawablePadding(8);
                subscribeBtn.setOnClickListener(null);
                break;
        }
    }

    /**
     * Picks one of three cases from the server's start and end times: the start is still ahead,
     * the class is in progress, or the class is over. Only the first two produce a nonzero
     * difference in milliseconds for startCountdown.
     */
    private void fillDetails(JSONObject data) {
        String startTime = data.optString("starttime");
        String endTime = data.optString("endtime");

        // Zero doubles as "no countdown". It stays zero when starttime is empty or when both start
        // and end are already past.
        long difference = 0;


        if (TextUtils.isEmpty(startTime)) { // 未知错误
            CustomToast toast = CustomToast.makeText(context, getString(R.string.unknown_error), 0);
            toast.show();
            VdsAgent.showToast(toast);
        } else if (!isTimeBefore(startTime)) { // 未到开播时间
            String now = DateUtils.getCurrentTime();
            difference = DateUtils.getTimeDifference(now, startTime);
        } else {                                            // 已到开播时间
            // The start has passed, and a countdown to endtime is shown only while the end is
            // still ahead.
            if (!isTimeBefore(endTime)) { // 未到播放结束时间
                String now = DateUtils.getCurrentTime();
                difference = DateUtils.getTimeDifference(now, endTime);
                // This enters immediately and does not wait for the countdown. The room is entered
                // only once, so neither a refresh nor the countdown to endtime enters it again.
                enterLiveOnce();
            }
        }

        if (difference != 0) // 只有当截止时间不是当前时间的时候才显示倒计时
            startCountdown(difference);
    }


    // 给定时间早于或等于当前时间时返回true
    private boolean isTimeBefore(String time) {
        // Both strings are parsed with the same pattern, so the comparison is exact to the second.
        // A parse failure on either leaves the result false, which callers read as "still in the
        // future".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean isSell = false;
        try {
            Date d1 = simpleDateFormat.parse(DateUtils.getCurrentTime());
            Date d2 = simpleDateFormat.parse(time);

            if (d2.getTime() < d1.getTime()) {
                isSell = true;
            } else if (d2.getTime() == d1.getTime())
                isSell = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isSell;
    }

    // 开始倒计时
    private void startCountdown(long difference) {
        // Splits the milliseconds into whole days, hours, minutes and seconds and drops the
        // sub-second part. For 90061000 ms: days = 1, hours = (90061 - 86400) / 3600 = 1, minutes
        // = (90061 - 86400 - 3600) / 60 = 1, seconds = 61 - 60 = 1, shown as 01 01 01 01.
        days = difference / (1000 * 60 * 60 * 24);
        hours = (difference / 1000 - days * 60 * 60 * 24) / 3600;
        minutes = (difference / 1000 - days * 60 * 60 * 24 - hours * 3600) / 60;
        seconds = (difference / 1000 - days * 60 * 60 * 24 - hours * 60 * 60) - minutes * 60;

        updateCountdownViews(days, hours, minutes, seconds);
        // Removing any pending run first stops a refresh from leaving two runnables ticking, which
        // would decrement the fields twice per second.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    // 更新倒计时UI
    private void updateCountdownViews(long days, long hours, long minutes, long seconds) {
        tvDay.setText(padTime(days));
        tvHours.setText(padTime(hours));
        tvMinute.setText(padTime(minutes));
        tvSecond.setText(padTime(seconds));
    }

    // 格式化倒计时
    private String padTime(long d) {
        String time;
        // Only values below 10 get a leading zero, so 7 shows as 07 while a day count such as 123
        // keeps all its digits.
        if (d >= 10) {
            time = d + "";
        } else {
            time = "0" + d;
        }
        return time;
    }

    // 倒计时跳动
    private void tickCountdown() {
        // Borrows like a clock: one tick from 1 day 00:00:00 gives 0 days 23:59:59. When days
        // would drop below zero, all fields are clamped to zero, which is the state the runnable
        // treats as finished.
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 23;
                    days--;
                    if (days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                    }
                }
            }
        }
    }

    // 显示直播时间
    private void showLiveTime(JSONObject data) {
        // Reads the start's date from characters 0 to 10 and the HH:mm clock parts from characters
        // 11 to 16, giving a line of the start's month and day followed by the start and end
        // times.
        String startTime = data.optString("starttime");
        String endTime = data.optString("endtime");
        if (startTime.length() < 16 || endTime.length() < 16) {
            return;
        }
        String startDate = startTime.substring(0, 10);
        String sTime = startTime.substring(11, 16);
        String eTime = endTime.substring(11, 16);
        String dateText = null;
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = sdf.parse(startDate);
            // After reformatting with the 年月日 pattern, substring(5) drops the four-digit year and
            // 年, leaving only the month and day.
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
            dateText = sdf.format(d);
            dateText = dateText.substring(5);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvDate.setText(" 直播时间: " + dateText + " " + sTime + "—" + eTime);
    }

    /**
     * Public entry used by the swipe listener; it only repeats the details request.
     */
    public void refresh() {
        requestLiveDetails();
    }

    @Override
    protected void onRequestFinished(int requestCode) {
        // Both end callbacks stop the refresh spinner, so it stops whichever of them the base
        // class reports.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onRequestError(int requestCode) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO analytics SDK before the normal handling.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.live_details_consult:
                openConsult();
                break;
            case R.id.live_details_subscribe_btn:
                subscribeLive(); // 预约直播公开课
                break;
        }
    }

    private void openConsult() {
        // Without a network the chat is not opened; the loading indicator is hidden and an error
        // message is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            hideLoading();
            showMessageRes(R.string.network_error);
            return;
        }
        // The same uid serves as the Udesk sdk_token and as the customer id passed to entryChat,
        // so both identify the same user.
        String userId = App.getUser(context).getUid(); // 注意这个ID必须是用户的唯一标识
        Map<String, String> info = new HashMap<>();
        info.put("sdk_token", userId);
        info.put("nick_name", App.getUser(context).getNickname());
        info.put("cellphone", App.getUser(context).getUsername());
        info.put("description", "用户");
        UdeskConfig.Builder build = new UdeskConfig.Builder();
        build.setdefaultUserInfo(info);
        UdeskSDKManager.getInstance().entryChat(context, build.build(), userId);
    }
}
