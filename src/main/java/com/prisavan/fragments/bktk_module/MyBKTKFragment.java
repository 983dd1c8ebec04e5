/*
 * Builds a user-center screen that shows the signed-in user's profile or a login prompt, opens
 * account screens on tap, and shows order and unread-notice badges. onCreateView resolves
 * categoryId and stores it in prefs, then initViews binds the views, wires the listeners,
 * refreshes the profile and fetches the course list, and onResume repeats initViews.
 * onActivityCreated and onActivityResult send the order and notice requests, whose action ids 1
 * and 1537 are what onRequestSuccess and onRequestFailed switch on. The counts are kept in two
 * fields and posted to handler, and handleMessage redraws the matching badge and the main tab's
 * red dot.
 */
package com.prisavan.fragments.bktk_module;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DisplayUtils;
import util.HttpRequestHelper;
import util.LogUtil;
import util.LoginGuard;
import util.NetworkUtils;
import util.PrefsHelper;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BKTKVipActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.PromotionCenterActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.activities.module2.LearningReportBKQuetionActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.view.CircleNetworkImage;

import j.ResourceCompat;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBKTKFragment extends BaseFragmentNew {


    /**
     * Written by onRequestSuccess for action 1537 and read by handleMessage and refreshBadges; it
     * stays 0 until that response arrives.
     */
    private int unreadNoticeCount;
    /**
     * The "total" from the order-list response; like unreadNoticeCount it starts at 0, so the red
     * dot sums whatever has arrived so far.
     */
    private int orderTotal;
    private MainActivity activity;
    private View rootView;
    private LinearLayout vipMoreLayout ;
    private ImageView setupIcon;
    private TextView myCourseText;
    private TextView studyReportText;
    private TextView wrongQuestionText;
    private TextView collectExercisesText;
    private RelativeLayout recommendLayout ;
    private RelativeLayout orderManagementLayout ;
    private RelativeLayout notificationLayout ;
    private RelativeLayout purseLayout ;
    private RelativeLayout couponLayout ;
    private RelativeLayout infoLayout ;
    private TextView nicknameText ;
    private CircleNetworkImage headPortrait ;
    private RelativeLayout loginRegisterLayout ;
    private TextView orderUnpaidNumText ;
    private TextView noticeUnreadNumText ;

    /**
     * Shared by every click listener and overwritten on each tap, so it only ever holds the last
     * intent built.
     */
    private Intent currentIntent;
    /**
     * Stays "" unless onCreateView finds a category; it is sent as the examId extra and as the
     * masterId notice parameter.
     */
    private String categoryId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into rootView, which onResume passes back to initViews to rebind
        // the same views.
        rootView = inflater.inflate(R.layout.fragment_my_center_bktk, null, false);
        initViews(rootView);

        activity = (MainActivity) getActivity();
        // The category chosen in App takes priority over MainActivity.homeSelectCourse. If neither
        // is set, categoryId stays "" and that empty value is still written to prefs and sent as
        // examId and masterId.
        if (App.getInstance().currentCategory != null){
            categoryId = String.valueOf(App.getInstance().currentCategory.getCategoryId());
        }else if (activity != null ){
            if (MainActivity.homeSelectCourse != null){
                categoryId = String.valueOf(MainActivity.homeSelectCourse.getCategoryId());
            }
        }
        // The resolved id is saved under the key "categoryId" before the view is returned.
        PrefsHelper.PrefsEditor editor = new PrefsHelper(context, null, 0).edit();
        editor.putString("categoryId", categoryId);
        editor.apply();
        return rootView;
    }

    /**
     * A non-null session id counts as signed in. Guest mode only changes the name and the default
     * picture, so the two layouts keep whatever visibility they had.
     */
    private void updateUserInfo() {
        if (!App.isTryLogin) {
            if (App.getUser(context).getSessionid() != null) {
                nicknameText.setText(App.getUser(context).getUsername());
                // This overwrites the username set just above, so the nickname is what stays on
                // screen.
                nicknameText.setText(App.getUser(context).getNickname());
                infoLayout.setVisibility(View.VISIBLE);
                loginRegisterLayout.setVisibility(View.GONE);
                // The avatar is loaded from the user's icon URL through the shared
                // App.imageLoader.
                headPortrait.setImageUrl(App.getUser(context).getIcon(), App.imageLoader);

            } else {
                infoLayout.setVisibility(View.GONE);
                loginRegisterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            nicknameText.setText("游客");
            headPortrait.setDefaultImageResId(R.mipmap.default_icon);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order and notice counts are requested only here and in onActivityResult, not on
        // every resume like the course list.
        super.onActivityCreated(savedInstanceState);

        requestOrderList();
        requestUnreadNotices();
    }

    /**
     * This runs from both onCreateView and onResume, so each resume rebinds the views, sets every
     * listener again, refreshes the profile and fetches the course list again.
     */
    private void initViews(View view) {
        vipMoreLayout = view.findViewById(R.id.vip_more);
        setupIcon = view.findViewById(R.id.setup_iv);
        myCourseText = view.findViewById(R.id.my_course_tv_bktk);
        studyReportText = view.findViewById(R.id.study_report);
        wrongQuestionText = view.findViewById(R.id.wrong_question_steady);
        collectExercisesText = view.findViewById(R.id.collect_exercises);
        recommendLayout = view.findViewById(R.id.recommend_now);
        orderManagementLayout = view.findViewById(R.id.order_management_rl);
        notificationLayout = view.findViewById(R.id.notification_rl);
        purseLayout = view.findViewById(R.id.my_purse_rl);
        couponLayout = view.findViewById(R.id.coupon_rl);
        infoLayout = view.findViewById(R.id.info_rl_bktk);
        nicknameText = view.findViewById(R.id.nickname_tv_bktk);
        headPortrait = view.findViewById(R.id.head_portrait_cnwi);
        loginRegisterLayout = view.findViewById(R.id.login_or_regist_rl);
        orderUnpaidNumText = view.findViewById(R.id.order_notbuy_num);
        noticeUnreadNumText = view.findViewById(R.id.notice_notbuy_num);
        // Whether the recommend entry is hidden depends only on DisplayUtils.shouldHide(0); the
        // listener below is still attached.
        if (DisplayUtils.shouldHide(0)) {
            recommendLayout.setVisibility(View.GONE);
        }

        // Listeners are set before updateUserInfo, and the profile is drawn before the course
        // request leaves, so the VIP entry's visibility changes only when that response comes
        // back.
        setClickListeners();
        updateUserInfo();
        requestCourseList();
    }

    /**
     * Each listener checks in the same order: guest mode goes to LoginGuard.requireLogin, offline
     * mode with no network shows a toast, and anything else starts the target activity.
     */
    private void setClickListeners() {
        vipMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), BKTKVipActivity.class);
                        // The VIP screen and the course screen both get categoryId as "examId".
                        currentIntent.putExtra("examId", categoryId);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        setupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), SetUpActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        myCourseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), MyCourseActivityNew.class);
                        currentIntent.putExtra("examId", categoryId);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        studyReportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), LearningReportBKQuetionActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        wrongQuestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        // Unlike the other entries, this one has no offline check. It opens the same activity as
        // the wrong-question entry, with isWrong set to false.
        collectExercisesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    currentIntent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    currentIntent.putExtra("isWrong", false);
                    startActivity(currentIntent);
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), PromotionCenterActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        orderManagementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), MyOrderActivity.class);
                        // Request code 3 brings control back to onActivityResult, which reloads
                        // the order count.
                        startActivityForResult(currentIntent, 3);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), NoticeActivity.class);
                        // Request code 1281 makes onActivityResult reload the unread-notice count
                        // when the notice screen returns.
                        startActivityForResult(currentIntent, 1281);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        purseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), MyWalletActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), MyCouponActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        // The info block, the nickname and the avatar all open the same profile-editing screen.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), ModifyMyDataActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        nicknameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), ModifyMyDataActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }
            }
        });
        headPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.isTryLogin) {
                    if (App.isOfflineMode && !NetworkUtils.isNetworkAvailable(context)) {
                        showToast("离线模式暂不支持");
                    } else {
                        currentIntent = new Intent(getActivity(), ModifyMyDataActivity.class);
                        startActivity(currentIntent);
                    }
                } else {
                    LoginGuard.requireLogin(context);
                }

            }
        });
    }

    /**
     * This is public so it can be called from outside. It sends the uid, the session id and
     * categoryId as masterId, and its reply comes back under action id 1537.
     */
    public void requestUnreadNotices() {
        HashMap<String,String>params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("masterId", categoryId);

        sendRequest(App.baseUrl + "/notice/getUnreadNum", "【通知】通知获取未读数量", params, 1537);
    }
    /**
     * It asks for the order list with categoryid "1183" and state "0". onRequestSuccess reads only
     * the "total" field for action id 1.
     */
    private void requestOrderList() {
        HashMap<String,String>params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("market", App.market);
        params.put("categoryid",  "1183");
        params.put("state", "0");

        sendRequest(App.baseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    private void requestCourseList() { //获取考试下课程列表

        HashMap<String,String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("examId", "1183");
        params.put("uid", App.getUser(context).getUid());
        // This call goes through HttpRequestHelper rather than sendRequest, so its reply bypasses
        // onRequestSuccess and arrives at handleCourseList, or at onVolleyError on a network
        // failure. The host activity's class name is passed as the tag.
        HttpRequestHelper.request(context, context.getClass().getSimpleName(), App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, response -> handleCourseList(response), error -> onVolleyError(error));

    }

    private void handleCourseList(String response){
        try {
            JSONObject object = new JSONObject(response);
            // optInt returns 0 when "errcode" is absent, so a reply without that field is handled
            // as a success.
            int errcode = object.optInt("errcode");
            if (errcode == 0 ) {
                JSONArray array = object.optJSONArray("courseList");
                // Only the entry whose id matches App's current course changes anything. If no
                // entry matches, or the match has no "isMember" key, the globals and the VIP entry
                // keep their earlier state.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object2 = array.getJSONObject(i);
                        String id = object2.optString("id");

                        //判断课程会员权益 全局参数赋值
                        if (id.equals(App.getInstance().currentCourse.getId())) {
                            if (object2.has("isMember")) {
                                // Example: with courseList [{"id":"12","isMember":"1"}] and
                                // current course "12", isVipMember becomes true, vipCourseId
                                // becomes "12" and the VIP entry is shown. Any other isMember
                                // value clears both globals and hides it.
                                if (object2.optString("isMember").equals("1")) {//会员
                                    App.isVipMember = true;
                                    App.vipCourseId = id;
                                    vipMoreLayout.setVisibility(View.VISIBLE);
                                } else {//非会员
                                    App.isVipMember = false;
                                    App.vipCourseId = "";
                                    vipMoreLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }


            }
        } catch (JSONException e) {
            // Malformed JSON, or a courseList item that is not an object, is only printed, and the
            // membership state is left unchanged.
            e.printStackTrace();
        }
    }

    private void onVolleyError(VolleyError error){ //vip权益异常处理
        // Every Volley failure is handed to the shared BaseActivity handler; the error itself is
        // not inspected.
        BaseActivity.handleRequestError(context);
    }

    @Override
    public void onResume() {

        super.onResume();
        // The hidden state of the recommend entry is also reapplied here, since initViews runs
        // again.
        initViews(rootView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and so is resultCode: the count is reloaded
        // however the screen was left.
        switch (requestCode) {
            case 3:
                requestOrderList();
                break;
            case 1281:
                requestUnreadNotices();
                break;
        }
    }

    @Override
    protected void onRequestFailed(int acitonId, int errcode, String errmsg) {
        switch (acitonId){
            case 1537:
                // For the notice count, only errcode 40002 shows a toast and writes a log line.
                // Other errcodes for 1537 are dropped silently, while every other action id falls
                // through to the base handling.
                if (errcode == 40002) {
                    showToast(R.string.unknown_error);
                    LogUtil.e(tag, "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errcode + " errmsg:" + errmsg);
                }
                break;
            default:
                super.onRequestFailed(acitonId,errcode,errmsg);
                break;
        }
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int acitonId) throws Exception {
        // The base class handles the reply first. getInt throws if "total" or "unRead" is missing,
        // and the exception leaves this method before a message is posted.
        super.onRequestSuccess(response, acitonId);
        switch (acitonId) {
            case 1://订单
                orderTotal = response.getInt("total");
                // The message what-value reuses the action id, so handleMessage switches on the
                // same 1 and 1537.
                handler.sendEmptyMessage(1);
                break;
            case 1537:
                unreadNoticeCount = response.getInt("unRead");
                handler.sendEmptyMessage(1537);
                break;
            default:
                break;
        }
    }
    @Override
    protected void handleMessage(Message msg) {
        // The red dot is recomputed before either badge is drawn, using the latest value of both
        // counts, even though only one of them changed.
        refreshBadges();
        switch (msg.what) {
            case 1:
                setBadgeCount(orderUnpaidNumText, orderTotal);
                break;
            case 1537:
                setBadgeCount(noticeUnreadNumText, unreadNoticeCount);
                break;
            default:
                break;
        }
    }

    /**
     * 设置某个图标气泡的显示，如订单、通知等
     *
     * @param textView 图标上的气泡使用的是TextView，传进来控制隐藏或显示的控件
     * @param total    控制气泡显示的数量
     */
    public void setBadgeCount(TextView textView, int total) {
        // Example: 150 shows "99+" on notice_red_background, 5 shows "5" on
        // notice_red_background_main, and 0 or less hides the badge. The badge is also hidden when
        // the fragment is not added, because getResources would need an attached fragment.
        if (total > 0 && isAdded()) {
            textView.setVisibility(View.VISIBLE);

            if (total > 99) {
                textView.setBackground(ResourceCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
                textView.setText("99+");
            } else {
                textView.setBackground(ResourceCompat.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
                textView.setText(String.valueOf(total));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void refreshBadges() {
        // mainBarAdapter is static on MainActivity, so this checks both this fragment's activity
        // reference and that the adapter exists.
        if (activity != null && MainActivity.mainBarAdapter!=null){
            // Example: with 0 unread notices and 2 orders, the sum is 2, so the dot is shown; it
            // is hidden only when both counts are 0.
            MainActivity.mainBarAdapter.setShowRedDot(unreadNoticeCount + orderTotal > 0);
        }
    }

}
