/*
 * Shows a course's live lessons, a countdown or live-now banner for the next lesson, a teacher tab
 * and a consult button. onCreate reads the launch extras, binds the views, then loadLessons sends
 * a list request tagged 4872. onRequestSuccess parses the teacher, cover and lessons and posts
 * messages 100 and 4872, whose handleMessage cases fill LessonAdapter, pick the visible panel and
 * call refreshLiveStatus. That picks the first live or upcoming lesson as selectedVip, which the
 * live button enters, and may start a one-second countdown driven by the remaining* fields that
 * startCountdown, tickCountdown and countdownRunnable share.
 */
package com.prisavan.activities;

import adapter.LessonAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import util.DateUtils;
import util.DensityUtil2;
import util.LiveEnterAction;
import util.LoginChecker;
import util.NetworkUtils;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.LiveList;
import com.prisavan.view.CircleNetworkImage;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Panel codes passed to showState; they pick which of the lesson list, empty view and teacher
     * scroll is visible.
     */
    private static final int STATE_EMPTY = 100;
    private static final int STATE_LESSON = 101;
    private static final int STATE_TEACHER = 102;
    private LinearLayout countdownLayout, onLivingLayout, lessonLayout, emptyLayout;
    private TextView countdownDay, countdownHour, countdownMinute,
            countdownSecond, tipsText;
    private NetworkImageView liveImage;
    private Button liveButton;
    private View liveRelativeLayout;
    /**
     * Countdown parts shared by startCountdown, tickCountdown and countdownRunnable; they are
     * stepped in place each second rather than recomputed from a clock.
     */
    private long remainingDays, remainingHours, remainingMinutes, remainingSeconds;
    private TabLayout tabLayout;
    private ScrollView teacherScroll;
    private String liveId, categoryId, courseId, liveState, coverUrl;
    private LessonAdapter adapter;
    private ListView lessonListView;
    private boolean isLiving = false;
    private int pageSize = 10;
    private int pageIndex = 1;
    private int pageCount = 0;
    /**
     * Lessons from the last list response, handed to the adapter in handleMessage; tab 0 shows the
     * list only when this is non-empty.
     */
    private List<LiveList.Vip_list> vipList = new ArrayList<>();
    /**
     * Lesson that the live button enters; refreshLiveStatus sets it to the first live or upcoming
     * lesson.
     */
    private LiveList.Vip_list selectedVip = null;
    /**
     * Parsed from the 4872 response and possibly completed from the first lesson; showState and
     * handleMessage read it.
     */
    private LiveList.Teacher teacher;

    @Override
    protected void onIntEvent(int what) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_home);
        // Extras are read before the request is built, because loadLessons puts categoryId,
        // courseId, liveState, liveId and termId into its parameters.
        readIntent(getIntent());
        initViews();
        loadLessons();
    }

    public void initViews() {
        findViewById(R.id.act_live_consult).setOnClickListener(this);
        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        countdownDay = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        countdownHour = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        countdownMinute = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        countdownSecond = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);
        onLivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);
        liveImage = (NetworkImageView) findViewById(R.id.live_image);
        liveRelativeLayout = findViewById(R.id.live_relativelayout);
        liveButton = (Button) findViewById(R.id.live_imageview);
        liveButton.setOnClickListener(this);

        lessonLayout = (LinearLayout) findViewById(R.id.act_live_home_live_lesson_display_fromfindfragment);
        emptyLayout = (LinearLayout) findViewById(R.id.act_live_home_none_fromfindfragment);
        teacherScroll = (ScrollView) findViewById(R.id.act_live_home_teacher_display);
        tabLayout = (TabLayout) findViewById(R.id.act_live_home_tablayout);
        tipsText = (TextView) findViewById(R.id.tips_text);

        // Tab 0 is the lesson list and any other tab is the teacher panel; the shared empty view's
        // text is changed to match the tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    // An empty list shows the empty view instead of a blank list.
                    if (vipList.size() > 0) showState(STATE_LESSON);
                    else showState(STATE_EMPTY);
                    tipsText.setText("暂无直播课程");
                } else {
                    showState(STATE_TEACHER);
                    tipsText.setText("暂无老师简介");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The cast expects the TabLayout's first child to be the LinearLayout that holds the tabs,
        // so the divider drawable is drawn between tabs with 10dp of padding, converted to pixels.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        linearLayout.setDividerPadding(DensityUtil2.dip2px(LiveHomeActivity.this, 10));


        countdownLayout = (LinearLayout) findViewById(R.id.live_countdown_layout);
        countdownDay = (TextView) findViewById(R.id.tvlive_cutdowntimeday);
        countdownHour = (TextView) findViewById(R.id.tvlive_cutdowntimehour);
        countdownMinute = (TextView) findViewById(R.id.tvlive_cutdowntimeminute);
        countdownSecond = (TextView) findViewById(R.id.tvlive_cutdowntimesecond);
        onLivingLayout = (LinearLayout) findViewById(R.id.live_onliving_layout);
        liveButton = (Button) findViewById(R.id.live_imageview);

        // The list is replaced with a fresh one here; the adapter only receives it later, through
        // setData in handleMessage.
        vipList = new ArrayList<>();
        adapter = new LessonAdapter(context);
        lessonListView = (ListView) findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment);
        lessonListView.setAdapter(adapter);
        // Taps on rows go to LessonClickListener, which fills the teacher panel and then enters
        // that lesson.
        lessonListView.setOnItemClickListener(new LessonClickListener());
    }

    /**
     * Unknown codes match no case and leave visibility as it was.
     */
    private void showState(int what) {
        switch (what) {
            case STATE_EMPTY:
                lessonLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                teacherScroll.setVisibility(View.GONE);
                break;
            case STATE_LESSON:
                lessonLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                teacherScroll.setVisibility(View.GONE);
                break;
            case STATE_TEACHER:
                lessonLayout.setVisibility(View.GONE);
                // Needs teacher to be set, which only happens after a successful 4872 response.
                // Before then teacher is null and the empty layout is shown.
                if (teacher == null
                        || TextUtils.isEmpty(teacher.getIcon())
                        && TextUtils.isEmpty(teacher.getJieshao())
                        && TextUtils.isEmpty(teacher.getTruename())) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    teacherScroll.setVisibility(View.GONE);
                } else {
                    teacherScroll.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Each null argument leaves its view as it was, so a partly filled teacher keeps earlier
     * values for the missing fields.
     */
    private void showTeacher(String url, String name, String content) {
        if (url != null) {
            CircleNetworkImage icon = ((CircleNetworkImage) findViewById(R.id.act_live_home_teacher_icon));
            icon.setImageUrl(url, App.imageLoader);
        }
        if (name != null) {
            ((TextView) findViewById(R.id.act_live_home_teacher_name))
                    .setText(name);
        }
        if (content != null) {
            ((TextView) findViewById(R.id.act_live_home_teacher_introduce))
                    .setText(content.replaceAll("。", "。\n"));
        }
    }

    /**
     * Row taps first show that row's teacher in the teacher panel and then enter the live room for
     * that row, using its channel number, type, course id and course name.
     */
    private class LessonClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            showTeacher(adapter.getLesson(position).getTeachericon(),
                    adapter.getLesson(position).getTeacher(),
                    adapter.getLesson(position).getTeacherdetail());
            LiveEnterAction liveEnterAction = new LiveEnterAction((BaseActivity) context, adapter.getLesson(position).getChannelNumber(), adapter.getLesson(position).getType(),
                    adapter.getLesson(position).getCourseId(), adapter.getLesson(position).getCourseName());
            liveEnterAction.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_live_consult:
                // Consulting needs the network; offline, the loading view is dismissed and a
                // network-error toast is shown instead of opening chat.
                if (NetworkUtils.isAvailable(context)) {
                    // The user id serves as the chat SDK token and is also passed to entryChat,
                    // with the nickname and username sent as default visitor info.
                    String sdkToken = App.getUser(context).getUid();//用户id和sdk_token绑定
                    Map<String, String> info = new HashMap<>();
                    info.put("sdk_token", sdkToken);
                    info.put("nick_name", App.getUser(context).getNickname());
                    info.put("cellphone", App.getUser(context).getUsername());
                    info.put("description", "用户");

                    UdeskConfig.Builder builder = new UdeskConfig.Builder();

                    // 设置默认的客户信息，以便访客咨询时直接使用
                    builder.setdefaultUserInfo(info);
                    // 开启会话
                    UdeskSDKManager.getInstance().entryChat(context, builder.build(), sdkToken);
                } else {
                    dismissLoading();
                    showToast(R.string.network_error);
                }
                break;
            case R.id.live_imageview:
                // Enters the lesson chosen by refreshLiveStatus, with the same arguments as a row
                // tap.
                LiveEnterAction liveEnterAction = new LiveEnterAction((BaseActivity) context, selectedVip.getChannelNumber(), selectedVip.getType(),
                        selectedVip.getCourseId(), selectedVip.getCourseName());
                liveEnterAction.start();
                break;
        }

    }

    /**
     * Missing extras leave these fields null; isVideoLearning defaults to false.
     */
    private void readIntent(Intent intent) {
        liveId = intent.getStringExtra("liveid");
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
        liveState = intent.getStringExtra("liveState");
        coverUrl = intent.getStringExtra("cover");
        termId = intent.getStringExtra("termid");
        isVideoLearning = intent.getBooleanExtra("isVideoLearning", false);

        // hasTermId is true only for a non-null, non-empty termId, and it decides in loadLessons
        // whether liveState is used.
        if (termId == null || termId.isEmpty()) {
            hasTermId = false;
        } else {
            hasTermId = true;
        }
    }

    /**
     * 找到第一节直播中或待开始的课程，刷新直播状态
     */
    private void refreshLiveStatus() throws ParseException {
        // 判断是否正在直播
        int index = -1;
        // Scans in adapter order and stops at the first lesson that is either live or pending or
        // starting soon, so an earlier upcoming lesson wins over a later live one.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("直播中".equals(adapter.getLesson(i).getState())) {
                isLiving = true;
                index = i;
                break;
            } else if ("待开始".equals(adapter.getLesson(i).getState())
                    || "即将开始".equals(adapter.getLesson(i).getState())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // A live lesson shows the on-living banner with no countdown.
            if (isLiving) {
                selectedVip = adapter.getLesson(index);
                onLivingLayout.setVisibility(View.VISIBLE);
                countdownLayout.setVisibility(View.GONE);
            } else {
                LiveList.Vip_list vip_list = adapter.getLesson(index);
                // The gap from now to the lesson's start time feeds startCountdown, which reads it
                // as milliseconds.
                long remainTime = DateUtils.getTimeDiff(DateUtils.getCurrentTime(), vip_list.getStartTime());
                startCountdown(remainTime);
                selectedVip = adapter.getLesson(index);
                countdownLayout.setVisibility(View.VISIBLE);
                liveRelativeLayout.setVisibility(View.VISIBLE);
                onLivingLayout.setVisibility(View.GONE);
            }
        } else {
            // No live or upcoming lesson hides the countdown, live banner and cover area.
            countdownLayout.setVisibility(View.GONE);
            onLivingLayout.setVisibility(View.GONE);
            liveRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds. Example: 90061000 ms gives
     * 1 day, then (90061 - 86400) / 3600 = 1 hour, then 61 / 60 = 1 minute, then 1 second, shown
     * as 1 01:01:01.
     */
    private void startCountdown(long cutDownTime) {
        remainingDays = cutDownTime / (1000 * 60 * 60 * 24);
        remainingHours = (cutDownTime / 1000 - remainingDays * 60 * 60 * 24)
                / (60 * 60);
        remainingMinutes = (cutDownTime / 1000 - remainingDays * 60 * 60 * 24 - remainingHours
                * 60 * 60)
                / 60;
        remainingSeconds = cutDownTime / 1000 - remainingDays * 60 * 60 * 24
                - remainingHours * 60 * 60 - remainingMinutes * 60;
        // The tick is posted before the first redraw so that, when the time is already up,
        // updateCountdown's removeCallbacks cancels that tick; a negative gap such as -5000 ms
        // gives -5 seconds and a sum below zero.
        handler.postDelayed(countdownRunnable, 1000);
        updateCountdown(remainingDays, remainingHours, remainingMinutes,
                remainingSeconds);
    }

    private void updateCountdown(long remainingDays2, long remainingHours2,
                                 long remainingMinutes2, long remainingSeconds2) {
        // The four parts are summed, so zero or a negative total ends the countdown, hides it and
        // the cover area, shows the live banner and redraws the list.
        if (remainingDays2 + remainingHours2 + remainingMinutes2
                + remainingSeconds2 <= 0) {
            handler.removeCallbacks(countdownRunnable);
            countdownLayout.setVisibility(View.GONE);
            liveRelativeLayout.setVisibility(View.GONE);
            onLivingLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // Days are shown as they are; the other parts are padded to two digits.
            countdownDay.setText(String.valueOf(remainingDays2));
            countdownHour.setText(twoDigits(remainingHours2));
            countdownMinute.setText(twoDigits(remainingMinutes2));
            countdownSecond.setText(twoDigits(remainingSeconds2));
        }
    }

    /**
     * Pads single digits with a zero, so 7 becomes "07" and 12 stays "12".
     */
    private String twoDigits(long n) {
        return n >= 10 ? "" + n : "0" + n;
    }

    /**
     * Each run first steps the fields down one second and then redraws them. The re-post before
     * the redraw keeps it going until updateCountdown removes it.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            tickCountdown();
            handler.postDelayed(this, 1000);
            updateCountdown(remainingDays, remainingHours, remainingMinutes,
                    remainingSeconds);
        }
    };
    private String termId;
    private boolean hasTermId = false;
    private boolean isVideoLearning = false;

    /**
     * Borrows down the units like a clock: from 1 day 00:00:00 one tick gives 0 days 23:59:59. If
     * days would go negative, every part is set to 0, which ends the countdown on the next redraw.
     */
    private void tickCountdown() {
        remainingSeconds -= 1;

        if (remainingSeconds < 0) {
            remainingMinutes -= 1;
            remainingSeconds = 59;

            if (remainingMinutes < 0) {
                remainingMinutes = 59;
                remainingHours -= 1;

                if (remainingHours < 0) {
                    remainingHours = 23;
                    remainingDays -= 1;

                    if (remainingDays < 0) {
                        remainingDays = remainingHours = remainingMinutes = remainingSeconds = 0;
                    }
                }
            }
        }
    }

    /**
     * 获取直播正式课列表
     */
    public void loadLessons() {
        // Builds the list request from the user session and the launch extras, then sends it
        // tagged 4872 so the result comes back through onRequestSuccess.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        // An empty extra falls back to the exam chosen for the home. A missing extra (null) is not
        // equal to "", so null is sent as is.
        params.put("categoryid", TextUtils.equals(categoryId, "") ? String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()) : categoryId);
        // As with categoryid, only an empty extra falls back to the current course's id.
        params.put("courseid", TextUtils.equals(courseId, "") ? App.getInstance().currentCourse.getId() : courseId);
        // State is "4" for video learning; otherwise, with a term id, the passed liveState is used
        // or "1" when that is empty; without one it is "1".
        if (isVideoLearning) {
            params.put("State", "4");
        } else if (hasTermId) {
            params.put("State", (liveState == null || "".equals(liveState)) ? String
                    .valueOf(1) : liveState);
        } else {
            params.put("State", "1");
        }

        if (!TextUtils.isEmpty(liveId)) {
            params.put("liveid", liveId);
        }
        if (!TextUtils.isEmpty(termId)) {
            params.put("termId", termId);
        }
        // A page index of 0 is sent as 1, so the first page is always requested with index 1 or
        // more.
        if (pageIndex == 0) {
            pageIndex = 1;
        }
        params.put("pageindex", String.valueOf(pageIndex));
        // The page size sent is a fixed 1000 rather than the pageSize field.
        params.put("pagesize", String.valueOf(1000));
        sendRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, 4872, true,
                true);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRequestSuccess(JSONObject json, int what) {
        // Responses with a non-zero errcode are ignored here, leaving the list and panels as they
        // were.
        super.onRequestSuccess(json, what);
        switch (what) {
            case 4872:
                if (json.optInt("errcode") == 0) {
                    teacher = new Gson().fromJson(json.optString("teacher"), LiveList.Teacher.class);
                    // Any running countdown is stopped before new data arrives; refreshLiveStatus
                    // may start a new one.
                    handler.removeCallbacks(countdownRunnable);
                    // optString returns "" for a missing key, so the cover from the extras is kept
                    // unless the response has a non-empty one.
                    if (!"".equals(json.optString("cover"))) {
                        coverUrl = json.optString("cover");
                    }
                    handler.obtainMessage(100).sendToTarget();

                    pageCount = json.optInt("pageCount");
                    JSONArray jsonArr = json.optJSONArray("vip_list");
                    if (jsonArr != null && jsonArr.length() > 0) {
                        int count = jsonArr.length();
                        // 如果是刷新
                        if (1 == pageIndex) {
                            vipList.clear();
                        }
                        vipList.addAll((List<LiveList.Vip_list>) new Gson().fromJson(json.optString("vip_list"), new TypeToken<List<LiveList.Vip_list>>() {
                        }.getType()));
                        // If any one of the teacher's three fields is empty, all three are taken
                        // from the first lesson, so the panel shows one teacher's data together.
                        if (TextUtils.isEmpty(teacher.getJieshao())
                                || TextUtils.isEmpty(teacher.getTruename())
                                || TextUtils.isEmpty(teacher.getIcon())) {
                            teacher.setIcon(vipList.get(0)
                                    .getTeachericon());
                            teacher.setJieshao(vipList.get(0)
                                    .getTeacherdetail());
                            teacher.setTruename(vipList.get(0)
                                    .getTeacher());
                        }
                    } else {
                        // An empty or missing lesson array clears the list, so the empty view is
                        // shown.
                        vipList.clear();
                    }
                    // Message 4872 is posted after message 100, so the cover reaches the adapter
                    // before the lessons do.
                    handler.obtainMessage(4872).sendToTarget();

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {

        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                // Cover is applied only when non-empty, to both the header image and the adapter.
                if (!"".equals(coverUrl) && !TextUtils.isEmpty(coverUrl)) {
                    liveImage.setImageUrl(coverUrl, App.imageLoader);
                    adapter.setCover(coverUrl);
                }
                break;
            case 4872:
                // Lessons go to the adapter before refreshLiveStatus, since that method scans the
                // adapter and not vipList.
                if (vipList.size() > 0) {
                    adapter.setData(vipList);
                    showState(STATE_LESSON);
                    try {
                        refreshLiveStatus();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    showState(STATE_EMPTY);
                }
                // The teacher panel is filled whether or not any lessons came back.
                showTeacher(teacher.getIcon(),
                        teacher.getTruename(),
                        teacher.getJieshao());
                break;
        }
    }

    /**
     * Asks LoginChecker to set a dark status-bar font; when that returns false, it sets the
     * status-bar colour from the given int instead.
     */
    public void checkLoginState() {
        if (!LoginChecker.setStatusBarDarkFont(LiveHomeActivity.this, true)) {
            LoginChecker.setStatusBarColor(LiveHomeActivity.this, 1426063360);
            return;
        }
    }
}
