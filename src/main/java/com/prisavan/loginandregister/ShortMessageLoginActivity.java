/*
 * Runs a phone-number login screen that offers an SMS verification code, WeChat authorization,
 * password login, one-click login and an anonymous trial login. Typed digits are reformatted as "3
 * 4 4" with spaces; the send button strips the spaces, then requestRandom and requestSmsCode run
 * in that order, and the code entry screen opens. WeChat login sends an auth request and polls
 * BaseActivity.wxCode every 500 ms, then chains fetchAccessToken, fetchUserInfo and bindWxAccount.
 * A successful login writes the account to PrefsHelper and calls openSelectSubject, and a course
 * delivered as message 1824 opens MainActivity. Every button routed through clickListener first
 * reopens the agreement dialog while the "isFirstOpen" preference is still true.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import util.LogUtil;
import util.NetworkUtils;
import util.PrefsHelper;
import util.ViewClickListener;
import util.RequestParamsUtil;
import util.LoginChecker;
import util.AppCleaner;
import util.HttpRequestHelper;
import util.DisplayUtils;

import settings.AppSettings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.RegistrationAgreementActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.CustomToast;
import com.prisavan.view.ConfirmDialogBuilder;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * context, tag, messageHandler, wxAppId, wxAppSecret and the loading helpers are not declared here
 * and come from the BaseActivity hierarchy; the methods below rely on them throughout.
 */
public class ShortMessageLoginActivity extends BaseActivity {
    private ImageView clearIv, backIv, wxLoginIv;
    private EditText phoneEdit;
    private TextView sendCodeTv,
            sendCodeDisabledTv,
            loginMessageTv,
            passwordLoginTv,
            userAgreementTv,
            tryTv;
    private LinearLayout centerLayout;
    /**
     * Only setupBottomLayout creates this helper, so it stays null on the plain layout;
     * requestSmsCode and onBackPressed both check it for null, and only the btn_3 button (wired in
     * the same method) uses it without a check.
     */
    private LoginHelper loginHelper;
    private CheckBox agreeCheck;
    /**
     * phoneNumber holds either the spaced text copied by afterTextChanged or the 11 bare digits
     * set by the send button. sendsmsToken comes from requestRandom and is required by
     * requestSmsCode; smsCode is forwarded to the code entry screen; the WeChat fields are filled
     * along the fetchAccessToken, fetchUserInfo chain.
     */
    private String phoneNumber, sendsmsToken, random, smsCode, openId, unionId, headImageUrl, nickname;
    /**
     * Seconds left on the resend timer, updated on each tick and reset to 0 in onFinish; while it
     * is above 0 afterTextChanged keeps the send button hidden.
     */
    private long countdownSeconds = 0;
    private Account account = new Account();
    /**
     * Set to "1" just before a WeChat auth request and sent later as the "source" field by
     * bindWxAccount.
     */
    public static String wxSource;
    private PrefsHelper prefs;
    /**
     * Copied from BaseActivity.wxApi when the WeChat icon is tapped; bindWxAccount reads it to
     * report the WeChat API level.
     */
    public static IWXAPI wxApi;
    /**
     * Read from the launching intent; when true, initViews first shows a notice that the account
     * was signed in elsewhere.
     */
    private boolean isOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_short_messagelogin_layout);
        // prefs must exist before showAgreementDialog, which reads the "isFirstOpen" flag from it.
        prefs = new PrefsHelper(context, null, 0);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        // initViews runs before requestAdList, so tryTv is already bound when the ad response
        // sends message 1 to reveal it.
        showAgreementDialog(prefs, context);
        initViews();
        requestAdList();
    }

    /**
     * Static so other screens can show the same dialog. It appears only while "isFirstOpen" is
     * true (default true when the key is absent). The dialog cannot be cancelled; the decline
     * button only dismisses it without touching the flag, so the next gated click shows it again,
     * while the accept button stores false and the dialog stops appearing.
     */
    public static void showAgreementDialog(PrefsHelper prefs, Context context) {
        if (prefs.getBoolean("isFirstOpen", true)) {
            Dialog dialog = new Dialog(context, R.style.dialog_style);
            dialog.setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.act_agreement_dialog, null);
            // requestWindowFeature has to come before setContentView, which runs at the end of
            // this method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                // A transparent decor with zero padding lets the MATCH_PARENT width reach the
                // screen edges so the inflated layout draws its own background.
                window.getDecorView().setBackgroundColor(0);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
            TextView textView = view.findViewById(R.id.content_tv);
            view.findViewById(R.id.notuse_tv).setOnClickListener(v -> dialog.dismiss());
            view.findViewById(R.id.okuse_tv).setOnClickListener(v -> {
                PrefsHelper.PrefsEditor editor = prefs.edit();
                editor.putBoolean("isFirstOpen", false);
                editor.apply();
                dialog.dismiss();
            });
            // If setting a span throws, for example when a title marker is not found and indexOf
            // gives -1, the error is printed and the dialog is still shown with the layout's own
            // text instead of the linked text.
            try {
                // Default agreement text; the branches below swap in variant wording for specific
                // build flavors, keeping the same 《用户协议》 and 《隐私政策》 markers the span code searches
                // for.
                String content = "感谢您使用示例应用APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4000000000电话与我们联系。";
                if ("1414".equals("1183")) {
                    content = "感谢您使用证券一般从业资格考试APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4000000000电话与我们联系。";
                } else if ("cn.talnono_fire_control".equals("cn.pelvefen")) {
                    content = "感谢您使用证券一般从业资格考试APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4000000000电话与我们联系。";
                } else if (MainActivity.isGroupOneBuild() || MainActivity.isCloudBuild() || MainActivity.isTfkingBuild()) {
                    content = "感谢您使用证券一般从业资格考试APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4000000000电话与我们联系。";
                }
                // Each index points at the opening 《, and each span ends at index plus the marker
                // length, so the brackets are part of the tappable range.
                int indexOne = content.indexOf("《用户协议》");
                int indexTwo = content.indexOf("《隐私政策》");
                SpannableString spannableString = new SpannableString(content);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        openUserAgreement(context);
                    }
                };
                spannableString.setSpan(clickableSpan, indexOne, indexOne + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpanTwo = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        openPrivacyPolicy(context);
                    }
                };
                spannableString.setSpan(clickableSpanTwo, indexTwo, indexTwo + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // ClickableSpan draws its range underlined in the link color; this span paints the
                // same range in theme_home_bar_text and switches the underline off, so the titles
                // show as plain colored text.
                UnderlineSpan underlineSpan = new UnderlineSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(underlineSpan, indexOne, indexOne + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpanTwo = new UnderlineSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(underlineSpanTwo, indexTwo, indexTwo + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
                // Without LinkMovementMethod taps on the TextView are not dispatched to the
                // ClickableSpan objects and the titles would not open anything.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(view);
            dialog.show();
        }
    }

    @Override
    public void ensurePermissions() {
        super.ensurePermissions();
        // Dark status-bar icons are tried first; if that call reports failure, a fixed status-bar
        // color is set instead.
        if (!LoginChecker.trySetLightStatusBar(this, true)) {
            LoginChecker.setStatusBarColor(this, 1426063360);
        }
    }

    private void initViews() {
        if (isOnline) {
            // The dialog's only button just clears any loading indicator; the user stays on this
            // login screen.
            ConfirmDialogBuilder.with(context)
                    .setContent("你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER)
                    .setButton("我知道了", (which, view) -> dismissLoading())
                    .show();
        }

        tryTv = findViewById(R.id.try_tv);
        tryTv.setOnClickListener(clickListener);
        userAgreementTv = findViewById(R.id.userpt_tv);
        agreeCheck = findViewById(R.id.bottom_check);
        passwordLoginTv = findViewById(R.id.passwordlogin_tv);
        clearIv = findViewById(R.id.clear_iv);
        backIv = findViewById(R.id.gobcak_iv);
        wxLoginIv = findViewById(R.id.wxlogin_iv);
        centerLayout = findViewById(R.id.center_view);

        // When this check is true, WeChat login is hidden and the back arrow switches to the black
        // icon.
        if (DisplayUtils.isEnabled(0, false)) {
            wxLoginIv.setVisibility(View.GONE);
            backIv.setImageResource(R.mipmap.toback_black);
        }

        phoneEdit = findViewById(R.id.enterNum_et);
        sendCodeTv = findViewById(R.id.getshortokenter_btn);
        sendCodeDisabledTv = findViewById(R.id.getshortnoenter_btn);

        loginMessageTv = findViewById(R.id.loginmessage_tv);
        clearIv.setOnClickListener(clickListener);
        passwordLoginTv.setOnClickListener(clickListener);
        sendCodeTv.setOnClickListener(clickListener);
        wxLoginIv.setOnClickListener(clickListener);
        phoneEdit.addTextChangedListener(phoneWatcher);
        // Default agreement line, used when neither setupBottomLayout nor the flavor checks below
        // replace it.
        String agreeMessage = "登录代表同意示例应用《用户协议》和《隐私政策》";
        View bottomView = findViewById(R.id.bottom_layout);

        if (bottomView != null) {
            // A matching package-style key or a group-one build switches to the alternate layout,
            // whose helper returns its own agreement line and rebinds userAgreementTv and
            // agreeCheck.
            switch ("cn.pelvefen") {
                case "com.prisavan":
                    agreeMessage = setupBottomLayout(bottomView);
                    break;
                case "com.bkquestionbank_abuilding":
                    agreeMessage = setupBottomLayout(bottomView);
                    break;
                case "cn.talnono_cpa":
                    agreeMessage = setupBottomLayout(bottomView);
                    break;
                default:
                    if (MainActivity.isGroupOneBuild()) {
                        agreeMessage = setupBottomLayout(bottomView);
                    }
                    break;
            }
        }

        // These flavor checks run after the layout choice, so their wording wins over the text
        // returned by setupBottomLayout.
        if ("1414".equals("1183") || MainActivity.isCloudBuild() || MainActivity.isTfkingBuild() || MainActivity.isLegacyBuild()) {
            agreeMessage = "登录代表同意《用户协议》和《隐私政策》";
        } else if ("cn.talnono_fire_control".equals("cn.pelvefen")) {
            agreeMessage = "登录代表您已同意示例平台《用户协议》和《隐私政策》";
        }

        // 链接范围包含协议名两侧的括号
        int indexOne = agreeMessage.indexOf("用户协议") - 1, indexTwo = agreeMessage.indexOf("隐私政策") - 1;
        // Worked example: in the default line "用户协议" starts at index 11, so indexOne is 10 and the
        // span covers 10..16, exactly 《用户协议》. With setupBottomLayout's line the 「 sits at 6,
        // giving 6..12. The fixed width of 6 assumes a one-character bracket on each side of a
        // four-character title.
        SpannableString spannableString = new SpannableString(agreeMessage);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUserAgreement(context);
            }
        };
        spannableString.setSpan(clickableSpan, indexOne, indexOne + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanTwo = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openPrivacyPolicy(context);
            }
        };
        spannableString.setSpan(clickableSpanTwo, indexTwo, indexTwo + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UnderlineSpan underlineSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Same recoloring as in the dialog, here through the activity's resources.
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(underlineSpan, indexOne, indexOne + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpanTwo = new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(underlineSpanTwo, indexTwo, indexTwo + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        userAgreementTv.setText(spannableString);
        userAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Pre-checked; after setupBottomLayout this is the center_check box rather than
        // bottom_check.
        agreeCheck.setChecked(true);
    }

    /**
     * Switches to the alternate layout: rebinds the agreement text and checkbox to the center
     * views, hides the password-login link, shows the center and bottom areas, and labels btn_2
     * and btn_3 as password and one-click login. It also creates loginHelper, which changes what
     * onBackPressed and requestSmsCode do. The returned line uses 「」 brackets, still one character
     * wide, so the 6-character span arithmetic in initViews fits.
     */
    private String setupBottomLayout(View bottomView) {
        View layoutView = bottomView;
        userAgreementTv = findViewById(R.id.user_rpt_tv);
        agreeCheck = findViewById(R.id.center_check);
        loginHelper = new LoginHelper(this);
        userAgreementTv.setVisibility(View.VISIBLE);
        passwordLoginTv.setVisibility(View.GONE);
        centerLayout.setVisibility(View.VISIBLE);
        layoutView.setVisibility(View.VISIBLE);
        TextView pwdBtn = layoutView.findViewById(R.id.btn_2);
        TextView methodBtn = layoutView.findViewById(R.id.btn_3);
        pwdBtn.setText("密码登录");
        pwdBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwd_login, 0, 0);
        methodBtn.setText("一键登录");
        methodBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);
        View wxBtn = layoutView.findViewById(R.id.btn_1);
        // Only the visibility changes; the click listener is attached either way.
        if (DisplayUtils.isEnabled(0, false)) {
            wxBtn.setVisibility(View.GONE);
        }
        wxBtn.setOnClickListener(clickListener);
        pwdBtn.setOnClickListener(clickListener);
        methodBtn.setOnClickListener(clickListener);
        return "登录代表同意「用户协议」 「隐私政策」";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator left over when returning to this screen, then sets the
        // static foreground flag on LoginHelper.
        dismissLoading();
        LoginHelper.isForeground = true;
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // Gate for every button wired to this listener: until the agreement is accepted, each
            // tap reopens the dialog and does nothing else.
            if (prefs.getBoolean("isFirstOpen", true)) {
                showAgreementDialog(prefs, context);
                return;
            }
            switch (v.getId()) {
                case R.id.clear_iv:
                    // Clearing the field also triggers phoneWatcher, whose empty-text branch hides
                    // the clear icon again; the hint text and color are reset to the default
                    // message.
                    phoneEdit.setText("");
                    clearIv.setVisibility(View.GONE);
                    loginMessageTv.setTextColor(getResources()
                            .getColor(R.color.g222222));
                    loginMessageTv.setText("未注册的手机号码验证后将自动创建账号");
                    break;
                case R.id.passwordlogin_tv:
                    // MainActivity is finished before switching to password login.
                    App.finishActivity(MainActivity.class);
                    String Tel = "";
                    Intent password = new Intent(ShortMessageLoginActivity.this,
                            PassWordLoginActivity.class);
                    if (!"".contentEquals(phoneEdit.getText())
                            && phoneEdit.getText().length() > 0) {
                        // Strips the two display spaces: "138 1234 5678" gives substrings 0..3,
                        // 4..8, 9..13, i.e. "13812345678". Input shorter than 13 characters passes
                        // an empty number, and the field is cleared once the number is handed
                        // over.
                        String val = phoneEdit.getText().toString();
                        if (val.length() < 13) {
                            Tel = "";
                        } else {
                            Tel = val.substring(0, 3) + val.substring(4, 8)
                                    + val.substring(9, 13);
                        }
                        password.putExtra("ShortMsgTel", Tel);
                        phoneEdit.setText("");
                    }
                    LogUtil.debug(tag, "onClick: TelPhone======" + Tel);
                    LogUtil.debug(tag, "onClick: TelPhone======" + Tel.length());
                    startActivity(password);
                    break;
                case R.id.getshortokenter_btn:
                    // Sending a code requires the agreement box to be checked.
                    if (!agreeCheck.isChecked()) {
                        CustomToast.create(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String phone = phoneEdit.getText().toString();
                    // The send button only becomes visible at 13 formatted characters, which is
                    // the case this substring split expects; the 11-digit check then rejects
                    // anything whose stripped form is not exactly 11 characters.
                    phoneNumber = phone.substring(0, 3) + phone.substring(4, 8)
                            + phone.substring(9, 13);
                    LogUtil.debug(tag, "Tel: Phone======" + phoneNumber.length());
                    if (phoneNumber.length() != 11) {
                        loginMessageTv.setTextColor(getResources()
                                .getColor(R.color.gd12513));
                        loginMessageTv.setText("手机号格式错误，请重新输入");
                    } else {
                        // Starts the two-step exchange: fetch a random and token, then send the
                        // SMS.
                        requestRandom(phoneNumber);
                    }
                    break;
                // btn_1, btn_2 and btn_3 only get this listener in setupBottomLayout, which is
                // also where loginHelper is created, so btn_3 never runs with it null.
                case R.id.btn_1:
                    startActivity(new Intent(context, WxLoginActivity.class));
                    break;
                case R.id.btn_2:
                    startActivity(new Intent(context, PassWordLoginActivity.class));
                    break;
                case R.id.btn_3:
                    loginHelper.startOneClickLogin();
                    break;
                case R.id.try_tv:
                    requestUuidLogin();
                    break;
                case R.id.wxlogin_iv:
                    // WeChat login also requires the agreement box to be checked.
                    if (!agreeCheck.isChecked()) {
                        CustomToast.create(context, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    wxApi = BaseActivity.wxApi;
                    if (wxApi.isWXAppInstalled()) {
                        wxSource = "1";
                        // Marks a WeChat login as pending and empties wxCode, so the poll below
                        // waits for the code from this request instead of an earlier one.
                        BaseActivity.wxLoginPending = true;
                        BaseActivity.wxCode = "";
                        SendAuth.Req wxreq = new SendAuth.Req();
                        wxreq.scope = "snsapi_userinfo";
                        wxreq.state = "wechat_sdk_demo";
                        wxApi.sendReq(wxreq);
                        // Removing before posting keeps a single polling loop even if the icon is
                        // tapped repeatedly.
                        handler.removeCallbacks(pollRunnable);
                        handler.post(pollRunnable);
                    } else {
                        CustomToast toast = CustomToast.create(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Exchanges the authorization code in BaseActivity.wxCode for an access token at WeChat's
     * OAuth endpoint. An "errcode" key in the reply shows a toast with that code. Otherwise openid
     * and unionid are stored, unionid is saved both through AppSettings and under "WX_unionid",
     * and the profile request follows. A missing key makes getString throw, so the exception is
     * printed and the chain stops there.
     */
    private void fetchAccessToken() {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId + "&secret=" + wxAppSecret + "&code=" + BaseActivity.wxCode + "&grant_type=authorization_code";
        HttpRequestHelper.get(context, tag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("errcode")) {
                            handler.post(() -> {
                                CustomToast toast = CustomToast.create(context, "发生了错误，错误码：" + jsonObject.optString("errcode"), Toast.LENGTH_SHORT);
                                toast.show();
                            });
                        } else {
                            final String access_token = jsonObject.getString("access_token");
                            openId = jsonObject.getString("openid");
                            unionId = jsonObject.getString("unionid");
                            AppSettings.getInstance().saveUnionId(context, unionId);
                            PrefsHelper.PrefsEditor editor = prefs.edit();
                            editor.putString("WX_unionid", unionId);
                            editor.apply();
                            handler.post(() -> fetchUserInfo(access_token, openId));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.error("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Second WeChat step: reads the avatar URL and nickname, saves them with openId through
     * AppSettings, then passes everything to bindWxAccount along with wxSource and the unionId
     * stored by the previous step.
     */
    private void fetchUserInfo(String access_token, final String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openId;
        HttpRequestHelper.get(context, tag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        headImageUrl = jsonObject.getString("headimgurl");
                        nickname = jsonObject.getString("nickname");
                        AppSettings.getInstance().saveWxProfile(context, openId, nickname, headImageUrl);
                        handler.post(() -> bindWxAccount(wxSource, openId, unionId, headImageUrl, nickname));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.error("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    // 轮询等待微信授权回调写入 code
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once a non-empty code appears it stops rescheduling itself, so fetchAccessToken runs
            // once per code; until then it checks again every 500 ms.
            if (!TextUtils.isEmpty(BaseActivity.wxCode)) {
                fetchAccessToken();
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Asks the app server whether this WeChat identity is linked to an account. An errcode of "-1"
     * means not linked and opens BindingWxActivity with the identity; an errmsg of "ok" signs the
     * user in; errcode 40002 shows the server message. Any other reply only dismisses the loading
     * indicator.
     */
    private void bindWxAccount(String source, String openId, String unionId, String headimgurl, String nick) {
        showLoadingDialog("页面加载中，请稍候..", true);
        HashMap<String, String> params = RequestParamsUtil.build(this);
        params.put("market", App.market);
        params.put("source", source);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headimgurl);
        // The nickname is sent Base64 encoded without line breaks, using the platform default
        // charset (UTF-8 on Android); for example "Tom" becomes "VG9t".
        params.put("nickname", Base64.encodeToString(nick.getBytes(), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        HttpRequestHelper.post(context, tag, App.baseUrl + "/bindThird/thirdauth", "【登录_注册】微信登录", params,
                response -> {
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String errmsg = jsonObject.optString("errmsg");
                        // The "-1" test compares errcode as a string, while the 40002 test below
                        // reads it as a number.
                        if ("-1".equals(jsonObject.optString("errcode"))) {
                            // 未绑定
                            Intent bindingWx = new Intent(context, BindingWxActivity.class);
                            bindingWx.putExtra("openid", openId);
                            bindingWx.putExtra("unionid", unionId);
                            bindingWx.putExtra("headimgurl", headimgurl);
                            bindingWx.putExtra("nick", nick);
                            startActivityForResult(bindingWx, 0);
                        } else if ("ok".equals(errmsg)) {
                            Account account = new Gson().fromJson(jsonObject.toString(),
                                    Account.class);
                            // The account is stored through App.saveAccount and in prefs,
                            // including the raw JSON, the WeChat identifiers and the session id,
                            // before subject selection starts.
                            App.saveAccount(context, account);
                            PrefsHelper.PrefsEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            editor.putBoolean("weixinlogin", true);
                            editor.putString("app_account", jsonObject.toString());
                            editor.putString("account_user", account.getUsername());
                            editor.putString("source", source);
                            editor.putString("openid", openId);
                            editor.putString("unionid", unionId);
                            editor.putBoolean("is_checked", true);
                            editor.putString("sessionid", account.getSessionid());
                            editor.apply();
                            // false marks a real login, as opposed to the trial login;
                            // onBackPressed checks this flag.
                            App.isTryLogin = false;
                            openSelectSubject(context, messageHandler);
                        } else if (jsonObject.optInt("errcode") == 40002) {
                            CustomToast.create(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                },
                error -> {
                    dismissLoading();
                    // Every request failure in this screen passes 273; onRequestFailed ignores the
                    // value.
                    onRequestFailed(273);
                });
    }

    /**
     * Shared post-login step: finishes MainActivity and requests the exam course list for the
     * fixed id "1183", with the given handler receiving the result. In this activity,
     * handleMessage handles what 1824 carrying a HomeSelectCourse.
     */
    public static void openSelectSubject(Context context, Handler handler) {
        App.finishActivity(MainActivity.class);
        new PrefsHelper(context, null, 0);
        SelectSubjectActivity.fetchExamCourses(context, handler, "1183");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is sent by handleAdResponse; the trial-login link appears only
                    // when the server enabled it.
                    if (App.showTryLogin)
                        tryTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    };

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // A null obj is ignored. Otherwise the selected course is saved as JSON under
            // "App_category" and the same JSON is passed to MainActivity as "homeSelectCourse".
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse course = (HomeSelectCourse) msg.obj;
                    PrefsHelper.PrefsEditor editor = prefs.edit();
                    editor.putString("App_category", new Gson().toJson(course));
                    editor.apply();
                    startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", new Gson().toJson(course)));
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    CountDownTimer countDownTimer;

    /**
     * Second step of the SMS flow, using the sendsms_token from requestRandom. errcode defaults to
     * -1 when absent, so a reply without it counts as failure and shows errmsg. On success the
     * returned code is kept, the send button is swapped for the disabled one, and a 60 s timer
     * ticks once a second.
     */
    private void requestSmsCode(String phoneNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sendsms_token", sendsmsToken);
        params.put("mobile", phoneNumber);
        params.put("market", App.market);
        showLoading(false);
        HttpRequestHelper.post(context, tag, App.baseUrl + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码", params, response -> {
            dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errcode = jsonObject.optInt("errcode", -1);
                String errmsg = jsonObject.optString("errmsg");
                if (errcode == 0) {
                    smsCode = jsonObject.optString("code");
                    sendCodeDisabledTv.setVisibility(View.VISIBLE);
                    sendCodeTv.setVisibility(View.GONE);
                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Example: 42 500 ms remaining shows "(42s)", since integer division
                            // drops the fraction.
                            countdownSeconds = millisUntilFinished / 1000;
                            sendCodeDisabledTv.setText("获取短信验证码 (" + countdownSeconds + "s)");
                        }

                        @Override
                        public void onFinish() {
                            countdownSeconds = 0;
                            sendCodeDisabledTv.setText("获取短信验证码");
                            // After the countdown the send button returns only if the field still
                            // holds a full 13-character formatted number.
                            if (phoneEdit.getText().toString().trim().length() == 13) {
                                sendCodeDisabledTv.setVisibility(View.GONE);
                                sendCodeTv.setVisibility(View.VISIBLE);
                            } else {
                                sendCodeDisabledTv.setVisibility(View.VISIBLE);
                                sendCodeTv.setVisibility(View.GONE);
                            }
                        }
                    }.start();

                    // start() delivers its first tick later, not during this call, so this reads
                    // the value left by an earlier timer; it is 0 when none was running, and then
                    // the code entry screen opens.
                    if (countdownSeconds == 0) {
                        if (loginHelper != null) {
                            loginHelper.quitAuthPage();
                        }
                        Intent intent = new Intent(this, VerificationCodeLoginActivity.class);
                        String strPhone = phoneEdit.getText().toString();
                        // The stored phoneNumber is preferred; the raw field text is used only
                        // when it is null or empty, and if both are empty a toast asks for the
                        // number and the success toast is skipped.
                        if (this.phoneNumber == null) {
                            if (strPhone.isEmpty()) {
                                Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                intent.putExtra("telphone", strPhone);
                            }
                        } else {
                            if (this.phoneNumber.isEmpty()) {
                                if (strPhone.isEmpty()) {
                                    Toast.makeText(context, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    intent.putExtra("telphone", strPhone);
                                }
                            } else {
                                intent.putExtra("telphone", this.phoneNumber);
                            }
                        }
                        intent.putExtra("code", smsCode);
                        startActivity(intent);
                    }
                    CustomToast.create(context, "验证码发送成功", Toast.LENGTH_LONG).show();
                } else {
                    CustomToast.create(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }, error -> {
            dismissLoading();
            onRequestFailed(273);
        });
    }

    /**
     * 隐私政策
     */
    public static void openPrivacyPolicy(Context context) {
        context.startActivity(new Intent(context, RegistrationAgreementActivity.class)
                .putExtra("isUserRpt", false));
    }

    public static void openUserAgreement(Context context) {
        context.startActivity(new Intent(context, RegistrationAgreementActivity.class)
                .putExtra("isUserRpt", true));
    }

    /**
     * 请求广告列表
     */
    private void requestAdList() {
        // Of the ad list reply only the isShowTryLogin flag is used here.
        HashMap<String, String> params = new HashMap<String, String>(16);
        params.put("type", "openBanner");
        params.put("market", App.market);
        showLoading(false);
        HttpRequestHelper.post(context, tag, App.baseUrl + "/userInfo/getAdList", "【首页】获取广告列表", params,
                this::handleAdResponse,
                this::onAdRequestError);
    }

    private void handleAdResponse(String response) {
        dismissLoading();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both errcode 0 and isShowTryLogin "1" are needed; the static flag is set before
            // message 1 is sent, because the handler checks it.
            if (jsonObject.optInt("errcode") == 0 && "1".equals(jsonObject.optString("isShowTryLogin"))) {
                App.showTryLogin = true;
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void onAdRequestError(VolleyError error) {
        dismissLoading();
    }

    /**
     * First step of the SMS flow: fetches a random value and a sendsms_token for this IP. A
     * non-zero errcode shows the network error toast; a reply without errcode makes getInt throw,
     * which is printed, so no SMS is requested.
     */
    private void requestRandom(String phoneNumber) {
        HashMap<String, String> params = new HashMap<>(16);
        params.put("ip", NetworkUtils.getIpAddress());
        HttpRequestHelper.post(context, tag, App.baseUrl + "/userInfo/getrandom", "【登录_注册】短信注册登录验证_第一步_获取random", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("errcode") == 0) {
                            random = jsonObject.optString("random");
                            sendsmsToken = jsonObject.optString("sendsms_token");
                            requestSmsCode(phoneNumber);
                        } else {
                            showToast(R.string.network_error);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                },
                error -> {
                    onRequestFailed(273);
                });
    }


    @Override
    protected void onRequestFailed(int state) {
        // The state code is ignored; every failure gets the same showFailure response.
        showFailure();
    }

    /**
     * uuid 登录
     */
    private void requestUuidLogin() {
        // Trial login identified by device parameters. RequestParamsUtil values are added last, so
        // any key they share with ip or market replaces it.
        HashMap<String, String> params = new HashMap<String, String>(16);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("market", App.market);
        params.putAll(RequestParamsUtil.build(this));
        HttpRequestHelper.post(context, tag, App.baseUrl + "/userInfo/uuidlogin", "【登录_注册】uuid登录", params,
                response -> {
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.getInt("errcode");
                        if (errcode == 0) {
                            account = new Gson().fromJson(jsonObject.toString(),
                                    Account.class);
                            // true marks a trial session; it is saved under "isTryLogin" and keeps
                            // onBackPressed from clearing user data.
                            App.isTryLogin = true;
                            App.saveAccount(context, account);
                            PrefsHelper.PrefsEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            editor.putString("app_account", jsonObject.toString());
                            editor.putString("sessionid", account.getSessionid());
                            editor.putString("uid", account.getUid());
                            editor.putBoolean("isTryLogin", App.isTryLogin);
                            editor.apply();
                            openSelectSubject(context, messageHandler);
                        } else if (errcode == 40002) {
                            CustomToast.create(context, "试用失败，请插入SIM卡后重试~", Toast.LENGTH_SHORT).show();
                        } else {
                            String errmsg = jsonObject.optString("errmsg");
                            CustomToast.create(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    onRequestFailed(273);
                });
    }

    // 手机号按 3-4-4 插入空格显示
    TextWatcher phoneWatcher = new TextWatcher() {
        // Latest text seen by onTextChanged; afterTextChanged uses it to decide button and
        // clear-icon visibility.
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            this.lastText = charSequence;
            if (charSequence == null || charSequence.length() == 0) {
                clearIv.setVisibility(View.GONE);
                return;
            }
            // Rebuilds the text from non-space characters, adding a space before the 4th and 9th
            // characters: "13812345678" becomes "138 1234 5678". Text already in that form
            // rebuilds to the same string, so the setText below does not trigger again and the
            // recursion stops.
            StringBuilder ss = new StringBuilder();
            for (int i = 0; i < charSequence.length(); i++) {
                if (charSequence.charAt(i) != ' ') {
                    ss.append(charSequence.charAt(i));
                }
                if (ss.length() == 4 || ss.length() == 9) {
                    if (ss.charAt(ss.length() - 1) != ' ') {
                        ss.insert(ss.length() - 1, ' ');
                    }
                }
            }
            if (!ss.toString().equals(charSequence.toString())) {
                // Cursor placement. Typing the 4th digit into "138" gives start 3 and before 0;
                // position 3 of the new text "138 1" is a space, so the cursor moves to 5, after
                // the new digit. Deleting next to a space moves back one, and any other
                // single-character deletion leaves the cursor at start.
                int index = start + 1;
                // Skips reformatting when start lies outside the rebuilt text.
                if (start > ss.length() || start < 0) {
                    return;
                }
                if (ss.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                phoneEdit.setText(ss.toString());
                phoneEdit.setSelection(index);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a countdown runs, the send button stays hidden whatever is typed.
            if (countdownSeconds > 0) {
                sendCodeTv.setVisibility(View.GONE);
            } else {
                // 13 characters is a complete "3 4 4" number with its two spaces; only then is the
                // send button shown.
                if (lastText.length() == 13) {
                    sendCodeDisabledTv.setVisibility(View.GONE);
                    sendCodeTv.setVisibility(View.VISIBLE);
                } else {
                    sendCodeDisabledTv.setVisibility(View.VISIBLE);
                    sendCodeTv.setVisibility(View.GONE);
                }
            }
            if (lastText.length() > 0) {
                clearIv.setVisibility(View.VISIBLE);
            }
            // phoneNumber is overwritten with the spaced text on each edit; the send button
            // replaces it with bare digits before requesting a code.
            phoneNumber = phoneEdit.getText().toString();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving without a trial session and on the plain layout calls App.clearUser and
        // AppCleaner.clean after the activity finishes.
        if(!App.isTryLogin&&loginHelper==null){
            App.clearUser();
            AppCleaner.clean();
        }
    }
}
