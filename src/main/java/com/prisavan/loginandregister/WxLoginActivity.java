/*
 * Drives a WeChat login screen: it shows agreement text with tappable links, optional alternative
 * login buttons, and a three-step WeChat OAuth chain. Tapping the WeChat button sends a SendAuth
 * request, then polls every 500 ms until wxCode is non-empty. It then exchanges the code for an
 * access token, fetches the user profile and posts everything to the app's bindThird endpoint. The
 * fields openId, unionId, headImageUrl and nickName carry data between these asynchronous steps,
 * and each step hands off to the next through handler. The server reply either opens phone
 * binding, stores the account and moves to subject selection, or shows a toast; a later message
 * carrying a HomeSelectCourse then opens MainActivity.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import settings.AppSettings;
import util.HttpRequestHelper;
import util.LogUtil;
import util.LoginChecker;
import util.NetworkUtils;
import util.PrefsHelper;
import util.RequestParamsUtil;
import util.ViewClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.ConfirmDialogBuilder;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WxLoginActivity extends BaseActivity {

    private CheckBox agreeCheckBox;
    /**
     * Static, so it is shared by all instances; it is assigned in startWxLogin and read again in
     * bindWxAccount, so binding relies on a login having been started in this process.
     */
    public static IWXAPI wxApi;
    private TextView agreementText;
    private View loginButton;
    /**
     * Filled from the access-token reply with optString, so a key missing from the reply leaves an
     * empty string rather than null.
     */
    private String openId, unionId;
    private String headImageUrl, nickName;
    /**
     * Set to "1" when a WeChat login starts; it is sent as the bind request's source and stored
     * under "source" on success.
     */
    public static String loginSource;
    private PrefsHelper preferences;
    // 是否是顶号登录
    private boolean isOnline;
    /**
     * Created only in setupBottomLayout and null otherwise; the one-click button that uses it gets
     * its listener only in that same method.
     */
    private LoginHelper authHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_wx_login_layout);
        // Defaults to false when the starting intent has no such extra.
        isOnline = getIntent().getBooleanExtra("isOnline",false);
        initViews();
        // initViews runs before this assignment, which is fine because preferences is only read by
        // click handlers, and those cannot fire until onCreate returns.
        preferences = new PrefsHelper(context, null, 0);
        ShortMessageLoginActivity.showAgreementDialog(preferences, context);
    }

    @Override
    public void ensurePermissions() {
        super.ensurePermissions();
        // If the login check fails, a login flow is started with the given request value.
        if (!LoginChecker.checkLogin(this, true)) {
            LoginChecker.startLogin(this, 1426063360);
        }
    }

    private void initViews() {
        if(isOnline) {
            // Shown only when the screen was opened because the account was taken over by another
            // sign-in.
            ConfirmDialogBuilder.builder(context).setTexts("你的账号在别处登录了，要\n重新登录么？","如非本人操作，请及时更改密码",Gravity.CENTER)
                    .setPositiveButton("我知道了",(which, view1) -> {
                        onReloginConfirmed(which, view1);
                    }).show();
        }
        agreeCheckBox = findViewById(R.id.login_xieyi_check);
        // Pre-checked, so the WeChat button works at once unless the user unticks it.
        agreeCheckBox.setChecked(true);
        agreementText = findViewById(R.id.userpt_tv);
        loginButton = findViewById(R.id.wxlogin_tv);
        // Default agreement text; the checks below may replace it, and any replacement must keep
        // both phrases inside one-character brackets for the span offsets to work.
        String loginTag = "登录代表同意星河学苑《用户协议》和《隐私政策》";
        View bottomBar = findViewById(R.id.bottom_layout);
        // Without a bottom bar, no alternative login buttons are wired and authHelper stays null.
        if (bottomBar != null) {
            switch ("cn.pelvefen") {
                case "com.prisavan":
                    loginTag = setupBottomLayout(bottomBar);
                    break;
                default:
                    if (MainActivity.isGroupOneBuild()) {
                        loginTag = setupBottomLayout(bottomBar);
                    }
                    break;
            }
        }
        // These checks run after the bottom-bar branch, so when one matches, its text replaces the
        // one returned by setupBottomLayout.
        if ("1414".equals("1183") || MainActivity.isCloudBuild() || MainActivity.isTfkingBuild() || MainActivity.isLegacyBuild()) {
            loginTag = "登录代表同意《用户协议》和《隐私政策》";
        } else if ("cn.talnono_fire_control".equals("cn.pelvefen")) {
            loginTag = "登录代表您已同意云帆学堂《用户协议》和《隐私政策》";
        }
        // Each start is moved back one character to include the opening bracket. For the default
        // text, indexOf gives 11 and 18, so the starts are 10 and 17, and the six-character spans
        // 10–16 and 17–23 cover 《用户协议》 and 《隐私政策》. If a phrase is missing, indexOf returns -1, the
        // start becomes -2 and setSpan throws.
        int userProtocolStart = loginTag.indexOf("用户协议") - 1;
        int privacyPolicyStart = loginTag.indexOf("隐私政策") - 1;
        SpannableString richText = new SpannableString(loginTag);
        final ClickableSpan userProtocolSpan = new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                ShortMessageLoginActivity.openUserAgreement(context);
            }
        };
        // Length 6 covers bracket, four characters, bracket.
        richText.setSpan(userProtocolSpan, userProtocolStart, userProtocolStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                ShortMessageLoginActivity.openPrivacyPolicy(context);
            }
        };
        richText.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Paints each linked phrase in the theme color and turns off the underline; it covers the
        // same ranges as the clickable spans.
        richText.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        }, userProtocolStart, userProtocolStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        richText.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        }, privacyPolicyStart, privacyPolicyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(richText);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        loginButton.setOnClickListener(this.clickListener);
    }

    private void onReloginConfirmed(int which, View v) {
        hideLoading();
    }

    /**
     * Labels the three bottom buttons and sets their icons, routes their taps through
     * clickListener, and returns a shorter agreement text. For that text the starts come out as 6
     * and 13, so the same six-character spans fit.
     */
    private String setupBottomLayout(View view) {
        authHelper = new LoginHelper(this);
        TextView smsLogin = view.findViewById(R.id.btn_1);
        TextView pwdLogin = view.findViewById(R.id.btn_2);
        TextView oneClickLogin = view.findViewById(R.id.btn_3);
        // The logo is looked up in the activity layout, not in the bottom bar passed in.
        ImageView appLogo = findViewById(R.id.wx_login_ic);
        appLogo.setImageResource(R.mipmap.applog);
        smsLogin.setText("短信登录");
        smsLogin.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sms_login, 0, 0);
        pwdLogin.setText("密码登录");
        pwdLogin.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwd_login, 0, 0);
        oneClickLogin.setText("一键登录");
        oneClickLogin.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);
        smsLogin.setOnClickListener(this.clickListener);
        pwdLogin.setOnClickListener(this.clickListener);
        oneClickLogin.setOnClickListener(this.clickListener);
        return "登录代表同意「用户协议」 「隐私政策」";
    }

    /**
     * Re-posts itself every 500 ms while wxCode is empty. The first non-empty value stops the loop
     * and starts the token exchange.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxCode)) {
                handler.postDelayed(this, 500);
            } else {
                fetchAccessToken();
            }
        }
    };

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            // Until the stored flag turns false (missing counts as true), every tap reopens the
            // agreement dialog and does nothing else.
            if (preferences.getBoolean("isFirstOpen", true)) {
                ShortMessageLoginActivity.showAgreementDialog(preferences, context);
                return;
            }
            int id = view.getId();
            if (id == R.id.wxlogin_tv) {
                // WeChat login only proceeds while the agreement box is ticked.
                if (agreeCheckBox.isChecked()) {
                    startWxLogin();
                } else {
                    CustomToast toast = CustomToast.makeText(context, "请先勾选同意用户协议和隐私政策", 1);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            } else {
                // These ids belong to the bottom-bar buttons, which only get this listener in
                // setupBottomLayout.
                switch (id) {
                    case R.id.btn_1:
                        startActivity(new Intent(context, ShortMessageLoginActivity.class));
                        break;
                    case R.id.btn_2:
                        startActivity(new Intent(context, PassWordLoginActivity.class));
                        break;
                    case R.id.btn_3:
                        authHelper.oneKeyLogin();
                        break;
                }
            }
        }
    };

    /**
     * 微信登录
     */
    public void startWxLogin() {
        // Copies the shared API instance into the static field that bindWxAccount later reads.
        wxApi = appWxApi;
        if (wxApi.isWXAppInstalled()) {
            loginSource = "1";
            wxCodeRequested = true;
            // Clears any code left from an earlier attempt, so the poll cannot reuse it.
            wxCode = "";
            SendAuth.Req request = new SendAuth.Req();
            request.scope = "snsapi_userinfo";
            request.state = "wechat_sdk_demo";
            wxApi.sendReq(request);
            // Removing the callback first ensures repeated taps leave only one polling loop
            // running.
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        } else {
            CustomToast toast = CustomToast.makeText(this.context, "您的设备未安装微信，\n建议安装微信后再操作", 1);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator still showing when the screen returns to the foreground,
        // for example after leaving for WeChat or another activity.
        hideLoading();
    }

    /**
     * 获取access_token
     */
    public void fetchAccessToken() {
        // Exchanges the authorization code for an access token; the reply supplies access_token,
        // openid and unionid.
        String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + wxCode + "&grant_type=authorization_code";
        HttpRequestHelper.request(context, requestTag, accessTokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleTokenResponse(response);
            }

            public void handleTokenResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String accessToken = obj.optString("access_token");
                        openId = obj.optString("openid");
                        unionId = obj.optString("unionid");

                        // The unionid is saved twice, in AppSettings and under "WX_unionid" in
                        // preferences, before the chain continues.
                        AppSettings.getInstance().saveUnionId(context, unionId);

                        PrefsHelper mPrefer = new PrefsHelper(context, null, 0);
                        PrefsHelper.PrefsEditor userdata = mPrefer.edit();
                        userdata.putString("WX_unionid", unionId);
                        userdata.apply();

                        // The next step runs on handler. If JSON parsing fails, only the stack
                        // trace is printed and the chain stops.
                        handler.post(() -> onAccessToken(accessToken));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 不记录带密钥和授权码的参数
                    LogUtil.logError("返回字符串为空", accessTokenUrl.substring(0, accessTokenUrl.indexOf('?')));
                }
            }

            private void onAccessToken(String accessToken) {
                fetchUserInfo(accessToken, openId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void fetchUserInfo(String accessToken, String openId) {
        // Reads the profile for the openid stored from the token reply.
        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        HttpRequestHelper.request(context, requestTag, userInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleUserInfoResponse(response);
            }

            public void handleUserInfoResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject userInfo = new JSONObject(response);
                        // getString throws when headimgurl or nickname is absent, so the catch
                        // below ends the chain before binding.
                        headImageUrl = userInfo.getString("headimgurl");
                        nickName = userInfo.getString("nickname");

                        AppSettings.getInstance().saveWxUserInfo(context, openId, nickName, headImageUrl);

                        // Hands off on handler to the bind step, which reads unionId and the
                        // profile fields just stored.
                        handler.post(() -> onUserInfoReady(openId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 不记录带 access_token 的参数
                    LogUtil.logError("返回字符串为空", userInfoUrl.substring(0, userInfoUrl.indexOf('?')));
                }
            }

            private void onUserInfoReady(String openId) {
                bindWxAccount(loginSource, openId, unionId, headImageUrl, nickName);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 将微信信息 bd进系统
     */
    private void bindWxAccount(String source, final String openId, final String unionId, final String headImg, final String nickName) {

        PrefsHelper mPrefer = new PrefsHelper(context, null, 0);
        showLoading("页面加载中，请稍候..", true);

        // The parameters combine the common request fields with market, source, the WeChat ids,
        // profile data, client IP and the installed WeChat API level.
        HashMap<String, String> params = RequestParamsUtil.buildParams(this);
        params.put("market", App.market);
        params.put("source", source);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headImg);
        // The nickname is sent as Base64 with NO_WRAP, so no line breaks end up in the value; the
        // bytes come from the platform default charset.
        params.put("nickname", Base64.encodeToString(nickName.getBytes(), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIp());
        params.put("weixin_version", String.valueOf(WxLoginActivity.wxApi.getWXAppSupportAPI()));
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/bindThird/thirdauth",
                "【登录_注册】微信登录", params, response -> handleBindResult(openId,unionId,headImg, nickName, mPrefer, source, response), error -> onNetworkError(error));
    }

    private void handleBindResult(String openId, String unionId, final String headImg,
                                  final String nickName, PrefsHelper mSP_login, String source, String response) {
        // Runs before parsing, so the loading indicator disappears even when the reply is not
        // valid JSON.
        hideLoading();
        try {
            JSONObject obj = new JSONObject(response);
            String errmsg = obj.optString("errmsg");
            // This branch is checked first, so a reply with errcode -1 goes to binding whatever
            // errmsg says. optString also turns a numeric -1 into "-1".
            if ("-1".equals(obj.optString("errcode"))) {
                //需要再绑定手机号
                Intent intent = new Intent(context, BindingWxActivity.class);
                intent.putExtra("openid", openId);
                intent.putExtra("unionid", unionId);
                intent.putExtra("headimgurl", headImg);
                intent.putExtra("nick", nickName);
                startActivityForResult(intent, 0);
            } else if ("ok".equals(errmsg)) {

                // 解析用户信息
                Account account = new Gson().fromJson(obj.toString(), Account.class);
                App.setAccount(context, account);

                PrefsHelper.PrefsEditor userdata = mSP_login.edit();
                // The login-state fields and session data are written in one editor and applied
                // together at the end.
                App.isTryLogin = false;
                userdata.putBoolean("isTryLogin", App.isTryLogin);
                userdata.putBoolean("login_state", true);
                userdata.putBoolean("weixinlogin", true);
                userdata.putString("app_account", obj.toString());
                userdata.putString("account_user", account.getUsername());
                userdata.putString("account_pwd", account.getPwd());
                userdata.putString("source", source);
                userdata.putString("openid", openId);
                userdata.putString("unionid", unionId);
                userdata.putBoolean("is_checked", true);
                userdata.putString("sessionid", account.getSessionid());
                userdata.putString("isNewRegister", account.getIsNewRegister());
                userdata.apply();

                // Moves on to subject selection, passing handler so the result can come back
                // through handleMessage.
                ShortMessageLoginActivity.openSelectSubject(context, handler);
            } else if (obj.optInt("errcode") == 40002) {
                CustomToast toast = CustomToast.makeText(context, errmsg, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            } else {
                CustomToast toast = CustomToast.makeText(context,
                        "跳转页面失败，错误码：" + errmsg, Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Error callback for the bind request; it clears the loading indicator shown by bindWxAccount
     * and reports a network error.
     */
    public void onNetworkError(VolleyError error) {
        hideLoading();
        showToast(R.string.network_error);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // A message with this code and a HomeSelectCourse payload stores the course as JSON
            // under "App_category" and passes the same JSON to MainActivity; a null payload is
            // ignored.
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse s = (HomeSelectCourse) msg.obj;
                    PrefsHelper mPre_userInfo = new PrefsHelper(context, null, 0);
                    PrefsHelper.PrefsEditor userdata = mPre_userInfo.edit();
                    Gson gson = new Gson();
                    userdata.putString("App_category", gson.toJson(s));
                    userdata.apply();
                    Intent mIntent_homeMainAty = new Intent(WxLoginActivity.this,
                            MainActivity.class).putExtra("homeSelectCourse",
                            new Gson().toJson(s));
                    startActivity(mIntent_homeMainAty);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
