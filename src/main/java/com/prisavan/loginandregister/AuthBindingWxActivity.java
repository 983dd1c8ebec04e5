/*
 * Runs the WeChat authorization for an account that still has to be bound. A tap on the WeChat
 * button sends an auth request through wxApi. waitLoginTask then polls the shared wxCode until the
 * WeChat callback fills it in. The code is exchanged for an access token and union id, and those
 * are used to fetch the user's profile, which is posted to the server's binding endpoint. On
 * success the account passed in the "accountStr" extra is stored as the logged-in formal user and
 * subject selection starts. Message 1824 then carries the chosen course into MainActivity, and
 * each network step hops back through handler before the next one starts.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import settings.AppSettings;

import util.HttpRequestHelper;
import util.LogUtil;
import util.NetworkUtils;
import util.PrefsHelper;
import util.RequestParamsUtil;
import util.TrackingSwitch;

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
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录时，第一次登录，需要绑定已有账号或新建账号。
 */
public class AuthBindingWxActivity extends BaseActivity implements View.OnClickListener {

    // 第三方来源，微信为 "1"
    private String source;
    /**
     * Account serialized as JSON, read from the "accountStr" extra. It is parsed with Gson and
     * persisted only after the server confirms the binding.
     */
    private String accountJson;
    // 登录认证
    private boolean loginAuth;
    /**
     * Created only when the "isLoginAuth" extra is true and otherwise stays null, so onBackPressed
     * must check it before calling release.
     */
    private LoginHelper loginAuthHelper;

    /**
     * Re-posts itself on handler every 500 ms while wxCode is empty, then calls requestAccessToken
     * once and stops rescheduling. onClick removes any pending copy before posting, so repeated
     * taps leave a single poll loop.
     */
    private Runnable waitLoginTask = new Runnable() {
        @Override
        public void run() {
            // The empty test only works because onClick clears wxCode before sending the request,
            // so a code left from an earlier authorization cannot start the token exchange.
            if (TextUtils.isEmpty(BaseActivity.wxCode)) {
                handler.postDelayed(this, 500);
            } else {
                requestAccessToken();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_binding_wx);
        initViews();
        readIntentExtras(getIntent());
    }

    /**
     * 读取意图参数
     *
     * @param intent
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            accountJson = intent.getStringExtra("accountStr");
            loginAuth = intent.getBooleanExtra("isLoginAuth", false);
            if (loginAuth) {
                loginAuthHelper = new LoginHelper(this);
            }
        }
    }

    private void initViews() {
        // 微信
        findViewById(R.id.bd_wx_tv).setOnClickListener(this);
        // 返回
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void onBackPressed() {
        // Both the back icon and the system back key come through here, so the helper is released
        // on either path before the screen closes.
        if (loginAuthHelper != null) {
            loginAuthHelper.release();
        }
        super.onBackPressed();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.gobcak_iv: { // 返回
                onBackPressed();
            }
            break;
            case R.id.bd_wx_tv: { // 微信认证
                // 判断是否安装了微信
                if (wxApi.isWXAppInstalled()) {
                    // Kept in a field because bindWxAccount reads it only after two network round
                    // trips have completed.
                    source = "1";
                    // Inherited flag that marks an authorization in progress. requestUserInfo sets
                    // it back to false.
                    wxAuthRunning = true;
                    // 清空上次的授权code，等待本次授权的结果
                    wxCode = "";
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The snsapi_userinfo scope is what allows requestUserInfo to call
                    // sns/userinfo with the resulting token. The state string is fixed.
                    req.state = "wechat_sdk_demo";
                    wxApi.sendReq(req);

                    // 等待微信认证结果
                    handler.removeCallbacks(waitLoginTask);
                    // Posting instead of calling run directly makes the first wxCode check happen
                    // on a later handler turn, after sendReq has returned.
                    handler.post(waitLoginTask);
                } else {
                    CustomToast toast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
                    toast.show();
                    VdsAgent.showToast(toast);
                }
            }
            break;
        }
    }

    /**
     * 获取access_token
     */
    private void requestAccessToken() {
        // The indicator is dismissed by either error listener, by handleBindError, or by
        // handleBindResult.
        showLoading(false);
        // Exchanges the authorization code, together with the app id and secret, for a JSON reply
        // that holds access_token, openid and unionid.
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId
                + "&secret=" + wxAppSecret
                + "&code=" + wxCode
                + "&grant_type=authorization_code";
        HttpRequestHelper.get(context, requestTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject data = new JSONObject(response);
                        final String access_token = data.optString("access_token");
                        final String unionId = data.optString("unionid"); // 微信用户统一标识
                        // optString yields an empty string when unionid is absent, and that value
                        // is saved as well. The id is stored before the profile request, so it
                        // persists even if later steps fail.
                        AppSettings.getInstance().saveUnionId(context, unionId);

                        // The whole parsed reply is passed on so that requestUserInfo can read
                        // openid from it.
                        handler.post(() -> {
                            // 请求微信用户信息
                            requestUserInfo(access_token, data, unionId);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 地址中带有密钥，只记录不含参数的部分
                    LogUtil.log("返回字符串为空", url.substring(0, url.indexOf('?')));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 请求微信用户信息
     *
     * @param access_token
     * @param data         获取openId
     */
    private void requestUserInfo(final String access_token, final JSONObject data, final String unionid) {
        // The openid from the token reply identifies the user to sns/userinfo, alongside the
        // access token.
        final String openId = data.optString("openid");
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token
                + "&openid=" + openId;
        HttpRequestHelper.get(context, requestTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // headimgurl and nickname from the profile, plus the ids from the token
                        // step, reach bindWxAccount on the handler thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bindWxAccount(source, openId, unionid, object.optString("headimgurl")
                                        , object.optString("nickname"));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 地址中带有access_token，只记录不含参数的部分
                    LogUtil.log("返回字符串为空", url.substring(0, url.indexOf('?')));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showToast(R.string.network_error);
            }
        });
        // 标记微信认证请求结束
        wxAuthRunning = false;
    }

    /**
     * 绑定微信账号
     */
    private void bindWxAccount(String sorceType, String openid, String unionid, String headimage, String nickname) {
        // uid and sessionid come from the current App account, not from accountJson. That account
        // is adopted only after a successful bind.
        HashMap<String, String> map = RequestParamsUtil.getBaseParams(this);
        map.put("source", sorceType);
        map.put("openid", openid);
        map.put("unionid", unionid);
        map.put("headimage", headimage);
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("appid", wxAppId);
        // The nickname is encoded as UTF-8 bytes, then as Base64 with no line breaks, so any
        // characters travel as plain ASCII. For example, "Li" gives the bytes 4C 69, which encode
        // to "TGk=".
        map.put("wx_nickname", Base64.encodeToString(nickname.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        map.put("from", "androidapp");
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        HttpRequestHelper.post(context, requestTag, App.baseUrl + "/bindThird/bindingWXnuser",
                "【登录_注册】绑定示例账号_无短信验证",
                map, (Response.Listener<String>) s -> handleBindResult(s),
                e -> handleBindError(e));
    }

    /**
     * Three outcomes: errcode 0 means success, 40003 shows the server's own errmsg, and any other
     * value shows the numeric code. optInt returns 0 when errcode is missing, so such a reply
     * takes the success branch.
     */
    private void handleBindResult(String response) {
        dismissLoading();
        try {
            JSONObject data = new JSONObject(response);
            int code = data.optInt("errcode");
            if (code == 0) {
                if (TrackingSwitch.isEnabled()) {
                    GrowingIO.getInstance().track("NewUserBindWXOnSuccess");
                }
                CustomToast toast = CustomToast.makeText(context, "绑定微信成功", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);

                // The account is built from the extra passed into this screen; the bind response
                // only decides whether it is adopted.
                Account account = new Gson().fromJson(accountJson, Account.class);
                // Every value goes through one editor and is written by a single apply. This way
                // login_state, isTryLogin and the account fields are stored together.
                PrefsHelper.PrefsEditor backCuoAnswersAccount = new PrefsHelper(context, null, 0).edit();
                backCuoAnswersAccount.putBoolean("login_state", true);
                App.setAccount(context, account);
                // 还原到正式用户
                App.isTryLogin = false;
                // 持久化
                backCuoAnswersAccount.putBoolean("isTryLogin", App.isTryLogin);
                backCuoAnswersAccount.putString("app_account", accountJson);
                backCuoAnswersAccount.putString("account_user", account.getUsername());
                backCuoAnswersAccount.putString("account_pwd", account.getPwd());
                backCuoAnswersAccount.putString("sessionid", account.getSessionid());
                backCuoAnswersAccount.putString("isNewRegister", account.getIsNewRegister());
                // 提交写入
                backCuoAnswersAccount.apply();
                // handler is passed along; handleMessage below handles message 1824, which carries
                // the chosen HomeSelectCourse.
                ShortMessageLoginActivity.openSelectSubject(context, handler);
            } else if (40003 == code) {
                CustomToast toast = CustomToast.makeText(context, data.optString("errmsg"), Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            } else {
                CustomToast toast = CustomToast.makeText(context, "微信绑定失败，错误码：" + code, Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定时，处理网络错误。
     *
     * @param error
     */
    private void handleBindError(VolleyError error) {
        dismissLoading();
        showToast(R.string.network_error);
    }

    /**
     * Messages other than 1824 go to BaseActivity. For 1824, a null obj is ignored and the user
     * stays here. Otherwise the course is stored as JSON under App_category and also passed as an
     * extra when MainActivity opens.
     */
    @Override
    protected void handleMessage(Message msg) {
        // 1824：选课信息
        if (msg.what != 1824) {
            super.handleMessage(msg);
            return;
        }

        if (null != msg.obj) {
            HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
            PrefsHelper.PrefsEditor editor = new PrefsHelper(context, null, 0).edit();
            editor.putString("App_category", new Gson().toJson(homeSelectCourse));
            editor.apply();
            startActivity(new Intent(this, MainActivity.class).putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse)));
        }
    }
}
