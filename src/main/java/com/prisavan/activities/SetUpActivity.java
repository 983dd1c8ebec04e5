/*
 * Runs the account settings screen. On every resume it loads the user's phone, WeChat binding,
 * nickname and email from the server, and it lets the user change video definition, practice
 * question count, email, phone, password and profile, clear the local cache, log out, deregister,
 * and bind or unbind WeChat. Most taps go through onClick, which opens a sub-screen or a dialog; a
 * dialog choice is either stored locally through AppSettings or sent to a backend endpoint, and
 * the screen is updated only when the reply has errcode 0. WeChat binding is a chain: onClick
 * sends an auth request and starts wxAuthPoller, which waits for wxCode, and then
 * requestWechatAccessToken, fetchWechatUserInfo and bindWechatAccount run in turn, passing results
 * through fields and the handler. refreshSettingInfo is the one place that rewrites phoneNumber,
 * wxBound, nickName and email before updateSettingsView draws them.
 */
package com.prisavan.activities;

import adapter.QuestionNumberAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import settings.AppSettings;

import util.CacheUtils;
import util.DateUtils;
import util.DisplayUtils;
import util.HttpRequestHelper;
import util.LogUtil;
import util.NetworkUtils;
import util.PrefsHelper;
import util.RequestParamsUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SetQuestionNumberData;
import com.prisavan.bean.SetUpInfo;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that most rows share the single onClick dispatcher, which
 * initViews registers on each of them.
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener {
    private TextView definitionText;
    private RelativeLayout definitionLayout;
    private TextView logoutText;
    private RelativeLayout destroyAccountLayout;
    private RelativeLayout modifyPwdLayout;
    /**
     * Reused for every screen launch; each branch overwrites it before startActivity, so it
     * carries nothing from one click to the next.
     */
    private Intent intent;
    private PrefsHelper prefs;
    /**
     * Phone number as returned by refreshSettingInfo; it stays null until the first successful
     * load and is passed unmasked to the password and phone-change screens.
     */
    private String phoneNumber;
    /**
     * Becomes true once the poller sees an authorization code, and is reset to false whenever
     * onClick starts a new WeChat authorization.
     */
    public boolean wxAuthPending = false;
    private TextView cacheSizeText;
    private TextView wxNicknameText;
    private ImageView wxBindImage;
    /**
     * Binding state from the server; onClick reads it to decide between starting authorization and
     * offering to unbind. Bind and unbind success flip it locally before the refresh reads it
     * again.
     */
    private boolean wxBound = false;
    private RelativeLayout feedbackLayout;
    private RelativeLayout modifyPhoneLayout;
    private RelativeLayout clearCacheLayout;
    private TextView phoneText;
    /**
     * Holds the WeChat nickname: first from the settings response, then overwritten by
     * fetchWechatUserInfo. updateSettingsView shows it in brackets when the account is bound.
     */
    private String nickName;
    private TextView versionText;
    private TextView agreementText;
    //当前点击版本号的次数
    private int clickCount = 0;
    private TextView questionNumText;
    /**
     * Current question count as text. The default "20" stays if loadQuestionNumber fails or its
     * reply has no num, and this value decides which row the picker marks as chosen.
     */
    private String questionNumber = "20";
    /**
     * Filled by the token and user-info replies and read later by bindWechatAccount, so the order
     * of the chain matters.
     */
    private String openId, unionId, headImageUrl;
    /**
     * Static so that the binding step reads the same instance that sent the auth request. It is
     * assigned only in the bind branch of onClick, so bindWechatAccount depends on that branch
     * having run.
     */
    public static IWXAPI wxApi;
    /**
     * Sent as the source parameter when binding; onClick sets it to "1" before each authorization.
     */
    public static String wxLoginSource;
    /**
     * Re-posts itself on handler every 500 ms while wxCode is empty. onClick clears wxCode before
     * starting it, so a code from an earlier attempt cannot satisfy it. Once a code appears it
     * stops re-posting and starts the token exchange.
     */
    private Runnable wxAuthPoller = new Runnable() {
        public void run() {
            if (TextUtils.isEmpty(wxCode)) {
                handler.postDelayed(this, 500);
                return;
            }
            wxAuthPending = true;
            // 获取WechatAccessToken
            requestWechatAccessToken();
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.set_up_activity_layout);
        // The layout has to be set first, or every findViewById in initViews would return null.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made in the phone, email or profile
        // screens appear without any result callback.
        refreshSettingInfo();
    }

    @Override
    public void onInit() {
        super.onInit();

    }

    /**
     * Looks up the views, wires the listeners, starts the question-count load and builds the
     * agreement links; it is called once, from onCreate.
     */
    private void initViews() {
        // Kept in a field because logout later writes the login flags through it.
        prefs = new PrefsHelper(context, null, 0);

        logoutText = findViewById(R.id.loginout_rl);// 退出登录的布局
        logoutText.setOnClickListener(this);

        definitionLayout = findViewById(R.id.definition_rl);// 清晰度的布局
        definitionLayout.setOnClickListener(this);

        // Only the view is found here; updateSettingsView fills in the address once the settings
        // reply arrives.
        emailText = findViewById(R.id.id_is_has_email);//邮箱
        findViewById(R.id.id_change_email).setOnClickListener(this);//邮箱更改

        if ("1183".contains("1218")) {
            definitionLayout.setVisibility(View.GONE);
        }
        if ("1183".contains("1230")) {
            definitionLayout.setVisibility(View.GONE);
        }
        definitionText = findViewById(R.id.definition_tv);// 清晰度

        modifyPhoneLayout = findViewById(R.id.modify_telnum_rl);// 修改
        phoneText = findViewById(R.id.telphone_num_tv);// 手机号

        clearCacheLayout = findViewById(R.id.rl_clearcache);// 清空手机缓存的布局
        clearCacheLayout.setOnClickListener(this);

        feedbackLayout = findViewById(R.id.feedbook_rl);// 意见反馈
        destroyAccountLayout = findViewById(R.id.destroyAccount_rl);//注销账号
        modifyPwdLayout = findViewById(R.id.modify_pwd_rl);// 修改密码的布局
        wxNicknameText = findViewById(R.id.wx_bind_nickname_tv);// 呢称
        wxBindImage = findViewById(R.id.wx_bind_iv);// 绑定微信
        versionText = findViewById(R.id.version_tv);
        RelativeLayout questionNumberLayout = findViewById(R.id.id_question_number);
        questionNumText = findViewById(R.id.id_question_num);
        // Shown with a "V " prefix added by getVersionName.
        String versionName = getVersionName();
        versionText.setText(versionName);
        // Hidden debug gesture. Taps one to three only raise the count; the fourth shows
        // App.debugInfo and resets the count to 0, so every fourth tap shows it.
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCount < 3){
                    clickCount++;
                } else {
                    CustomToast toast = CustomToast.makeText(context, App.debugInfo, 0);
                    toast.show();
                    clickCount = 0;
                }
            }
        });
        cacheSizeText = findViewById(R.id.text_cache_size);
        wxBindImage.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        destroyAccountLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);
        modifyPhoneLayout.setOnClickListener(this);
        questionNumberLayout.setOnClickListener(this);
        findViewById(R.id.rl_user_message).setOnClickListener(this);
        //屏蔽微信登录功能点
        if (DisplayUtils.isFeatureEnabled(0, false)) {
             findViewById(R.id.wx_bind_rl).setVisibility(View.GONE);
             findViewById(R.id.wx_bind_line_view).setVisibility(View.GONE);
        }
        agreementText = findViewById(R.id.userpt_tv);
        // Question count is requested once per creation; unlike the settings info, it is not
        // reloaded on resume.
        loadQuestionNumber();
        //隐私协议 用户服务协议
        try {
            String privacy = "服务协议 | 隐私政策";
            // 两段可点击文字的起始位置
            int start1 = privacy.indexOf("服务协议");
            int end1 = privacy.indexOf("隐私政策");
            SpannableString spanableInfo = new SpannableString(privacy);
            // Each clickable span opens its document page through static helpers of the
            // short-message login screen.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ShortMessageLoginActivity.openUserAgreement(SetUpActivity.this.context);
                }
            };
            spanableInfo.setSpan(clickableSpan, start1, start1 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ShortMessageLoginActivity.openPrivacyPolicy(SetUpActivity.this.context);
                }
            };
            spanableInfo.setSpan(clickableSpan1, end1, end1 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // These underline spans only recolour the link text and turn off the underline a
            // ClickableSpan would draw. They must cover the same ranges as the clickable spans.
            spanableInfo.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(SetUpActivity.this.context, R.color.theme_home_bar_text));//设置颜色，即为链接的颜色
                    ds.setUnderlineText(false);//设置下划线，false则去掉
                }
            }, start1, start1 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(SetUpActivity.this.context, R.color.theme_home_bar_text));//设置颜色，即为链接的颜色
                    ds.setUnderlineText(false);//设置下划线，false则去掉
                }
            }, end1, end1 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //TextView生效
            agreementText.setText(spanableInfo);
            // Without LinkMovementMethod the TextView would not pass touches on to the
            // ClickableSpans.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the loaded settings. It does nothing in trial-login mode, so those rows keep their
     * layout defaults; the phone is only ever shown after DateUtils.maskPhone.
     */
    private void updateSettingsView(String number, boolean isBind) {
        if (!App.isTryLogin) {
            phoneText.setText(DateUtils.maskPhone(number, 4));
            if (isBind) {
                // Reads the nickName field, so it shows whatever was last stored there, which may
                // be the name just fetched from WeChat.
                wxNicknameText.setText("微信号(" + nickName + ")");
                wxBindImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_open));
            } else {
                wxNicknameText.setText("微信号");
                wxBindImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.wx_close));
            }
            // Cache size is measured each time the settings redraw; a failure is only logged, and
            // the previous size text stays.
            try {
                String cache = CacheUtils.getCacheSize(context);
                cacheSizeText.setText(cache);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Maps the stored code to its label. Any other value leaves the label unchanged, and
            // showDefinitionDialog then highlights the low option by default.
            switch (AppSettings.getInstance().getDefinition(context)) {
                case "ld":
                    definitionText.setText("普清");
                    break;
                case "sd":
                    definitionText.setText("标清");
                    break;
                case "hd":
                    definitionText.setText("高清");
                    break;
            }

            // Only addresses longer than five characters count as bound; null, empty or shorter
            // values show the unbound label in grey.
            if (email != null && !email.isEmpty() && email.length() > 5) {
                emailText.setText(email);
                emailText.setTextColor(getResources().getColor(R.color.g2e2e2e));
            } else {
                emailText.setText("未绑定");
                emailText.setTextColor(getResources().getColor(R.color.g888888));
            }
        }
    }

    private TextView emailText;
    private String email;

    @Override
    public void onClick(View v) {
        // Clearing the cache is local, so it is handled before the network check. Every other row
        // is blocked with a network error while offline.
        if (v.getId() == R.id.rl_clearcache) {// 清空缓存
            showClearCacheDialog();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showError(R.string.network_error);
                return;
            }
            switch (v.getId()) {
                case R.id.id_change_email:
                    intent = new Intent(this, SetEmailActivity.class);
                    // Passes the current address only when the label holds a real one, neither
                    // blank nor the unbound placeholder, so the email screen receives an address
                    // only when one exists.
                    if (!emailText.getText().toString().trim().isEmpty() && !emailText.getText().toString().trim().equals("未绑定")) {
                        intent.putExtra("email", emailText.getText().toString().trim());
                    }
                    startActivity(intent);
                    break;
                case R.id.loginout_rl:// 退出登录
                    showLogoutDialog();
                    break;
                case R.id.destroyAccount_rl:// 注销账号
                    intent = new Intent(this, DestroyAccountActivity.class);
                    startActivity(intent);
                    break;
                case R.id.modify_pwd_rl:// 修改密码
                    intent = new Intent(this, ModifyPassWordActivity.class);
                    intent.putExtra("phoneNumber", phoneNumber);
                    startActivity(intent);
                    break;
                case R.id.definition_rl:// 清晰度
                    showDefinitionDialog();//选择清晰度
                    break;
                case R.id.wx_bind_iv:// 绑定微信
                    if (!wxBound) {// 未绑定
                        // The API object is created and registered with appId again on every bind
                        // attempt.
                        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
                        wxApi.registerApp(appId);
                        boolean installed = wxApi.isWXAppInstalled();// 检查微信客户端是否安装
                        if (installed) {
                            wxLoginSource = "1";
                            // 微信登陆
                            wxAuthActive = true;
                            wxAuthPending = false;
                            wxCode = "";
                            SendAuth.Req req = new SendAuth.Req();
                            // The user-info scope is requested because fetchWechatUserInfo later
                            // asks for the nickname and head image with the resulting token.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxApi.sendReq(req);
                            // Removing any queued poller first keeps at most one running when the
                            // user taps twice.
                            handler.removeCallbacks(wxAuthPoller);
                            handler.post(wxAuthPoller);
                        } else {
                            CustomToast toast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {// 已经绑定了
                        showUnbindWechatDialog();
                    }
                    break;
                case R.id.feedbook_rl:
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                    break;
                case R.id.telphone_num_tv:
                case R.id.modify_telnum_rl:
                    intent = new Intent(this, ModifyTelPhoneNumActivity.class);
                    intent.putExtra("telphone", phoneNumber);
                    startActivity(intent);
                    break;
                case R.id.id_question_number:
                    showQuestionNumberDialog();
                    break;
                case R.id.rl_user_message://修改个人资料
                    intent = new Intent(this, ModifyMyDataActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    private List<SetQuestionNumberData> questionNumberList;
    private QuestionNumberAdapter questionNumberAdapter;

    /**
     * 选择题数
     */
    private void showQuestionNumberDialog() {
        // Bottom sheet listing the fixed question counts; choosing one saves it to the server.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_set_question_number, null);
        ListView questionNumList = view.findViewById(R.id.id_list);
        // The list is reused and cleared so the adapter always gets exactly the seven fixed
        // options, each marked from questionNumber. If the server value is none of them, no row
        // starts out chosen.
        if (questionNumberList == null) {
            questionNumberList = new ArrayList<>();
        } else {
            questionNumberList.clear();
        }
        questionNumberList.add(new SetQuestionNumberData("5", questionNumber.equals("5")));
        questionNumberList.add(new SetQuestionNumberData("10", questionNumber.equals("10")));
        questionNumberList.add(new SetQuestionNumberData("20", questionNumber.equals("20")));
        questionNumberList.add(new SetQuestionNumberData("30", questionNumber.equals("30")));
        questionNumberList.add(new SetQuestionNumberData("40", questionNumber.equals("40")));
        questionNumberList.add(new SetQuestionNumberData("50", questionNumber.equals("50")));
        questionNumberList.add(new SetQuestionNumberData("60", questionNumber.equals("60")));
        if (questionNumberList != null && questionNumberList.size() != 0) {
            questionNumberAdapter = new QuestionNumberAdapter(this, questionNumberList);
            questionNumList.setAdapter(questionNumberAdapter);
            questionNumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 只选中点击的一项
                    for (int i = 0; i < questionNumberList.size(); i++) {
                        if (i == position) {
                            questionNumberList.get(i).setChoose(true);
                        } else {
                            questionNumberList.get(i).setChoose(false);
                        }
                    }
                    if (questionNumberAdapter != null) {
                        questionNumberAdapter.setData(questionNumberList);
                    }
                    // The dialog is passed along and closed only when the save succeeds; on
                    // failure it stays open with the new row still marked.
                    saveQuestionNumber(questionNumberList.get(position).getTitle(), dialog);
                }
            });
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            // Stretches the sheet to the full display width and anchors it at the bottom.
            lp.width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * 保存――选择题数
     */
    public void saveQuestionNumber(String num, final Dialog dialog) {
        // Sends the chosen count. On errcode 0 the screen adopts it: questionNumber takes the
        // value and the label adds the 道 suffix, so "30" is shown as "30道".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("questionnumber", num);
        final String number = num;
        // A loading indicator appears here, and hideLoading runs first on both the success and the
        // error path.
        setLoading(true);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/study/SaveSetBrushQuenum",
                "【考试与课程】设置刷题数量接口",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 when errcode is absent, so a reply without that key
                            // is handled as success.
                            int code = jsonObject.optInt("errcode");
                            if (code == 0) {
                                CustomToast toast = CustomToast.makeText(context, "更改成功", 0);
                                toast.show();
                                questionNumber = number;
                                String numberText = number + "道";
                                questionNumText.setText(numberText);
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                String errmsg = jsonObject.optString("errmsg");
                                // A server error leaves questionNumber and the label unchanged.
                                showError(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showError(R.string.network_error);
                    }
                });
    }

    /**
     * 获取――选择题数
     */
    public void loadQuestionNumber() {
        // Fetches the saved question count; the label is only updated when the reply has errcode 0
        // and contains a num key.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/study/getBrushQuestionNum",
                "【考试与课程】获取刷题数量",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("errcode");
                            if (code == 0) {
                                // Without a num key the default or previous value stays in place.
                                if (jsonObject.has("num")) {
                                    questionNumber = jsonObject.optString("num");
                                    String questionNum = questionNumber;
                                    questionNum = questionNum + "道";
                                    questionNumText.setText(questionNum);
                                }
                            } else {
                                String errmsg = jsonObject.optString("errmsg");
                                showError(errmsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showError(R.string.network_error);

                    }
                });
    }


    /**
     * 【设置】设置界面解绑第三方
     */
    private void unbindWechat() {
        // Asks the backend to remove the WeChat link from the logged-in account, identified by
        // session and uid.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        // Source "1" is the same value onClick stores in wxLoginSource when binding.
        params.put("appId", appId);
        params.put("source", "1");
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/setting/unBinding", "【设置】设置界面解绑第三方", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("errcode");
                            if (code == 0) {
                                CustomToast toast = CustomToast.makeText(context, "微信绑定解除成功", Toast.LENGTH_LONG);
                                toast.show();
                                // The icon and flag change at once; the refresh then reads the
                                // binding state and nickname from the server again.
                                wxBindImage.setImageDrawable(getResources().getDrawable(R.mipmap.wx_close));
                                wxBound = false;
                                refreshSettingInfo();
                            } else {
                                CustomToast toast = CustomToast.makeText(context, "微信绑定解除失败", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showError(R.string.network_error);
                    }
                });
    }

    // 获取WechatAccessToken
    private void requestWechatAccessToken() {
        // Builds the token-exchange URL from appId, appSecret and the code the poller waited for.
        setLoading(false);
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" + appId +
                "&secret=" + appSecret +
                "&code=" + wxCode +
                "&grant_type=authorization_code";
        HttpRequestHelper.request(context, requestTag, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // getString throws on a missing key, so a reply without
                                // access_token, openid or unionid ends up in the catch and the
                                // chain stops before any binding.
                                String accessToken = json.getString("access_token");
                                openId = json.getString("openid");
                                unionId = json.getString("unionid");
                                // The unionid is stored through AppSettings before the next step
                                // runs.
                                AppSettings.getInstance().saveUnionId(context, unionId);
                                // The next request is posted to handler rather than called
                                // directly, so it starts from the handler's thread.
                                handler.post(() -> onAccessTokenReady(accessToken));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 不记录带密钥和授权码的地址
                            LogUtil.logError("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                        }
                    }

                    private void onAccessTokenReady(String accessToken) {
                        // openId here is the field set just above, paired with the token passed
                        // in.
                        fetchWechatUserInfo(accessToken, openId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    // 获取微信用户信息
    private void fetchWechatUserInfo(String accessToken, String openid) {
        // Requests the WeChat profile with the fresh token; the nickname and head image are stored
        // in fields for the binding call.
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken +
                "&openid=" + openid;
        HttpRequestHelper.request(context, requestTag, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // As with the token step, a missing headimgurl or nickname throws
                                // into the catch and binding never starts.
                                headImageUrl = json.getString("headimgurl");// 微信头像Url
                                nickName = json.getString("nickname");// 微信昵称
                                handler.post(() -> onUserInfoReady(openid));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 不记录带access_token的地址
                            LogUtil.logError("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
                        }
                    }

                    private void onUserInfoReady(String openId) {
                        // Combines the unionId kept from the token step with the head image and
                        // nickname just read.
                        bindWechatAccount(wxLoginSource, openId, unionId, headImageUrl, nickName);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // wxAuthActive is cleared as soon as the user-info request is queued, not when its reply
        // arrives.
        wxAuthActive = false;
    }

    /**
     * 【登录_注册】微信登录或者绑定手机号请求绑定接口_无短信验证
     */
    private void bindWechatAccount(String source, String openId, String unionId, String headImagUrl, String nickName) {
        // Links the WeChat identity to the logged-in account. The base parameters come from
        // RequestParamsUtil.buildParams, and the fields below are added to that map.
        HashMap<String, String> params = new HashMap<>();
        params = RequestParamsUtil.buildParams(this);
        params.put("source", source);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headImagUrl);
        params.put("uid", App.getUser(context).getUid());// 用户uid
        params.put("sessionid", App.getUser(context).getSessionid());// sessionId
        params.put("appid", appId);// 微信appId
        // The nickname is sent as UTF-8 Base64 without line breaks, so "ab" goes out as "YWI=";
        // nickName must be non-null here or getBytes throws.
        String wxNickname = Base64.encodeToString(nickName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);// 微信呢称
        params.put("wx_nickname", wxNickname);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        // Reads the static wxApi, so this step needs the bind branch of onClick to have created
        // it.
        params.put("weixin_version",
                String.valueOf(wxApi.getWXAppSupportAPI()));// sdk版本号
        HttpRequestHelper
                .request(context, requestTag, App.baseUrl + "/bindThird/bindingWXnuser", "【登录_注册】绑定帮考账号_无短信验证", params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                parseResponse(response);
                            }

                            public void parseResponse(String response) {
                                hideLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.optInt("errcode");
                                    // On success the bound icon appears at once, and
                                    // refreshSettingInfo reloads the nickname for the label.
                                    if (code == 0) {
                                            wxBindImage.setImageDrawable(getResources().getDrawable(R.mipmap.wx_open));
                                            CustomToast toast = CustomToast.makeText(context, "绑定微信成功",
                                                    Toast.LENGTH_LONG);
                                            toast.show();
                                            wxBound = true;
                                            refreshSettingInfo();
                                    } else if (code == 40003) {
                                            String errmsg = jsonObject.optString("errmsg");
                                            CustomToast toast = CustomToast.makeText(context, errmsg,
                                                    Toast.LENGTH_SHORT);
                                            toast.show();
                                    } else {
                                        CustomToast toast = CustomToast.makeText(context, "微信绑定失败，错误码：" + code, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideLoading();
                                showError(R.string.network_error);
                            }
                        });
    }

    // 显示退出登录的Dialog
    private void showLogoutDialog() {
        // Confirmation sheet for logging out; it is sized to the whole display with a transparent
        // background, so only the layout's panel is visible.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.act_logout_dialog, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(0);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        lp = dialogWindow.getAttributes();
        lp.height = d.getHeight();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.dial_phone_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout request is only queued here. The App flags change right away, before
                // the server replies, and the dialog closes without waiting.
                logout();
                App.needRefresh = true;
                App.needReload = true;
                App.loggedIn = false;
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    //显示微信解绑的Dialog
    private void showUnbindWechatDialog() {
        // Confirmation sheet for unbinding, full width with height fitted to its content.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.act_unbind_wechat_dialog, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(0);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        TextView sureButton = view.findViewById(R.id.dial_phone_tv);
        TextView cancelButton = view.findViewById(R.id.cancel_tv);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unbind request is only queued; the dialog closes at once and the result
                // arrives later as a toast.
                unbindWechat();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    // 退出
    private void logout() {
        // Ends the session on the server, sending session, uid and device uuid, and on success
        // returns to the login-mode screen.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("uuid", App.getUuid(context));
        setLoading(false);
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/setting/logout", "【设置】退出登录", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("errcode");
                            if (code == 0) {
                                // On success the stored login state is reset and trial-login mode
                                // is cleared both in App and in prefs; apply writes them
                                // asynchronously.
                                PrefsHelper.PrefsEditor editor = prefs.edit();
                                editor.putBoolean("login_state", false);
                                editor.putBoolean("weixinlogin", false);
                                App.isTryLogin = false;
                                editor.putBoolean("isOpenApp", true);
                                editor.putBoolean("isTryLogin", false);
                                editor.apply();
                                CustomToast toast = CustomToast.makeText(context, "退出成功",
                                        Toast.LENGTH_LONG);
                                toast.show();
                                // The analytics user id is cleared so that events after logout are
                                // not tagged with this account.
                                GrowingIO.getInstance().clearUserId();
                                // The login-mode screen is started with isFromLogout before
                                // App.finishAllActivities is called.
                                intent = new Intent(SetUpActivity.this, ChooseLoginModeActivity.class);
                                intent.putExtra("isFromLogout", true);
                                startActivity(intent);
                                App.finishAllActivities();
                            } else {
                                CustomToast toast = CustomToast.makeText(context, "退出失败",
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showError(R.string.network_error);
                    }
                });
    }

    /**
     * 【设置】获取设置界面手机号
     */
    public void refreshSettingInfo() {
        // Reads phone, binding state, nickname and email from the settings endpoint, stores them
        // in fields, then redraws. A non-zero errcode is ignored without a message, so the
        // previous values stay.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/setting/getSettingInfo",
                "【设置】获取设置界面手机号",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("errcode");
                            if (code == 0) {
                                JSONObject jsonObject1 = jsonObject
                                        .optJSONObject("info");
                                // The info object is mapped through Gson into SetUpInfo, whose
                                // getters supply the fields below.
                                SetUpInfo setUpInfo = new Gson().fromJson(jsonObject1.toString(), SetUpInfo.class);
                                phoneNumber = setUpInfo.getTelNum();
                                wxBound = setUpInfo.isIsBind();
                                nickName = setUpInfo.getNickName();
                                email = setUpInfo.getEmail();
                                updateSettingsView(phoneNumber, wxBound);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showError(R.string.network_error);
                    }
                });
    }

    // 显示清晰度的选择对话框
    private void showDefinitionDialog() {
        // Bottom sheet with the three definition choices plus cancel; each choice applies at once,
        // with no server call.
        final Dialog mDialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(
                R.layout.com_definition_popw_layout, null);

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(0);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        final TextView puqingText = view.findViewById(R.id.puqing_tv);
        final TextView biaoqingText = view.findViewById(R.id.biaoqing_tv);
        final TextView gaoqingText = view.findViewById(R.id.gaoqing_tv);
        view.findViewById(R.id.puqing_tv).setOnClickListener(view1 -> chooseLowDefinition(mDialog, view1));
        view.findViewById(R.id.biaoqing_tv).setOnClickListener(view12 -> chooseMediumDefinition(mDialog, view12));
        view.findViewById(R.id.gaoqing_tv).setOnClickListener(view13 -> chooseHighDefinition(mDialog, view13));
        view.findViewById(R.id.cancel_tv).setOnClickListener(view14 -> dismissDialog(mDialog, view14));

        // All three options are reset to the plain colour, then the one matching the current label
        // is highlighted; an empty or unknown label highlights 普清.
        puqingText.setTextColor(getResources().getColor(R.color.g222222));
        biaoqingText.setTextColor(getResources().getColor(R.color.g222222));
        gaoqingText.setTextColor(getResources().getColor(R.color.g222222));
        // The visible label serves as the current setting, so the dialog needs no read from
        // AppSettings.
        String current = definitionText.getText().toString();
        switch (current) {
            case "普清":
                puqingText
                        .setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "标清":
                biaoqingText
                        .setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "高清":
                gaoqingText
                        .setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            default:
                puqingText
                        .setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Each choice updates the label, stores the matching code (ld, sd or hd) that
     * updateSettingsView maps back, and closes the dialog; the clicked view is not used.
     */
    private void chooseLowDefinition(Dialog mDialog, View view) {
        definitionText.setText("普清");
        AppSettings.getInstance().saveDefinition(context, "ld");
        mDialog.dismiss();
    }

    private void chooseMediumDefinition(Dialog mDialog, View view) {
        definitionText.setText("标清");
        AppSettings.getInstance().saveDefinition(context, "sd");
        mDialog.dismiss();
    }

    private void chooseHighDefinition(Dialog mDialog, View view) {
        definitionText.setText("高清");
        AppSettings.getInstance().saveDefinition(context, "hd");
        mDialog.dismiss();
    }

    /**
     * Static because it touches no activity state, only the dialog it is given.
     */
    private static void dismissDialog(Dialog mDialog, View view) {
        mDialog.dismiss();
    }

    // 显示清空缓存的对话框
    private void showClearCacheDialog() {
        // Centred confirmation dialog for clearing the local cache.
        final Dialog mDialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_clean_app, null);

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(0);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.clean_app_cancle).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mDialog.dismiss();
                    }
                });
        view.findViewById(R.id.clean_app_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // After clearing, the size is measured again so the row shows what
                            // remains; a failure in either call is logged and the dialog still
                            // closes.
                            CacheUtils.clearCache(context);
                            String cache = CacheUtils.getCacheSize(context);
                            cacheSizeText.setText(cache);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mDialog.dismiss();
                    }
                });
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * 查询版本号名称
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager
                    .getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "V " + packInfo.versionName;
    }
}
