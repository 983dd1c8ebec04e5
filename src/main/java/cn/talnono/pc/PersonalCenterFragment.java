/*
 * Shows the signed-in user's personal center: account name, balance, unread notice badge, order
 * and rebate counts, and the selected exam, plus entry points to account, course, order, coupon,
 * charge and logout screens. On creation it moves any pending notice count into preferences and
 * requests member info and balance; replies come back through the BaseFragment post callbacks
 * keyed by the REQ_/MY_ action codes. Screens started for a result report back through
 * onActivityResult. The buy-course button resolves a category id into buyId, then reaches
 * getCourseCategory through a handler message.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.account.AccountChargeAct;
import cn.talnono.account.AccountInfoAct;
import cn.talnono.account.LoginAct;
import cn.talnono.course.SelectExamAct;
import cn.talnono.domain.Course;
import cn.talnono.domain.Exam;
import cn.talnono.main.BaseAct;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.LeftSlidingMenuFragment;
import cn.talnono.main.MainAct;
import cn.talnono.question.BaseFragment;
import cn.talnono.util.SignatureUtil;
import cn.talnono.util.StringUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.talnono.xg.MainXg_Activity;
import cn.talnono.xg.receiver.MessageReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Root of the inflated layout, kept so response callbacks can look up the order and rebate
     * labels after onCreateView returns.
     */
    private View view;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values.
     */
    private static final int REQUEST_SELECT_EXAM = 0;
    private static final int REQUEST_SELECT_EXAM_BUY = 1;
    private static final int REQUEST_ACCOUNT_CHARGE = 2;
    private static final int REQUEST_MY_ORDER = 3;
    private static final int REQUEST_EXAM_BUY = 4;
    private static final int REQUEST_MY_COURSE = 5;
    /**
     * Public, unlike the other labels; it holds the exam title and may carry the Exam object as
     * its tag.
     */
    public TextView lblTakeExam;
    private TextView lblBalance, lblNotice;
    private static final int REQ_LOGOUT = 6;
    private static final int REQ_MCINFO = 7;
    private static final int MY_BALANCE = 8;
    private ImageView lbl_notice_arrow;
    /**
     * Preferences file holding "notice_count" as a string, written here and read in onResume to
     * drive the notice badge.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Preferences file whose "exameTitle" entry fills the take-exam label after member info
     * arrives.
     */
    private SharedPreferences examePreferences;
    /**
     * Category id chosen by getcategory and read by the handler when GET_CATEGORY_SUCCESS arrives,
     * so it must be set before that message is sent.
     */
    private String buyId;
    /**
     * Handler message code; it only needs to differ from the other codes this handler switches on.
     */
    protected static final int GET_CATEGORY_SUCCESS = 0;

    /**
     * Routes work through the message queue: toasts carry their text in msg.obj, and
     * GET_CATEGORY_SUCCESS starts the course lookup with the current buyId.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    showToast(String.valueOf(msg.obj));
                    break;
                case GET_CATEGORY_SUCCESS:
                    getCourseCategory(buyId);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Syncs the notice count, inflates the layout, wires the click handlers and starts the
     * member-info and balance requests, which answer later in onResponseOk.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = context.getSharedPreferences("notice_count", 0);
        // A pending count from MessageReceiver wins: it is stored as text (3 becomes "3") and
        // zeroed so it is not copied twice. Otherwise, a set LoginAct.NoticeFlag resets the stored
        // count to "0" and clears the flag. With neither, the stored value stays as it was.
        if (MessageReceiver.count != 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notice_count", MessageReceiver.count + "");
            MessageReceiver.count = 0;
            editor.commit();
        } else {
            if (LoginAct.NoticeFlag) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("notice_count", "0");
                LoginAct.NoticeFlag = false;
                editor.commit();
            }
        }
        examePreferences = context.getSharedPreferences("exameTitle", 0);
        view = inflater.inflate(R.layout.fragment_personal_center, null);
        // The back control switches the main activity's content, opens its left sliding menu and
        // clears MainAct.mainflag.
        view.findViewById(R.id.bkw_login_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MainAct) getActivity()).getContextView(1);
                        ((MainAct) getActivity()).leftSlidingMenu.showMenu();
                        MainAct.mainflag = false;
                    }
                });
        ((TextView) view.findViewById(R.id.lbl_account)).setText(App
                .getAccount(context).getUsername());
        lblNotice = (TextView) view.findViewById(R.id.lbl_notice);
        lbl_notice_arrow = (ImageView) view.findViewById(R.id.lbl_notice_arrow);
        lblTakeExam = (TextView) view.findViewById(R.id.lbl_to_take_examination);
        lblBalance = (TextView) view.findViewById(R.id.lbl_balance);

        view.findViewById(R.id.lyt_account).setOnClickListener(this);
        view.findViewById(R.id.lyt_notice).setOnClickListener(this);
        view.findViewById(R.id.lyt_my_course).setOnClickListener(this);
        view.findViewById(R.id.lyt_balance).setOnClickListener(this);
        view.findViewById(R.id.lyt_chargr).setOnClickListener(this);
        view.findViewById(R.id.lyt_my_order).setOnClickListener(this);
        view.findViewById(R.id.lyt_coupon).setOnClickListener(this);
        view.findViewById(R.id.lbl_buy_course).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        // Both requests run on every view creation; their results are applied in onResponseOk
        // under REQ_MCINFO and MY_BALANCE.
        getMcInfo();
        getMybkgold();
        return view;
    }

    /**
     * Refreshes views that other screens may change while this one is hidden: the selected exam
     * title and the notice badge.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Takes the exam from SelectExamAct's static holder; the label changes only when that exam
        // exists and has a non-empty title.
        Exam exam = (Exam) SelectExamAct.staticExam
                .getSerializableExtra("exam");
        if (exam != null && !TextUtils.isEmpty(exam.getTitle())) {
            lblTakeExam.setText(exam.getTitle());
            lblTakeExam.setTag(exam);
        }
        // Only the exact string "0" hides the badge. Any other value, including the empty default
        // when nothing was ever stored, shows the badge with that text.
        if ("0".equals(sharedPreferences.getString("notice_count", ""))) {
            lblNotice.setVisibility(View.GONE);
            lbl_notice_arrow.setVisibility(View.VISIBLE);
        } else {
            lblNotice.setVisibility(View.VISIBLE);
            lbl_notice_arrow.setVisibility(View.VISIBLE);
            lblNotice.setText(sharedPreferences.getString("notice_count", ""));
        }
    }

    /**
     * Dispatches taps on the registered rows. Rows started for a result return through
     * onActivityResult under the matching request code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_account:
                startActivity(new Intent(context, AccountInfoAct.class));
                break;
            case R.id.lyt_notice:
                startActivity(new Intent(context, MainXg_Activity.class));
                // Opening the message screen counts as reading all notices, so the stored count
                // drops to "0" and the badge hides on the next onResume.
                sharedPreferences.edit().putString("notice_count", "0")
                        .commit();
                LoginAct.NoticeFlag = false;
                break;
            case R.id.lyt_to_take_examination:
                getActivity().startActivityForResult(
                        new Intent(context, ExamTypeListAct.class).putExtra(
                                "type", 0), REQUEST_SELECT_EXAM);
                break;
            case R.id.lyt_my_course:
                startActivityForResult(new Intent(context, MyCourseActivity.class), REQUEST_MY_COURSE);
                break;
            case R.id.lyt_chargr:
                startActivityForResult(new Intent(context, AccountChargeAct.class), REQUEST_ACCOUNT_CHARGE);
                break;
            case R.id.lyt_my_order:
                startActivityForResult(new Intent(context, MyOrderAct.class), REQUEST_MY_ORDER);
                break;
            case R.id.lyt_coupon:
                startActivity(new Intent(context, MyCouponAct.class));
                break;
            case R.id.lbl_buy_course:
                getcategory();
                break;
            // Logout asks for confirmation first. The cancel button passes a null listener, so
            // only the confirm button does anything.
            case R.id.btn_logout:
                ((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert), "确认注销？", getString(R.string.app_confirm), new BaseDialog.ButtonClickListener() {

                    @Override
                    public void onButtonClick(int button, View v) {
                        // logout
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // The login flags are cleared before the server call, so the local state
                        // is logged out even if the request never completes.
                        preferences.edit().putBoolean("login_state", false).commit();
                        preferences.edit().putBoolean("weixinlogin", false).commit();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("sessionid", App.getAccount(context).getSessionid());
                        // The common signature parameters from SignatureUtil are merged in after
                        // the session id.
                        params.putAll(SignatureUtil.getComMaps());
                        post("http://api.exam-portal.example/App/loginout.ashx", params, REQ_LOGOUT);
                    }
                }, getString(R.string.app_cancel), null);
                break;

            default:
                break;
        }
    }

    /**
     * Member info is fetched again after the exam-buy and order screens whatever their result,
     * because those screens can change counts and balance. The switch below runs only for
     * RESULT_OK with a non-null Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_EXAM_BUY == requestCode || REQUEST_MY_ORDER == requestCode) {
            getMcInfo();
        }
        if (Activity.RESULT_OK == resultCode && null != data) {
            switch (requestCode) {
                case REQUEST_SELECT_EXAM:
                    Exam exam = (Exam) data.getSerializableExtra("exam");
                    if (exam != null
                            && !TextUtils.isEmpty(exam.getTitle()))
                        ;
                    break;
                // A chosen exam moves on to the class list, which is started for a result under
                // REQUEST_EXAM_BUY so member info refreshes when it closes.
                case REQUEST_SELECT_EXAM_BUY:
                    Exam buyExam = (Exam) data.getSerializableExtra("exam");
                    if (buyExam != null)
                        startActivityForResult(
                                new Intent(context, ClassesListAct.class)
                                        .putExtra("exam", buyExam),
                                REQUEST_EXAM_BUY);
                    break;
                // The balance is read from the cached account, so this shows whatever value that
                // account object holds at the time.
                case REQUEST_ACCOUNT_CHARGE:
                    lblBalance.setText(String.format(
                            getString(R.string.yuan),
                            StringUtil.formatAmount(App
                                    .getAccount(context).getBalance())));
                    break;
                // Returning from My Course installs a fresh HomeFragment in the main content with
                // the app's current course. It shows the content pane, updates the page bar and
                // saves that course as JSON under "curCourse" so it can be restored later.
                case REQUEST_MY_COURSE:
                    Course curCourse = App.getInstance().curCourse;
                    ((MainAct) getActivity()).homeFragment = new HomeFragment();
                    ((MainAct) getActivity())
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_content,
                                    ((MainAct) getActivity()).homeFragment)
                            .commit();
                    ((MainAct) getActivity()).homeFragment.curCourse = curCourse;
                    ((MainAct) getActivity()).leftSlidingMenu.showContent();
                    ((MainAct) getActivity()).setBar(R.id.main_pagebar,
                            R.id.main_pagebar_image,R.id.main_pagebar_text);
                    ((MainAct) getActivity()).preferences
                            .edit()
                            .putString("curCourse",
                                    new Gson().toJson(curCourse, Course.class))
                            .commit();
                    break;
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getMcInfo() {
        // Sends session id and uid; the REQ_MCINFO reply fills the cached account and the labels
        // in onResponseOk.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        post("http://api2.exam-portal.example/Api/mcinfo.ashx", params, REQ_MCINFO);

    }

    /**
     * 获取账户余额
     */
    private void getMybkgold() {
        // Sends session id and uid; the MY_BALANCE reply only updates the account's bkgold, and no
        // label here shows it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        post("http://api2.exam-portal.example/Api/mybalance.ashx", params, MY_BALANCE);

    }

    /**
     * Called by BaseFragment when a post for the given action code succeeds; the cached account is
     * written first and the labels are then drawn from it.
     */
    @Override
    protected void onResponseOk(JSONObject json, int action) throws Exception {

        super.onResponseOk(json, action);
        switch (action) {
            case REQ_LOGOUT:
                logout();
                break;
            case REQ_MCINFO:
                // optDouble gives NaN when "balance" is missing, and that value goes into the
                // account as is.
                App.getAccount(context).setBalance(json.optDouble("balance"));
                App.getAccount(context).setExamination(
                        json.optString("examination"));
                // Counts arrive as strings. A missing "coursecount" gives "", which parseInt
                // rejects by throwing, so the later setters do not run.
                App.getAccount(context).setCoursecount(
                        Integer.parseInt(json.optString("coursecount")));
                App.getAccount(context).setNoticecount(
                        json.optString("noticecount"));
                App.getAccount(context).setOrdercount(
                        json.optString("ordercount"));
                App.getAccount(context).setRebatecount(
                        json.optString("rebatecount"));
                // An empty or never-written saved title shows the prompt to pick an exam instead.
                if ("".equals(examePreferences.getString("exameTitle", ""))) {
                    lblTakeExam.setText("点击选择需要参加的考试");
                } else {
                    lblTakeExam.setText(examePreferences.getString("exameTitle",
                            ""));
                }

                TextView textView = (TextView) view.findViewById(R.id.lbl_my_order);
                // Large order counts are capped for display: 150 shows as "99+" in size 13 text,
                // while 42 shows as "42".
                if (App.getAccount(context).getOrdercount() > 99) {
                    textView.setTextSize(13);
                    textView.setText("99+");
                } else {
                    textView.setText(String.valueOf(App.getAccount(context)
                            .getOrdercount()));
                }

                ((TextView) view.findViewById(R.id.lbl_rebate)).setText(String.valueOf(App.getAccount(context).getRebatecount()));
                lblBalance.setText(String.format(getString(R.string.yuan),
                        StringUtil.formatAmount(App.getAccount(context)
                                .getBalance())));
                break;
            // The fractional part is dropped by splitting on the dot: "12.50" becomes "12", so
            // bkgold is 12. A value without a dot is parsed whole.
            case MY_BALANCE:
                App.getAccount(context).setBkgold(
                        Integer.parseInt(json.optString("bkgold").split("\\.")[0]));
                break;

            default:
                break;
        }
    }

    /**
     * Logout finishes locally on error and on failure too, so the user always lands on the login
     * screen once confirmed.
     */
    @Override
    protected void onResponseError(int action) {
        super.onResponseError(action);
        if (REQ_LOGOUT == action) {
            logout();
        }
    }

    @Override
    protected void onResponseFail(int action) {
        super.onResponseFail(action);
        if (REQ_LOGOUT == action) {
            logout();
        }
    }

    /**
     * Closes every tracked activity and sets LeftSlidingMenuFragment.quitflag before opening the
     * login screen, then finishes the host activity.
     */
    private void logout() {
        App.closeAllActivity();
        LeftSlidingMenuFragment.quitflag = true;
        startActivity(new Intent(context, LoginAct.class));
        getActivity().finish();
    }

    /**
     * If the exam from LeftSlidingMenuFragment already has an id, that id is used at once.
     * Otherwise the category list is fetched and searched for a small class whose title equals
     * that exam's title.
     */
    private void getcategory() {
        if (!TextUtils.isEmpty(LeftSlidingMenuFragment.mExam.getId())) {
            buyId = LeftSlidingMenuFragment.mExam.getId();
            handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
            return;
        }
        ArrayList params = new ArrayList();
        post("http://api.exam-portal.example/App/getcategory.ashx", params, 0);
        // The reply is URL-decoded as UTF-8 before JSON parsing. A nonzero errcode does nothing,
        // and parse errors are only printed.
        VolleyHttpUtil.post("http://api.exam-portal.example/App/getcategory.ashx", null, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json;
                    json = new JSONObject(URLDecoder.decode(response, "utf-8"));

                    int errcode = json.optInt("errcode");

                    if (errcode == 0) { // 成功

                        final JSONArray bigclassArray = json
                                .optJSONArray("bigclass");
                        if (bigclassArray != null && bigclassArray.length() > 0) {
                            // The break leaves only the inner loop, so scanning goes on through
                            // later big classes, and the last match wins. With no match at all,
                            // buyId keeps its earlier value.
                            for (int i = 0; i < bigclassArray.length(); i++) {
                                Exam bigClass = new Exam();

                                JSONObject bigclass = bigclassArray
                                        .optJSONObject(i);
                                bigClass.setId(bigclass.optString("id"));
                                bigClass.setTitle(bigclass.optString("title"));
                                final JSONArray smallclassArray = bigclass
                                        .optJSONArray("smallclass");
                                if (smallclassArray != null
                                        && smallclassArray.length() > 0) {
                                    for (int j = 0; j < smallclassArray
                                            .length(); j++) {
                                        JSONObject smallclass = smallclassArray
                                                .optJSONObject(j);
                                        if (smallclass.optString("title")
                                                .equals(LeftSlidingMenuFragment.mExam
                                                        .getTitle())) {
                                            buyId = smallclass.optString("id");
                                            break;
                                        }
                                    }
                                }
                            }
                            // Sent after the scan whether or not a title matched, so
                            // getCourseCategory runs with whatever buyId then holds.
                            handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
                        } else {
                            // An empty or missing bigclass array ends the flow with a toast
                            // instead of a course lookup.
                            handler.obtainMessage(SHOW_TOAST, "获取考试门类为空").sendToTarget();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Network errors are only printed; the user gets no message.
            @Override
            public void onErrorResponse(VolleyError paramVolleyError) {
                paramVolleyError.printStackTrace();


            }
        });
    }

    /**
     * 获取某个门类下的所有班次
     *
     * @param categoryid
     */
    private void getCourseCategory(final String categoryid) {
        // Posts the category id and, on errcode 0, passes the decoded reply on to the class list.
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", categoryid);
        VolleyHttpUtil.post("http://api.exam-portal.example/App/getcoursebycategory.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(URLDecoder.decode(response, "utf-8"));
                    int errcode = json.optInt("errcode");
                    if (errcode == 0) { // 成功
                        JSONArray courselistArray = json.optJSONArray("courselist");
                        json.optString("coursetype");
                        // A missing or empty courselist shows the no-courses toast instead of
                        // opening the class list.
                        if (courselistArray != null && courselistArray.length() > 0) {
                            Intent intent = new Intent(context, ClassesListAct.class);
                            // The whole reply goes to ClassesListAct as a JSON string under
                            // "exam". The same key carries a serialized Exam when the list is
                            // opened from onActivityResult.
                            intent.putExtra("exam", json.toString());
                            startActivity(intent);
                        } else {
                            showToast("暂无课程");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Failures are only printed, so the buy button shows no response to the user.
            @Override
            public void onErrorResponse(VolleyError paramVolleyError) {
                paramVolleyError.printStackTrace();


            }
        });
    }


}
