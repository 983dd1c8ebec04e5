/*
 * Entry screen where the user chooses between a normal login and a trial login based on the device
 * uuid. On first launch a non-cancelable agreement dialog appears. Agreeing stores
 * isFirstOpen=false, sets agreed, and resumes whichever action opened the dialog. The agreed flag
 * gates both login paths. Normal login goes through a LoginHelper subclass whose callbacks turn
 * failures into a toast, finishing the screen, or the SMS login screen. Trial login posts to
 * uuidlogin, saves the account in prefs, then starts MainActivity once handler message 1824 brings
 * the chosen course.
 */
package com.prisavan.loginandregister;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import util.AppCleaner;
import util.HttpRequestHelper;
import util.JumpManager;
import util.LoginChecker;
import util.NetworkUtils;
import util.PrefsHelper;
import util.RequestParamsUtil;
import util.ViewClickListener;

import settings.AppSettings;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.AppConstants;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.ConfirmDialogBuilder;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择登录类型界面
 */

public class ChooseLoginModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by the parsed server response after a successful uuid login.
     */
    private Account account = new Account();
    private ImageView mainImage;
    private TextView titleTv;
    private TextView subTitleTv;
    private TextView loginBtn;
    private TextView tryBtn;
    /**
     * Mirrors the isFirstOpen preference; true until the user has agreed once, after which the
     * dialog is skipped.
     */
    private boolean firstOpen = true;
    private PrefsHelper prefs;
    /**
     * True once the agreement has been accepted, now or on an earlier launch; both login buttons
     * check it before doing anything.
     */
    private boolean agreed = false;

    // 切换服务器地址
    private TextView changeNetTv;
    private TextView changeNetAliTv;
    /**
     * Static, so the chosen server stays selected across instances of this screen; it cycles 0, 1,
     * 2 and back to 0.
     */
    private static int envIndex = 0;
    private final int envCount = 2;

    /**
     * Created in initViews; the dialog's agree handler, button clicks and message 2 only call it
     * after that.
     */
    private LoginHelper loginHelper;

    /**
     * Launch flags read from the intent; tryUser or fromLogout make a successful LoginHelper init
     * post message 2, which starts login.
     */
    private boolean fromLogout = false;
    private boolean tryUser = false;
    private boolean online = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chooseloginmode);
        // Extras are read before initViews because it uses online to decide whether to show the
        // kicked-out dialog.
        fromLogout = getIntent().getBooleanExtra("isFromLogout", false);
        tryUser = getIntent().getBooleanExtra("isTryUser", false);
        online = getIntent().getBooleanExtra("isOnline", false);
        prefs = new PrefsHelper(context, null, 0);
        // 是否启动过 返回true代表是第一次启动APP首页
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        // 弹出内容协议
        showAgreementDialog(0);

        initViews();

        restoreSession();
    }

    /**
     * 有待处理的跳转时执行跳转。
     */
    private void restoreSession() {
        // The pending flag is cleared before jumping so the same target is not opened again on a
        // later create.
        if (AppSettings.getInstance().hasPendingJump(context)) {
            AppSettings.getInstance().markJumpHandled(context);
            JumpManager.getInstance().jump(context, AppSettings.getInstance().getJumpTarget(context));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoading();
        // Clears the shared in-progress flag on return, so a login started earlier does not block
        // a new one.
        LoginHelper.inProgress = false;
        // Re-read on each resume, but only initViews acts on it, so the kicked-out dialog shows
        // only on create.
        online = getIntent().getBooleanExtra("isOnline", false);
    }

    /**
     * 展示用户协议弹窗
     *
     * @param loginType 0 仅展示 / 1 去登录按钮 / 2 试用登录
     */
    private void showAgreementDialog(int loginType) {
        // Re-read from prefs each time because consent may have been saved after onCreate read it.
        firstOpen = prefs.getBoolean("isFirstOpen", true);
        if (!firstOpen) {
            agreed = true;
            return;
        }
        // Not cancelable, so the user must press one of the two buttons; back or an outside tap
        // cannot dismiss it.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.act_agreement_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Clearing the decor background and padding lets the dialog layout fill the full width
            // set below.
            window.getDecorView().setBackgroundColor(0);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // 设置属性
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);
        }
        TextView contentTv = dialogView.findViewById(R.id.content_tv);
        // 不同意退出
        dialogView.findViewById(R.id.notuse_tv).setOnClickListener(view -> onDeclineAgreement(dialog, view));
        // 同意使用
        dialogView.findViewById(R.id.okuse_tv).setOnClickListener(view -> onAgreeClick(dialog, loginType, view));
        try {
            String contentStr = "感谢您使用学习宝APP!\n" +
                    "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。" +
                    "您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            // Picks the app name in the greeting for the build; every branch keeps the same two
            // bracketed titles the spans below search for.
            if ("1414".equals("1183")) {
                contentStr = "感谢您使用证券一般从业资格考试APP!\n" +
                        "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。" +
                        "您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            } else if ("cn.demo_fire_control".equals("cn.demo_securities")) {
                contentStr = "感谢您使用启航教育APP!\n" +
                        "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。" +
                        "您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            } else if (MainActivity.isGroupOneBuild() || MainActivity.isCloudBuild() || MainActivity.isTfkingBuild()) {
                contentStr = "感谢您使用证券一般从业资格考试APP!\n" +
                        "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。" +
                        "您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            }
            //用户服务协议关键字索引
            int startIndex1 = contentStr.indexOf("《用户协议》");
            //隐私政策关键字索引
            int startIndex2 = contentStr.indexOf("《隐私政策》");
            SpannableString ss = new SpannableString(contentStr);//带点击事件的内容

            ClickableSpan userSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 进入《用户协议》界面
                    ShortMessageLoginActivity.openUserAgreement(context);
                }
            };

            // Each bracketed title is 6 characters (two brackets plus four characters), so e.g. a
            // title found at index 40 is linked over 40 to 46.
            ss.setSpan(userSpan, startIndex1, startIndex1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan oldSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // 进入《隐私政策》界面
                    ShortMessageLoginActivity.openPrivacyPolicy(context);
                }

            };
            ss.setSpan(oldSpan, startIndex2, startIndex2 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置协议字体颜色去掉下划线
            ss.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint tp) {
                    tp.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    tp.setUnderlineText(false);
                }
            }, startIndex1, startIndex1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint tp) {
                    tp.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                    tp.setUnderlineText(false);
                }
            }, startIndex2, startIndex2 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentTv.setText(ss);
            // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * 不同意退出按钮
     */
    private void onDeclineAgreement(Dialog dialog, View v) {
        // Declining only closes the dialog; consent is not saved, so the next login attempt shows
        // it again.
        agreed = false;
        dialog.dismiss();
    }

    /**
     * 同意协议按钮
     */
    private void onAgreeClick(Dialog dialog, int loginType, View v) {
        // 记录已同意协议，之后不再弹出
        PrefsHelper.PrefsEditor editor = prefs.edit();
        // Saved with apply (asynchronous), but agreed is set in memory right away so the follow-up
        // login does not wait.
        editor.putBoolean("isFirstOpen", false);
        editor.apply();
        agreed = true;
        dialog.dismiss();
        // 判断跳转情况
        switch (loginType) {
            // Resumes the action that opened the dialog: 1 is the login button or message 2, 2 is
            // the trial button; 0 does nothing more.
            case 1:
                loginHelper.login();
                break;
            case 2:
                loginByUuid();
                break;
            default:
        }
    }

    private void initViews() {
        // Shown when launched with isOnline, meaning the session was ended by a login elsewhere.
        if (online) {
            ConfirmDialogBuilder.with(context).setMessage(
                    "你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER).setButton(
                    "我知道了", this::onKickedDialogConfirm).show();
        }

        changeNetTv = findViewById(R.id.changeNet);
        changeNetAliTv = findViewById(R.id.changeNet_ali);
        // The server switches start hidden; their listeners stay attached in case they are made
        // visible.
        changeNetTv.setVisibility(View.GONE);
        changeNetAliTv.setVisibility(View.GONE);
        changeNetTv.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // With envCount 2: a tap at 0 gives 1, at 1 gives 2, and at 2 it wraps to 0,
                // matching the three branches of switchServerEnv.
                if (envIndex < envCount) {
                    envIndex++;
                } else {
                    envIndex = 0;
                }
                switchServerEnv();
            }
        });
        changeNetAliTv.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Passes the current value so the method can flip it.
                updateAliSwitch(App.aliEnabled);
            }
        });
        //主页图标ImageView
        mainImage = findViewById(R.id.main_IV);

        titleTv = findViewById(R.id.head_tv);
        titleTv.setText(getString(R.string.app_name));
        subTitleTv = findViewById(R.id.small_head_TV);
        loginBtn = findViewById(R.id.login_btn);
        findViewById(R.id.btn_layout).setOnClickListener(this);
        tryBtn = findViewById(R.id.have_try);
        tryBtn.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (agreed) {
                    loginByUuid();
                } else {
                    showAgreementDialog(2);
                }
            }
        });

        loginHelper = new LoginHelper(this) {
            @Override
            public void onInitSuccess(String sessionId) {
                // Only screens opened as a trial user or after logout go on to log in
                // automatically, through message 2 on the handler.
                if (tryUser || fromLogout) {
                    ChooseLoginModeActivity.this.handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                switch (errorCode) {
                    // A trial user who hits this code leaves the screen; others stay on it with no
                    // message.
                    case "700000":
                        if (tryUser) {
                            finish();
                        }
                        break;
                    case "600008":
                        CustomToast mCustomToast = CustomToast.makeText(ChooseLoginModeActivity.this.context, "建议您开启移动网络后重试！", Toast.LENGTH_SHORT);
                        mCustomToast.show();
                        break;
                    default:
                        //跳转到短信验证码登录
                        if (agreed) {
                            openSmsLogin();
                        }
                }
            }

            @Override
            public void openSmsLogin() {
                startActivity(new Intent(ChooseLoginModeActivity.this.context, ShortMessageLoginActivity.class));
                // After a trial login this screen is finished so back does not return to it from
                // SMS login.
                if (App.isTryLogin) {
                    App.finishActivity(ChooseLoginModeActivity.class);
                }
            }
        };
    }

    /**
     * 弹框确认响应
     */
    private void onKickedDialogConfirm(int which, View view) {
        hideLoading();
    }


    /**
     * 在登录页正式预发环境切换
     */
    private void switchServerEnv() {
        // Case 2 falls to default, the pre-release server; each branch sets both flags and
        // App.baseUrl together so they stay consistent.
        switch (envIndex) {
            case 0:
                AppConstants.isPreRelease = false;
                AppConstants.isTest = true;
                App.baseUrl = "http://test.server.example:8091";
                changeNetTv.setText("测试库");
                break;
            case 1:
                AppConstants.isPreRelease = false;
                AppConstants.isTest = false;
                App.baseUrl = "http://pe.server.example:8091";
                changeNetTv.setText("正式库");
                break;
            default:
                AppConstants.isPreRelease = true;
                AppConstants.isTest = false;
                App.baseUrl = "http://yufa.server.example:8091";
                changeNetTv.setText("预发库");
                break;
        }
    }

    /**
     * 切换阿里开关状态
     */
    private void updateAliSwitch(boolean status) {
        // Inverts the flag passed in and shows the new state on the button.
        if (status) {
            App.aliEnabled = false;
            changeNetAliTv.setText("已关闭");
        } else {
            App.aliEnabled = true;
            changeNetAliTv.setText("已开启");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_layout) {
            // Without consent, opens the dialog with type 1 so agreeing continues straight into
            // login.
            if (agreed && loginHelper != null) {
                loginHelper.login();
            } else {
                showAgreementDialog(1);
            }
        }
    }

    private void loginByUuid() {
        // Common params are added last, so any key they share with ip or market replaces those
        // values.
        HashMap<String, String> params = new HashMap<>(16);
        // 获取登录公共参数
        params.put("ip", NetworkUtils.getIp());
        params.put("market", App.market);
        params.putAll(RequestParamsUtil.getCommonParams(this));
        HttpRequestHelper.request(
                context,
                requestTag,
                App.baseUrl + "/userInfo/uuidlogin",
                "【登录_注册】uuid登录",
                params,
                response -> handleLoginResponse(response),
                error -> onLoginError(error));
    }

    /**
     * 处理登录返回数据，跳转到首页
     */
    private void handleLoginResponse(String response) {
        hideLoading();
        try {
            // The same JSON object is both mapped to Account with Gson and stored whole under
            // app_account.
            JSONObject jObject = new JSONObject(response);
            int errCode = jObject.getInt("errcode");
            // errcode 0 is success; any other code shows errmsg, which optString makes empty when
            // absent.
            if (errCode == 0) {
                account = new Gson().fromJson(jObject.toString(), Account.class);
                // Set before setAccount and the prefs write so both record this as a trial login.
                App.isTryLogin = true;
                // 设置基础参数信息
                App.setAccount(context, account);

                PrefsHelper.PrefsEditor editor = prefs.edit();
                editor.putBoolean("login_state", true);
                editor.putString("app_account", jObject.toString());
                editor.putString("sessionid", account.getSessionid());
                editor.putString("uid", account.getUid());
                editor.putBoolean("isTryLogin", App.isTryLogin);
                editor.apply();
                // 请求首页课程，结果经 handler 回传
                ShortMessageLoginActivity.openSelectSubject(context, handler);
            } else {
                String errMsg = jObject.optString("errmsg");
                CustomToast mCustomToast = CustomToast.makeText(context, errMsg, Toast.LENGTH_SHORT);
                mCustomToast.show();
            }
        } catch (JSONException e) {
            // A malformed response is only logged; loading was already hidden at the top.
            e.printStackTrace();
        }
    }

    private void onLoginError(VolleyError error) {
        hideLoading();
        showToast(R.string.network_error);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 hides the trial button when trial login is turned off app-wide.
                if (!App.tryEnabled) {
                    tryBtn.setVisibility(View.GONE);
                }
                break;
            case 2:
                // 如果已经勾选并同意了协议
                if (agreed && loginHelper != null) {
                    loginHelper.login();
                } else {
                    if (!agreed) {
                        showAgreementDialog(1);
                    }
                }
                break;
            case 1824:// 跳转
                // The course object is stored as JSON under App_category and passed to
                // MainActivity in the same form.
                if (msg.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    PrefsHelper.PrefsEditor editor = prefs.edit();
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse)));
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    public void checkPermissions() {
        super.checkPermissions();
        // Falls back to a fixed color when dark mode cannot be applied.
        if (!LoginChecker.trySetDarkMode(this, true)) {
            LoginChecker.setColor(this, 0x55000000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unless launched as a trial user, back from this screen exits the app and runs the
        // cleaner.
        if (!getIntent().getBooleanExtra("isTryUser", false)) {
            App.exit();
            AppCleaner.clean();
        }
    }
}
