/*
 * Runs the account-and-password sign-in screen and its alternatives: WeChat authorization,
 * one-click login through LoginHelper, short-message login and a trial login. onCreate fills the
 * form, asks the server for ad settings that may reveal the trial entry, and shows the agreement
 * dialog; text watchers copy the typed username and password into fields and switch the login
 * button. The password, WeChat and trial paths post parameters to the app server and, on success,
 * write the account and session into preferences and App before calling
 * ShortMessageLoginActivity.openSelectSubject. The chosen course comes back through onAppMessage,
 * which opens MainActivity. A main-thread Handler runs the UI steps that other callbacks and
 * threads trigger.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.CryptoUtil;
import util.DisplayUtils;
import util.HttpRequestHelper;
import util.KeyboardUtils;
import util.ListUtils;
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
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;

/**
 * Login screen whose click handlers all pass through one ViewClickListener, and whose network
 * callbacks update shared fields (account, openId, unionId, nickname) that later steps of the same
 * flow read.
 */
public class PassWordLoginActivity extends BaseActivity {
    //第三方登录状态为1
    public static String loginType;
    /**
     * Input boxes read by the watchers; their text is copied into username and password after
     * every change.
     */
    private EditText usernameEdit, passwordEdit;
    /**
     * username and password always hold the latest text of the two boxes, as copied by the
     * watchers; telephone and shortMsgTel come from the launching Intent and only prefill the
     * username box.
     */
    private String username, password, telephone;
    /**
     * showPwdView and hidePwdView are a pair of toggles: exactly one is visible at a time, and
     * clicking it swaps them and changes the password masking.
     */
    private ImageView showPwdView, hidePwdView, wxLoginView, backView;
    private ImageView clearPwdView, clearUsernameView;
    /**
     * loginOkView and loginNoView are shown alternately by updateLoginButtons; only loginOkView
     * has a click listener, so the form can be submitted only while it is visible.
     */
    private TextView loginNoView, loginOkView, userAgreementView, loginMessageView;
    private TextView tryView;
    /**
     * Replaced by the parsed server account after password or trial login; fetchUserInfo reads its
     * session id and uid, so it must be filled before that call.
     */
    private Account account = new Account();
    private PrefsHelper prefs;
    /**
     * Filled step by step during WeChat login: unionId by the token exchange, headImageUrl and
     * nickname by the user-info request, then all passed to loginWithWx.
     */
    private String unionId, headImageUrl, nickname, shortMsgTel;
    private TextView forgetPwdView;
    /**
     * Container that becomes visible only when one-click login is set up.
     */
    private LinearLayout centerLayout;
    /***
     * 一键登录
     **/
    private LoginHelper oneClickHelper;
    /***
     * 登录协议：一键登录后使用
     **/
    private CheckBox agreeCheck;
    /**
     * Set by the token exchange and read by onTokenReady to request the WeChat user info.
     */
    private String openId;
    /**
     * The anonymous Handler keeps a reference to this activity, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 runs autoLogin, 1 reveals the trial entry, 2 reopens this screen; routing
            // these through the Handler keeps the view work on the main thread even when a
            // background thread sends the message.
            switch (msg.what) {
                case 0:
                    autoLogin();
                    break;
                case 1:
                    // Checked again here because the flag lives in App and may be set by other
                    // screens.
                    if (App.showTryLogin) {
                        tryView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // Starts a fresh copy of this screen and closes the current one, so the back
                    // stack holds a single instance.
                    startActivity(new Intent(context, PassWordLoginActivity.class));
                    finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would return null
        // otherwise.
        setContentView(R.layout.com_password_login_layout);
        // Preferences holder shared by the whole screen: login state, stored credentials,
        // first-open flag and session data.
        prefs = new PrefsHelper(context, null, 0);
        Intent intent = getIntent();
        // The extra key is spelled "telphone"; initViews reformats this value into an 11-digit
        // number.
        telephone = intent.getStringExtra("telphone");
        shortMsgTel = intent.getStringExtra("ShortMsgTel");
        // initViews runs after both extras are read because it uses them to prefill the username
        // box.
        initViews();
        requestAdList();
        // Shown on every launch; until the user accepts, the first-open flag keeps every click
        // routed back to this dialog.
        ShortMessageLoginActivity.showAgreementDialog(prefs, context);
    }

    /**
     * AD接口
     */
    private void requestAdList() {
        // Besides ads, the reply carries isShowTryLogin, which decides whether the trial login
        // entry appears.
        HashMap<String, String> params = new HashMap<>(16);
        params.put("type", "openBanner");
        params.put("market", App.market);
        // Every exit of the request, success or error, calls dismissLoading.
        showLoading(false);
        HttpRequestHelper.sendRequest(context,
                requestTag,
                App.baseUrl + "/userInfo/getAdList",
                "【首页】获取广告列表",
                params,
                this::handleAdResponse,
                this::onAdRequestError
        );
    }

    /**
     * 处理广告响应
     */
    private void handleAdResponse(String response) {
        dismissLoading();
        try {
            JSONObject result = new JSONObject(response);
            // Only a zero errcode is trusted; any other code, or a reply without the flag, leaves
            // the trial entry hidden.
            if (result.optInt("errcode") == 0) {
                String isShowTryLogin = result.optString("isShowTryLogin");
                if ("1".equals(isShowTryLogin)) {
                    // The flag is stored in App before the message is sent, because the Handler
                    // case for message 1 reads it from there.
                    App.showTryLogin = true;
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On network failure the spinner is closed and the trial entry stays hidden; no message is
     * shown.
     */
    private void onAdRequestError(VolleyError error) {
        dismissLoading();
    }

    @Override
    public void ensurePermissions() {
        super.ensurePermissions();
        // Falls back to a fixed status bar color when dark status bar icons cannot be set.
        if (!LoginChecker.trySetDarkStatusBar(this, true)) {
            LoginChecker.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        wxLoginView = findViewById(R.id.wxlogin_iv);
        backView = findViewById(R.id.gobcak_iv);
        centerLayout = findViewById(R.id.center_view);
        agreeCheck = findViewById(R.id.bottom_check);
        // When this check is true, the WeChat entry is removed and a black back arrow is used
        // instead.
        if (DisplayUtils.shouldHide(0, false)) {
            wxLoginView.setVisibility(View.GONE);
            backView.setImageResource(R.mipmap.toback_black);
        }
        forgetPwdView = findViewById(R.id.forgetpwd_tv);
        loginMessageView = findViewById(R.id.loginmessage_tv);
        clearPwdView = findViewById(R.id.clearpwd_iv);
        clearUsernameView = findViewById(R.id.clearusername_iv);
        usernameEdit = findViewById(R.id.enterusername_et);
        passwordEdit = findViewById(R.id.enterpwd_et);
        showPwdView = findViewById(R.id.showpwd_iv);
        hidePwdView = findViewById(R.id.closepwd_iv);
        loginNoView = findViewById(R.id.loginno_btn);
        loginOkView = findViewById(R.id.loginok_btn);
        tryView = findViewById(R.id.try_tv);
        // Each clickable view shares clickListener, which dispatches on the view id.
        tryView.setOnClickListener(clickListener);
        // The password starts masked, matching the initial visibility of the show and hide toggles
        // in the layout.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        /**
         * 添加点击事件
         */
        wxLoginView.setOnClickListener(clickListener);
        showPwdView.setOnClickListener(clickListener);
        hidePwdView.setOnClickListener(clickListener);
        clearUsernameView.setOnClickListener(clickListener);
        loginOkView.setOnClickListener(clickListener);
        clearPwdView.setOnClickListener(clickListener);
        forgetPwdView.setOnClickListener(clickListener);
        /**
         * 文本变化监听
         */
        usernameEdit.addTextChangedListener(usernameWatcher);
        passwordEdit.addTextChangedListener(passwordWatcher);
        userAgreementView = findViewById(R.id.userpt_tv);
        // Default agreement text; the code below may replace it, and any replacement must contain
        // both 用户协议 and 隐私政策 for the span offsets to be valid.
        String agreementText = "登录代表同意学海通《用户协议》和《隐私政策》";
        TextView shortLoginBtn = findViewById(R.id.passwordlogin_tv);
        TextView protocolTv = findViewById(R.id.user_rpt_tv);
        shortLoginBtn.setOnClickListener(clickListener);
        View wechatLoginView = findViewById(R.id.bottom_layout);
        // The bottom login row is optional in the layout; without it the short-message link and
        // the default agreement text stay.
        if (wechatLoginView != null) {
            switch ("cn.pelvefen") {
                case "com.prisavan":
                    agreementText = setupOneClickLogin(shortLoginBtn, protocolTv, wechatLoginView);
                    break;
                default:
                    // For builds in this group the one-click layout is set up; setupOneClickLogin
                    // also returns a different agreement text with 「」 brackets.
                    if (MainActivity.isGroupOneBuild()) {
                        agreementText = setupOneClickLogin(shortLoginBtn, protocolTv, wechatLoginView);
                    }
                    break;
            }
        }
        // Some builds use a shorter agreement text without the brand name; it still contains both
        // keywords.
        if ("1414".equals("1183")
                || MainActivity.isCloudBuild()
                || MainActivity.isTfkingBuild()
                || MainActivity.isLegacyBuild()) {
            agreementText = "登录代表同意《用户协议》和《隐私政策》";
        } else if ("cn.talnono_fire_control".equals("cn.pelvefen")) {
            agreementText = "登录代表您已同意启明学苑《用户协议》和《隐私政策》";
        }
        // Each span starts one character before the keyword so it covers the opening bracket, and
        // runs 6 characters: bracket, 4 characters, bracket. For 登录代表同意学海通《用户协议》和《隐私政策》, 用户协议 is
        // at 10, so the first span covers 9 to 15; 隐私政策 is at 17, so the second covers 16 to 22.
        // If a keyword is missing, indexOf gives -1, the start becomes -2, and setSpan throws.
        int index1 = agreementText.indexOf("用户协议") - 1;
        int index2 = agreementText.indexOf("隐私政策") - 1;
        SpannableString spannableString = new SpannableString(agreementText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShortMessageLoginActivity.openUserAgreement(context);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link from spreading to text inserted at its edges.
        spannableString.setSpan(clickableSpan, index1, index1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShortMessageLoginActivity.openPrivacyPolicy(context);
            }
        };
        spannableString.setSpan(clickableSpan2, index2, index2 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 去掉下划线
        UnderlineSpan noUnderSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(noUnderSpan, index1, index1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan noUnderSpan2 = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Same result as ContextCompat.getColor above, through the Resources method.
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(noUnderSpan2, index2, index2 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreementView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // The same SpannableString is shown in both agreement views, so the two links behave the
        // same in either layout.
        protocolTv.setText(spannableString);
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The last stored account name is the fallback for the username box when no telephone
        // extra was passed.
        String uid = prefs.getString("account_user", "");
        if (!TextUtils.isEmpty(telephone)) {
            // The telephone extra is expected as three digit groups joined by single separators;
            // the characters at positions 3 and 8 are dropped. For example "138 1234 5678" (13
            // characters) becomes "13812345678". Shorter values leave the box empty.
            if (telephone.length() >= 13) {
                String number = telephone.substring(0, 3) + telephone.substring(4, 8) + telephone.substring(9, 13);
                if (number.length() == 11) {
                    usernameEdit.setText(number);
                }
            }
        } else {
            usernameEdit.setText(uid);
        }

        // A short-message phone number takes priority over both the reformatted telephone and the
        // stored account.
        if (!TextUtils.isEmpty(shortMsgTel)) {
            usernameEdit.setText(shortMsgTel);
        }
        // Moves the cursor to the end of the prefilled text.
        usernameEdit.setSelection(usernameEdit.length());
        // An already-filled phone-length username (11 or more characters) sends focus straight to
        // the password box.
        if (usernameEdit.length() > 10) {
            passwordEdit.requestFocus();
        }
        // Runs after setupOneClickLogin may have replaced agreeCheck, so the box that gets checked
        // is the one the click handlers later read.
        agreeCheck.setChecked(true);
    }

    /**
     * Switches the screen to the one-click layout and returns the agreement text to use with it.
     * It reassigns agreeCheck to the center check box, so from then on every agreement check reads
     * that box instead of the bottom one.
     */
    private String setupOneClickLogin(TextView shortLoginBtn, TextView protocolTv, View wechatLoginView) {
        String agreementText = "登录代表同意「用户协议」 「隐私政策」";
        oneClickHelper = new LoginHelper(this);
        agreeCheck = findViewById(R.id.center_check);
        wechatLoginView.setVisibility(View.VISIBLE);
        protocolTv.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        // The short-message link is hidden because btn_2 in the bottom row offers the same screen.
        shortLoginBtn.setVisibility(View.GONE);
        // btn_3 is relabelled and given the one-click icon; its click starts LoginHelper, not
        // WeChat.
        TextView authLoginBtn = wechatLoginView.findViewById(R.id.btn_3);
        authLoginBtn.setText("一键登录");
        authLoginBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);
        View wechatBtn = wechatLoginView.findViewById(R.id.btn_1);
        // Same condition that hides the top WeChat icon in initViews; here it hides btn_1, which
        // opens WxLoginActivity.
        if (DisplayUtils.shouldHide(0, false)) {
            wechatBtn.setVisibility(View.GONE);
        }
        wechatBtn.setOnClickListener(clickListener);
        wechatLoginView.findViewById(R.id.btn_2).setOnClickListener(clickListener);
        authLoginBtn.setOnClickListener(clickListener);
        return agreementText;
    }

    /**
     * 文本框变化监听
     */
    TextWatcher usernameWatcher = new TextWatcher() {
        // Holds the text seen in onTextChanged for use in afterTextChanged, which the framework
        // calls after onTextChanged for the same edit.
        CharSequence capturedText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            capturedText = s;
            // The clear icon is hidden here when the box empties and shown in afterTextChanged
            // when it has text, so it is visible only while there is something to clear.
            if (s == null || s.length() == 0) {
                clearUsernameView.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (capturedText.length() > 0) {
                clearUsernameView.setVisibility(View.VISIBLE);
            }
            // Copies the text into username so the click handlers do not read the box directly.
            username = usernameEdit.getText().toString();
            updateLoginButtons();
        }
    };
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon follows the password length: visible for at least one character,
            // hidden when empty.
            if (s.length() > 0) {
                clearPwdView.setVisibility(View.VISIBLE);
            } else {
                clearPwdView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps password in step with the box; loginWithPassword and the encrypted copy stored
            // after login both use this field.
            password = passwordEdit.getText().toString();
            updateLoginButtons();
        }
    };

    /**
     * 根据输入切换登录按钮状态
     */
    private void updateLoginButtons() {
        // Enabled only when the username is non-empty and the password has at least 6 characters;
        // for example "abc" with "12345" still shows the disabled button.
        if (usernameEdit.getText().length() > 0 && passwordEdit.getText().length() >= 6) {
            loginOkView.setVisibility(View.VISIBLE);
            loginNoView.setVisibility(View.GONE);
        } else {
            loginOkView.setVisibility(View.GONE);
            loginNoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 轮询监听微信code的任务
     */
    private Runnable waitForWxCodeTask = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxCode)) {
                handler.postDelayed(this, 500);
            } else {
                requestWxAccessToken();
            }
        }
    };
    /**
     * 点击事件
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Until the user accepts the agreement dialog, any click reopens it and nothing else
            // happens.
            if (prefs.getBoolean("isFirstOpen", true)) {
                ShortMessageLoginActivity.showAgreementDialog(prefs, context);
            } else {
                switch (v.getId()) {
                    case R.id.wxlogin_iv:
                        // WeChat login needs the agreement box checked and WeChat installed;
                        // otherwise a toast explains which condition failed and nothing is sent.
                        if (!agreeCheck.isChecked()) {
                            CustomToast.create(context, "请先勾选同意用户协议和隐私政策", 1).show();
                            return;
                        } else if (wxApi.isWXAppInstalled()) {
                            // Marks the third-party login type sent to the server as source, and
                            // clears wxCode so a code left from an earlier attempt does not end
                            // the polling at once.
                            loginType = "1";
                            wxLoginStarted = true;
                            wxCode = "";
                            SendAuth.Req req = new SendAuth.Req();
                            // snsapi_userinfo is the WeChat scope that permits the later
                            // sns/userinfo request for nickname and avatar.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxApi.sendReq(req);
                            // Removing pending callbacks first ensures a repeated click does not
                            // start a second polling loop.
                            handler.removeCallbacks(waitForWxCodeTask);
                            handler.post(waitForWxCodeTask);
                        } else {
                            CustomToast.create(context,
                                    "您的设备未安装微信，\n建议安装微信后再操作",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case R.id.forgetpwd_tv:
                        //忘记密码
                        Intent intent = new Intent(PassWordLoginActivity.this, ForgetPwdUernameActivity.class);
                        // The username is passed on only when it looks like an 11-character phone
                        // number.
                        if (!ListUtils.isEmpty(username) && username.length() == 11) {
                            intent.putExtra("phoneNumber", username);
                        }
                        startActivity(intent);
                        break;
                    case R.id.clear_iv:
                        passwordEdit.setText("");
                        clearPwdView.setVisibility(View.GONE);
                        break;
                    // Clearing the password also hides the login message, and the watcher then
                    // hides the clear icon and disables the button.
                    case R.id.clearpwd_iv://清除密码
                        passwordEdit.setText("");
                        loginMessageView.setVisibility(View.GONE);
                        break;
                    case R.id.clearusername_iv://清除账号
                        usernameEdit.setText("");
                        clearUsernameView.setVisibility(View.GONE);
                        break;
                    case R.id.showpwd_iv://隐藏密码
                        hidePwdView.setVisibility(View.VISIBLE);
                        showPwdView.setVisibility(View.GONE);
                        // PasswordTransformationMethod masks the text; setting the selection
                        // afterwards puts the cursor back at the end, since changing the
                        // transformation method moves it.
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordEdit.setSelection(passwordEdit.getText().length());
                        if (KeyboardUtils.isKeyboardShown(context, passwordEdit)) {
                            KeyboardUtils.openKeyboard(context, passwordEdit);
                        }
                        break;
                    case R.id.closepwd_iv://显示密码
                        showPwdView.setVisibility(View.VISIBLE);
                        hidePwdView.setVisibility(View.GONE);
                        KeyboardUtils.closeKeyboard(PassWordLoginActivity.this);
                        // HideReturnsTransformationMethod shows the password as plain text.
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passwordEdit.setSelection(passwordEdit.getText().length());
                        if (KeyboardUtils.isKeyboardShown(context, passwordEdit)) {
                            KeyboardUtils.openKeyboard(context, passwordEdit);
                        }
                        break;
                    case R.id.loginok_btn://登录
                        if (!agreeCheck.isChecked()) {
                            CustomToast.create(context, "请先勾选同意用户协议和隐私政策", 1).show();
                        } else {
                            // Uses the watcher-maintained fields, not the boxes directly.
                            loginWithPassword(username, password);
                        }
                        break;
                    case R.id.passwordlogin_tv://手机短信登录
                        startActivity(new Intent(context, ShortMessageLoginActivity.class));
                        break;
                    case R.id.btn_3://一键登录
                        // oneClickHelper exists only when setupOneClickLogin ran, which is also
                        // the only time btn_3 gets this listener.
                        oneClickHelper.startLogin();
                        break;
                    case R.id.btn_2://短信快速登录
                        startActivity(new Intent(context, ShortMessageLoginActivity.class));
                        break;
                    case R.id.btn_1:// 微信登陆
                        startActivity(new Intent(context, WxLoginActivity.class));
                        break;
                    case R.id.try_tv:
                        // Trial login needs no input; the entry is visible only after the ad reply
                        // enabled it.
                        loginWithUuid();
                        break;
                }
            }
        }
    };

    /**
     * 自动登录
     */
    protected void autoLogin() {
        // Runs only when a previous login stored login_state together with both the account name
        // and the encrypted password.
        boolean login_state = prefs.getBoolean("login_state", false);
        String uid = prefs.getString("account_user", null);
        String ppwd = prefs.getString("account_pwd", null);
        if (login_state && uid != null && ppwd != null) {
            try {
                PrefsHelper.PrefsEditor editor = prefs.editor();
                // Marks the next login as automatic for other screens that read this preference.
                editor.putString("autologin", "1");
                editor.apply();
                // The stored password is decrypted with the same key handlePasswordLoginResponse
                // used to encrypt it; a decryption failure is caught and no request is sent.
                loginWithPassword(uid, CryptoUtil.decrypt(ppwd, "PWD_KEY_PLACEHOLDER"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The background thread only sends message 2, so the Handler reopens this screen on
            // the main thread.
            new Thread(this::restartActivity).start();
        }
    }

    private void restartActivity() {
        handler.sendEmptyMessage(2);
    }

    /**
     * 获取微信授权成功获取access_token和openid
     */
    private void requestWxAccessToken() {
        // Exchanges the authorization code for access_token, openid and unionid using appId and
        // appSecret; wxCode must already be non-empty, which the polling task ensures.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + wxCode + "&grant_type=authorization_code";
        HttpRequestHelper
                .sendGetRequest(context,
                        requestTag,
                        url,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object stringResponse) {
                                onTokenResponse((String) stringResponse);
                            }

                            public void onTokenResponse(String response) {
                                if (response != null) {
                                    try {
                                        JSONObject result = new JSONObject(response);
                                        // getString throws when any of the three keys is missing,
                                        // as in an error reply; the catch then ends the chain with
                                        // no further request.
                                        String wx_access_token = result.getString("access_token");
                                        openId = result.getString("openid");
                                        unionId = result.getString("unionid");
                                        // The unionid is kept in both AppSettings and preferences
                                        // under WX_unionid.
                                        AppSettings.getInstance().saveUnionId(context, unionId);
                                        PrefsHelper.PrefsEditor editor = prefs.editor();
                                        editor.putString("WX_unionid", unionId);
                                        editor.apply();
                                        // The next request is posted to the Handler so it starts
                                        // on the main thread after this callback returns.
                                        handler.post(() -> onTokenReady(wx_access_token));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Only the part of the URL before '?' is logged, so the query
                                    // parameters stay out of the log.
                                    LogUtil.error("返回字符串为空", url.substring(0, url.indexOf('?')));
                                }
                            }

                            private void onTokenReady(String wx_access_token) {
                                requestWxUserInfo(wx_access_token, openId);
                            }

                        },
                        new Response.ErrorListener() {
                            // On network failure nothing is reported and the WeChat login simply
                            // stops.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
    }

    /**
     * 根据openId和access_token获取微信账户详情
     */
    private void requestWxUserInfo(final String wx_access_token, final String wx_user_openid) {
        // Second WeChat call: uses the access token and openid from the exchange to fetch the
        // user's nickname and avatar URL.
        String url = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + wx_access_token + "&openid=" + wx_user_openid;
        HttpRequestHelper
                .sendGetRequest(context,
                        requestTag,
                        url,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object stringResponse) {
                                onUserInfoResponse((String) stringResponse);
                            }

                            public void onUserInfoResponse(String userMsg) {
                                if (userMsg != null) {
                                    try {
                                        JSONObject userMsgJson = new JSONObject(userMsg);
                                        // Both keys must be present; if either is missing, the
                                        // JSONException stops the flow before the server login.
                                        headImageUrl = userMsgJson.getString("headimgurl");
                                        nickname = userMsgJson.getString("nickname");
                                        // The WeChat profile is stored in AppSettings before the
                                        // server login, so it is kept even if that login fails.
                                        AppSettings.getInstance().saveWxUserInfo(context, wx_user_openid, nickname, headImageUrl);
                                        handler.post(() -> onUserInfoReady(wx_user_openid));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    LogUtil.error("返回字符串为空", url.substring(0, url.indexOf('?')));
                                }
                            }

                            private void onUserInfoReady(String wx_user_openid) {
                                // loginType is still "1" from the WeChat click; unionId comes from
                                // the token step and the rest from this reply.
                                loginWithWx(loginType, wx_user_openid, unionId, headImageUrl, nickname);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
    }

    /**
     * 微信登录
     */
    private void loginWithWx(String wx_state, String openid, String unionid, String
            headimageurl, String wx_user_name) {
        // Loading view stays until handleWxLoginResponse or onWxLoginError dismisses it.
        showLoading("页面加载中，请稍候..", true);
        // Starts from the common parameters and adds the WeChat ones, so any same-named common key
        // is overwritten here.
        HashMap<String, String> params = RequestParamsUtil.getCommonParams(this);
        params.put("market", App.market);
        params.put("source", wx_state);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headimageurl);
        // The nickname is Base64-encoded with NO_WRAP so emoji and other characters travel safely
        // and no line break is added; getBytes uses the platform charset, UTF-8 on Android.
        params.put("nickname", Base64.encodeToString(wx_user_name.getBytes(), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        HttpRequestHelper.sendRequest(context,
                requestTag,
                App.baseUrl + "/bindThird/thirdauth",
                "【登录_注册】微信登录",
                params,
                response -> handleWxLoginResponse(openid, unionid, headimageurl, wx_user_name, wx_state, response),
                this::onWxLoginError
        );
    }

    /**
     * Handles three outcomes: errcode -1 means the WeChat account is not yet bound, errmsg "ok"
     * means logged in, and errcode 40002 shows the server message. Any other reply does nothing
     * beyond closing the loading view.
     */
    private void handleWxLoginResponse(String openid, String unionid, String headimageurl, String wx_user_name, String wx_state, String response) {
        dismissLoading();
        try {
            JSONObject object = new JSONObject(response);
            String errmsg = object.optString("errmsg");
            // optString turns a numeric -1 into "-1", so both a number and a string match; this is
            // checked before the "ok" case.
            if ("-1".equals(object.optString("errcode"))) {
                Intent intent = new Intent(context, BindingWxActivity.class);
                intent.putExtra("openid", openid);
                intent.putExtra("unionid", unionid);
                intent.putExtra("headimgurl", headimageurl);
                intent.putExtra("nick", wx_user_name);
                // The binding screen gets the full WeChat profile and is started for a result with
                // request code 0.
                startActivityForResult(intent, 0);
            } else if ("ok".equals(errmsg)) {
                // The whole reply is parsed as an Account, so its field names must match the
                // Account bean.
                Account wx_user_account = new Gson().fromJson(object.toString(), Account.class);
                App.saveAccount(context, wx_user_account);
                PrefsHelper.PrefsEditor editor = prefs.editor();
                // Marks the session as a WeChat login; no password is stored, so autoLogin will
                // not run for this account.
                editor.putBoolean("login_state", true);
                editor.putBoolean("weixinlogin", true);
                editor.putString("app_account", object.toString());
                editor.putString("account_user", wx_user_account.getUsername());
                editor.putString("source", wx_state);
                editor.putString("openid", openid);
                editor.putString("unionid", unionid);
                editor.putBoolean("is_checked", true);
                editor.putString("sessionid", wx_user_account.getSessionid());
                editor.apply();
                // Hands off to course selection; the chosen course returns through onAppMessage.
                ShortMessageLoginActivity.openSelectSubject(context, appHandler);
            } else if (object.optInt("errcode") == 40002) {
                CustomToast.create(context, errmsg, 0).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onWxLoginError(VolleyError error) {
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissLoading();
    }

    /**
     * 密码登录
     */
    private void loginWithPassword(String username, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.market);
        params.put("user", username);
        params.put("pwd", password);
        params.put("from", "androidapp");
        // The common parameters are added last, so any key they share with the ones above replaces
        // it.
        params.putAll(RequestParamsUtil.getCommonParams(this));
        showLoading(false);
        HttpRequestHelper.sendRequest(context,
                requestTag,
                App.baseUrl + "/userInfo/applogin",
                "【登录_注册】app密码登录",
                params,
                s -> handlePasswordLoginResponse(s),
                e -> onPasswordLoginError(e)
        );
    }

    /**
     * 免费体验登录
     */
    private void loginWithUuid() {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("market", App.market);
        params.putAll(RequestParamsUtil.getCommonParams(this));
        HttpRequestHelper.sendRequest(context,
                requestTag,
                App.baseUrl + "/userInfo/uuidlogin",
                "【登录_注册】uuid登录",
                params,
                response -> handleUuidLoginResponse(response),
                this::onUuidLoginError
        );
    }

    /**
     * 处理登录响应
     */
    private void handlePasswordLoginResponse(String response) {
        dismissLoading();
        try {
            JSONObject result = new JSONObject(response);
            int errcode = result.getInt("errcode");
            int isBindWX = result.optInt("isBindWx");
            if (errcode == 0) {
                account = new Gson().fromJson(result.toString(), Account.class);
                App.saveAccount(context, account);
                // Tells the one-click helper about the success when the one-click layout is
                // active.
                if (oneClickHelper != null) {
                    oneClickHelper.onLoginSuccess();
                }
                // A real login clears any earlier trial state, both in App and in preferences.
                App.isTryLogin = false;
                prefs.editor().putBoolean("login_state", true)
                        .putBoolean("isTryLogin", App.isTryLogin)
                        .putString("app_account", result.toString())
                        .putString("account_user", account.getUsername())
                        .putString("account_pwd", CryptoUtil.encrypt(password, "PWD_KEY_PLACEHOLDER"))
                        .putString("sessionid", account.getSessionid())
                        .apply();
                // Course selection waits until the profile has been fetched and merged into the
                // account.
                fetchUserInfo();
            } else {
                String errmsg = result.optString("errmsg");
                CustomToast.create(context, errmsg, 0).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request shows the shared network error text.
     */
    private void onPasswordLoginError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /**
     * 处理UUID登录响应
     */
    private void handleUuidLoginResponse(String response) {
        dismissLoading();
        try {
            JSONObject result = new JSONObject(response);
            if (result.getInt("errcode") == 0) {
                account = new Gson().fromJson(result.toString(), Account.class);
                // The trial flag is set before saveAccount and stored with the account;
                // account_user and account_pwd are not written, so this session gives autoLogin
                // nothing to replay.
                App.isTryLogin = true;
                App.saveAccount(context, account);
                prefs.editor().putBoolean("login_state", true)
                        .putString("app_account", result.toString())
                        .putString("sessionid", account.getSessionid())
                        .putString("uid", account.getUid())
                        .putBoolean("isTryLogin", App.isTryLogin)
                        .apply();
                // Same hand-off to course selection as the other login paths.
                ShortMessageLoginActivity.openSelectSubject(context, appHandler);
            } else {
                String errmsg = result.optString("errmsg");
                CustomToast.create(context, errmsg, 0).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUuidLoginError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /**
     * 获取个人资料
     */
    public void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.market);
        params.put("appId", appId);
        HttpRequestHelper.sendRequest(context,
                requestTag,
                App.baseUrl + "/userInfo/findUserInfo",
                "【个人资料】获取个人资料",
                params,
                response -> handleUserInfoResponse(response),
                this::onUserInfoError
        );
    }

    /**
     * 处理用户信息响应
     */
    private void handleUserInfoResponse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // Only a zero errcode continues to course selection; any other reply leaves the user
            // on this screen without a message.
            if (result.optInt("errcode") == 0) {
                // The reply's userInfo object is the source for every profile field below; missing
                // string fields become empty text.
                JSONObject object = result.optJSONObject("userInfo");
                String nickName = object.optString("nickName");
                String sex = object.optString("sex");
                String icon = object.optString("icon");
                String level = object.optString("level", "");
                String validay = object.optString("validay", "");
                String address = object.optString("address", "");
                String newAddress = object.optString("newAddress", "");

                // An empty nickname is built from the uid: a uid longer than 6 keeps only its last
                // 6 characters, so "1234567890" gives 考友567890, while "4321" gives 考友4321.
                if (TextUtils.isEmpty(nickName)) {
                    if (App.getAccount(context).getUid().length() > 6) {
                        nickName = "考友" + App.getAccount(context).getUid().substring(App.getAccount(context).getUid().length() - 6);
                    } else {
                        nickName = "考友" + App.getAccount(context).getUid();
                    }
                }

                // The profile fields are merged into the account from the login reply, which keeps
                // its session id, and then saved again.
                account.setNickname(nickName);
                account.setSex(sex);
                account.setIcon(icon);
                account.setLevel(level);
                account.setValiday(validay);
                account.setAddress(address);
                account.setNewAddress(newAddress);
                String cardType = object.optString("cardType", "");
                account.setCardType(cardType);
                App.saveAccount(context, account);
                ShortMessageLoginActivity.openSelectSubject(context, appHandler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUserInfoError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    @Override
    protected void onAppMessage(Message message) {
        switch (message.what) {
            // Message 1824 carries the chosen HomeSelectCourse; it is stored as JSON under
            // App_category and the same JSON is passed to MainActivity. A null obj is ignored.
            case 1824:
                if (message.obj != null) {
                    HomeSelectCourse appCourse = (HomeSelectCourse) message.obj;
                    PrefsHelper.PrefsEditor editor = prefs.editor();
                    editor.putString("App_category", new Gson().toJson(appCourse));
                    editor.apply();
                    startActivity(new Intent(this, MainActivity.class)
                            .putExtra("homeSelectCourse", new Gson().toJson(appCourse)));
                }
                break;
            default:
                // Other message codes go to the parent class handler.
                super.onAppMessage(message);
                break;
        }
    }
}
