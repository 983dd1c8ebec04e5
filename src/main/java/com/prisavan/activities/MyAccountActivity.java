/*
 * Shows the withdrawable balance, collects real-name and ID-card input, binds a WeChat account and
 * submits a withdrawal. onCreate requests the account info (code 2057), and onRequestSuccess
 * parses it into userMessage, amount, isBound and hasRealName, then fills the views and the
 * binding row. Binding is a chain: startWeChatLogin sends the auth request and polls for
 * wxAuthCode, requestWxAccessToken trades the code for token, openid and unionid, fetchWxUserInfo
 * gets the nickname and avatar, and bindWxAccount posts them and reloads the info. The commit
 * button passes canWithdraw, tryWithdraw and a confirmation dialog before submitWithdraw (code
 * 2064) opens the success screen.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dialog.CustomDialog;

import util.NetworkUtils;
import util.PrefsHelper;
import util.RequestParamsUtil;
import util.HttpRequestHelper;
import util.LogUtil;

import settings.AppSettings;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.AccountUserMessage;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 *
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox agreeCheck;
    private ImageView commitImage;
    private EditText nameEdit, cardEdit;
    private TextView moneyText, lookAccountText, bindText, leftText;
    private CustomDialog messageDialog;
    private Dialog withdrawDialog;
    /**
     * Withdrawable balance parsed from the 2057 response; tryWithdraw compares it with the 2-yuan
     * minimum, and it stays 0.0 until that response arrives.
     */
    private Double amount = 0.00;

    /**
     * Bound WeChat identity as a 3-slot array: index 0 is the openid sent as wx_openid, 1 the
     * nickname and 2 the avatar URL. It stays null until a bound account is seen, and while it is
     * null tryWithdraw refuses to go on.
     */
    private String[] wxUserInfo = null;
    /**
     * Set to "1" before the WeChat auth request and sent as the source parameter when binding.
     */
    public static String bindSource;
    /**
     * Mirrors isBind from the 2057 response; while false, submitWithdraw attaches the locally
     * stored openid.
     */
    private boolean isBound = false;
    /**
     * True once the server returns an ID-card number; the name and card fields are then locked and
     * not resent on withdrawal.
     */
    private boolean hasRealName = false;
    private LinearLayout agreeLayout;
    private AccountUserMessage userMessage;

    public static IWXAPI wxApi;
    private static int requestCode = 1001;
    private PrefsHelper wxPreferences;
    /**
     * openId, unionId, headImgUrl and nickName are filled by the two WeChat responses and read
     * later by bindWxAccount.
     */
    private String openId;
    private String unionId;
    private String headImgUrl;
    private String nickName;

    /**
     * Views must be bound before loadWithdrawInfo runs, because its response writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initViews();
        // 网络请求：提现界面信息
        loadWithdrawInfo();
    }

    /**
     * Both text fields share inputWatcher, so every edit re-runs canWithdraw and refreshes the
     * commit image.
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.id_et_name);
        nameEdit.setHighlightColor(getResources().getColor(R.color.g4482d5));
        cardEdit = (EditText) findViewById(R.id.id_et_card);
        cardEdit.setHighlightColor(getResources().getColor(R.color.g4482d5));
        moneyText = (TextView) findViewById(R.id.id_withdrawal_money);
        lookAccountText = (TextView) findViewById(R.id.id_tv_look_account);
        bindText = (TextView) findViewById(R.id.id_binding);
        leftText = (TextView) findViewById(R.id.id_tv_left);

        agreeLayout = (LinearLayout) findViewById(R.id.id_ll_four);
        agreeCheck = (CheckBox) findViewById(R.id.id_check);
        agreeLayout.setOnClickListener(this);
        bindText.setOnClickListener(this);
        lookAccountText.setOnClickListener(this);
        commitImage = (ImageView) findViewById(R.id.id_image_commit);
        commitImage.setOnClickListener(this);
        cardEdit.addTextChangedListener(inputWatcher);
        nameEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * 判断是否可以提现
     *
     * @return boolean
     */
    public boolean canWithdraw() {
        // Checks run in order (agreement box, a name longer than one character, an ID field of
        // exactly 18 characters), and each failure swaps in the disabled commit image before
        // returning false; a one-character name such as "A" fails even with a valid card. The
        // watcher and the agreement toggle call it for the image change, and the commit click also
        // uses its result.
        if (!agreeCheck.isChecked()) {
            commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
            return false;
        }
        if (nameEdit.getText().toString().length() <= 1) {
            commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
            return false;
        }
        if (cardEdit.getText().toString().length() != 18) {
            commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit_false));
            return false;
        }
        commitImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_account_commit));
        return true;
    }

    /**
     * Only afterTextChanged acts, so the button image follows the final text after each edit.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            canWithdraw();
        }
    };

    /**
     * Does nothing until the 2057 response has set userMessage. With isBind "1" it rebuilds
     * wxUserInfo from the server's nickname and avatar and leaves index 0 null, hides the bind
     * link, and stores the info with an empty openid. Otherwise wxUserInfo keeps whatever value it
     * had before.
     */
    private void updateBindView() {
        if (null != userMessage) {
            if (userMessage.getIsBind().equals("1")) {
                wxUserInfo = new String[3];
                wxUserInfo[1] = userMessage.getNickName();
                wxUserInfo[2] = userMessage.getHeadImg();

                String bindString = "到账微信号（" + wxUserInfo[1] + "）";
                leftText.setText(bindString);
                bindText.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(bindText, View.INVISIBLE);
                AppSettings.getInstance().saveWxInfo(this, "", userMessage.getNickName(), userMessage.getHeadImg());
            } else {
                leftText.setText("到账微信号");
                bindText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bindText, View.VISIBLE);
            }
        }
    }


    /**
     * weChatApi is kept in the static wxApi so that bindWxAccount can later read the supported API
     * level from it.
     */
    private void startWeChatLogin() {
        wxApi = weChatApi;
        if (!wxApi.isWXAppInstalled()) {
            CustomToast toast = CustomToast.makeText(context, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        } else {
            // 启动微信登录
            // 赋值微信标识
            bindSource = "1";

            // 定义是否进入了微信授权流程
            isWxAuthorizing = true;
            // 重置 code
            wxAuthCode = "";

            // wxAuthCode is emptied before the request is sent so the poll cannot act on a code
            // left over from an earlier attempt.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxApi.sendReq(req);

            // 唤起微信后，轮询判断微信授权登录是否成功
            handler.removeCallbacks(pollBindRunnable);
            // Removing the callback first stops repeated taps from starting two poll loops.
            handler.post(pollBindRunnable);
        }
    }

    /**
     * Re-posts itself every 500 ms until wxAuthCode is non-empty, then starts the token exchange
     * once and stops re-posting; the loop ends only when a code appears.
     */
    private Runnable pollBindRunnable = new Runnable(){
        @Override
        public void run() {
            if (!TextUtils.isEmpty(wxAuthCode)) {
                requestWxAccessToken();
            } else {
                handler.postDelayed(this,500);
            }
        }
    };

    /**
     * 展示信息对话框
     */
    public void showMessageDialog(String message) {
        // The dialog is built once and reused, so the view inflated here only counts on the first
        // call; later calls just set the text and the close handler on the existing dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_account, null);
        if (null == messageDialog) {
            messageDialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        }
        TextView content = (TextView) messageDialog.findViewById(R.id.id_message);
        content.setText(message);
        messageDialog.findViewById(R.id.id_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
        VdsAgent.showDialog(messageDialog);
    }

    /**
     * 展示提现对话框
     */
    private void showWithdrawDialog() {
        // A new Dialog is built on every call. It needs wxUserInfo to be non-null, which
        // tryWithdraw checks first, and it shows the nickname and the balance text exactly as
        // displayed.
        View viewDialog = View.inflate(context, R.layout.dialog_my_account_to_money, null);
        withdrawDialog = new Dialog(context, R.style.dialog_style);
        TextView nameText = (TextView) viewDialog.findViewById(R.id.id_name);
        nameText.setText(wxUserInfo[1]);
        String money = "（￥" + moneyText.getText().toString() + "）";
        TextView moneyView = (TextView) viewDialog.findViewById(R.id.id_money);
        moneyView.setText(money);
        viewDialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                withdrawDialog.dismiss();
            }
        });

        // 获取微信头像
        CircleNetworkImage circleImageView = viewDialog.findViewById(R.id.head_portrait_cnwi);
        // An avatar URL of two characters or fewer counts as missing, and the image is left unset.
        if (wxUserInfo[2].length() > 2) {   // 校验图片地址是否有效
            circleImageView.setImageUrl(wxUserInfo[2], App.imageLoader);
        }

        viewDialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Confirming sends the withdrawal request; the dialog itself is not dismissed
                // here.
                submitWithdraw();
            }
        });
        withdrawDialog.setContentView(viewDialog);
        withdrawDialog.setCanceledOnTouchOutside(true);
        withdrawDialog.show();
        VdsAgent.showDialog(withdrawDialog);

        Window window = withdrawDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (window != null)
            viewDialog.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Caps the sheet at 45% of the screen height: on a 2000 px screen
                            // maxHeight is 900, so a 600 px view keeps 600 and a 1200 px view is
                            // cut to 900. The listener stays registered, and returning true lets
                            // each draw go ahead.
                            int viewHeight = viewDialog.getMeasuredHeight();
                            int viewWidth = viewDialog.getMeasuredWidth();
                            WindowManager wm = (WindowManager) context
                                    .getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics metrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(metrics);
                            int screenHeight = metrics.heightPixels;
                            int maxHeight = (int) (screenHeight * 0.45);
                            if (viewHeight < maxHeight) {
                                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                        viewHeight);
                            } else {
                                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                        maxHeight);
                            }
                            return true;
                        }
                    });
        // These run right after show(); the WRAP_CONTENT layout set here is what the pre-draw
        // listener then replaces with the measured or capped height.
        withdrawDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        withdrawDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * 尝试提现
     */
    private void tryWithdraw() {
        // Guards run in order: agreement box, then a bound WeChat identity, then the balance. A
        // balance of 2 or more (e.g. 3.5) opens the confirm dialog, while 1.99 only shows the
        // message dialog.
        if (!agreeCheck.isChecked()) {
            CustomToast toast = CustomToast.makeText(this, "请输入正确的身份信息", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }

        if (null == wxUserInfo) {
            CustomToast toast = CustomToast.makeText(this, "绑定微信号才可提现", Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }


        if (amount >= 2) {
            showWithdrawDialog();
        } else {
            showMessageDialog("暂不可提现，可提现金额小于最低\n提现金额2元");
        }
    }

    /**
     * 网络请求：提现信息
     */
    private void loadWithdrawInfo() {
        // Request code 2057 routes the reply to the first branch of onRequestSuccess; this runs on
        // create and again after a successful bind.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        sendRequest(App.baseUrl + "/fanli/getCertificationInfo", "【推荐有礼】获取可提现金额和实名认证信息", params,
                2057);
    }

    /**
     * 网络请求：提交提现
     */
    private void submitWithdraw() {
        // While not bound, wxUserInfo is reloaded from AppSettings, and wx_openid is sent only
        // when the stored openid is non-empty. Name and ID card are sent only when the server had
        // none. The amount sent is the balance text on screen, and code 2064 routes the reply.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        // 首次提交微信身份成功后无需再次传入身份
        if (!isBound) {
            wxUserInfo = AppSettings.getInstance().getWxInfo(this);
            if (!wxUserInfo[0].isEmpty()) {
                params.put("wx_openid", wxUserInfo[0]);
            }
        }
        if ( !hasRealName ) {
            params.put("trueName", nameEdit.getText().toString());
            params.put("idCardNo", cardEdit.getText().toString());
        }
        params.put("market", App.market);
        params.put("amount", moneyText.getText().toString());
        sendRequest(App.baseUrl + "/fanli/withdrawals", "【推荐有礼】申请提现", params,
                2064);
    }

    /**
     * 网络请求成功的解析方法
     */
    @Override
    protected void onRequestSuccess(JSONObject result, int reqCode) {
        // Both branches do nothing when the result is null.
        super.onRequestSuccess(result, reqCode);
        switch (reqCode) {
            case 2057: // 获取实名认证信息
                if (result != null) {
                    // withdrawalsamount is read from two places: the Gson field decides whether to
                    // parse, and the raw JSON string supplies the value, so "3.50" becomes 3.5.
                    userMessage = new Gson().fromJson(result.toString(), AccountUserMessage.class);
                    if (!userMessage.getWithdrawalsamount().isEmpty()) {
                        amount = Double.valueOf(result.optString("withdrawalsamount"));
                    }

                    // 首次提交微信身份成功后无需再次传入身份
                    if (userMessage.getIsBind().equals("0")) {
                        // Any isBind value other than "0" counts as bound, which makes
                        // submitWithdraw skip the openid.
                        isBound = false;
                    } else {
                        isBound = true;
                    }

                    // View changes run on the UI thread, and hasRealName is set inside this
                    // runnable, so it changes only when the runnable runs.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!userMessage.getIdCardNo().isEmpty()) {
                                hasRealName = true;
                                nameEdit.setText(userMessage.getUserName());
                                cardEdit.setText(userMessage.getIdCardNo());
                                // Clearing the key listener and focus makes both fields read-only,
                                // so the server's identity can't be edited, and with hasRealName
                                // set submitWithdraw won't resend it.
                                nameEdit.setFocusableInTouchMode(false);
                                nameEdit.setKeyListener(null);
                                nameEdit.setClickable(false);
                                nameEdit.setFocusable(false);
                                cardEdit.setFocusableInTouchMode(false);
                                cardEdit.setKeyListener(null);
                                cardEdit.setClickable(false);
                                cardEdit.setFocusable(false);
                            } else {
                                hasRealName = false;
                            }

                            // String.valueOf(double) shows 3.5 as "3.5" and the initial 0.00 as
                            // "0.0"; this text is what submitWithdraw later sends as amount.
                            String money = "" + String.valueOf(amount);
                            moneyText.setText(money);
                            updateBindView();
                        }
                    });
                }
                break;
            case 2064: // 申请提现
                if (result != null) {
                    // Only errcode "0" leads on; the success screen gets the nickname, state "0",
                    // the server's addTime and the displayed amount.
                    if (result.optString("errcode").equals("0")) {
                        Intent intent = new Intent(MyAccountActivity.this, WithdrawalSuccessActivity.class);
                        intent.putExtra("wxTitle", wxUserInfo[1]);
                        intent.putExtra("state", "0");
                        intent.putExtra("time", result.optString("addTime"));
                        intent.putExtra("money", moneyText.getText().toString());
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onRequestFailed(int statusCode, int reqCode, String desc) {
        super.onRequestFailed(statusCode, reqCode, desc);
    }

    /**
     * 页面中点击事件分配方法
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // The agreement row toggles the box itself and re-runs canWithdraw. The commit image goes
        // on only when canWithdraw passes, so the input rules are checked before tryWithdraw's
        // binding and balance checks.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_tv_look_account:
                Intent intent = new Intent(this, AccountDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.id_ll_four:
                if (agreeCheck.isChecked()) {
                    agreeCheck.setChecked(false);
                } else {
                    agreeCheck.setChecked(true);
                }
                canWithdraw();
                break;
            case R.id.id_image_commit:
                if (canWithdraw()) {
                    tryWithdraw();
                }
                break;
            case R.id.id_binding: // 绑定微信
                // 微信授权登录
                startWeChatLogin();
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // App.closeAccountPage is a one-shot flag: it closes this screen on return and is reset so
        // later screens aren't closed too.
        if (App.closeAccountPage) {
            finish();
            App.closeAccountPage = false;
        }
    }

    /**
     * Trades wxAuthCode for an access token, openid and unionid at the WeChat OAuth endpoint,
     * through HttpRequestHelper with this screen's requestTag.
     */
    private void requestWxAccessToken() {
        String wxLoginUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId +
                "&secret=" + wxAppSecret + "&code=" + wxAuthCode + "&grant_type=authorization_code";

        HttpRequestHelper.request(MyAccountActivity.this.context, requestTag,
                wxLoginUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleTokenResponse((String) response);
                    }

                    public void handleTokenResponse(String response) {
                        if (response != null){
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // getString throws if any of the three keys is missing; the catch
                                // then ends the bind flow at this step.
                                String access_token = jsonObj.getString("access_token");
                                openId = jsonObj.getString("openid");
                                unionId = jsonObj.getString("unionid");
                                // unionid is stored twice: under WX_unionid in PrefsHelper and
                                // again through AppSettings.saveUnionId.
                                wxPreferences = new PrefsHelper(context, null, 0);
                                PrefsHelper.PrefsEditor edit = wxPreferences.edit();
                                edit.putString("WX_unionid", unionId);
                                edit.apply();

                                // 保存unionID到本地
                                AppSettings.getInstance().saveUnionId(context, unionId);

                                // The next request is posted to handler rather than made inline in
                                // this callback.
                                handler.post(() -> onAccessTokenReady(access_token));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 只记录接口地址，不带参数
                            LogUtil.log("返回字符串为空", wxLoginUrl.substring(0, wxLoginUrl.indexOf('?')));
                        }
                    }

                    private void onAccessTokenReady(String accessToken) {
                        fetchWxUserInfo(accessToken, openId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Second step of the chain: uses the access token and openid to read headimgurl and nickname
     * into fields, then posts onOpenIdReady, which calls bindWxAccount with bindSource and the ids
     * saved by the first step.
     */
    private void fetchWxUserInfo(String accessToken, String openId) {

        String wxLoginInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken +
                "&openid=" + openId;

        HttpRequestHelper.request(MyAccountActivity.this.context, requestTag,
                wxLoginInfo, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleTokenResponse((String) response);
                    }

                    public void handleTokenResponse(String response) {
                        if (response != null){
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                headImgUrl = jsonObj.getString("headimgurl");
                                nickName = jsonObj.getString("nickname");

                                handler.post(this::onOpenIdReady);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 只记录接口地址，不带参数
                            LogUtil.log("返回字符串为空", wxLoginInfo.substring(0, wxLoginInfo.indexOf('?')));
                        }
                    }

                    private void onOpenIdReady() {
                        bindWxAccount(MyAccountActivity.bindSource,openId, unionId, headImgUrl, nickName);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * 绑定微信账户
     *
     * @param source 微信标识
     * @param openid openid值
     * @param unionid unionid值
     * @param headImg 微信头像URL
     * @param wxNickName 微信昵称
     */
    private void bindWxAccount(String source, String openid, String unionid, String headImg, String wxNickName) {
        // The map created here is replaced by the one RequestParamsUtil.buildParams returns, and
        // the keys below are added on top of it.
        HashMap<String, String> params = new HashMap<>();
        params = RequestParamsUtil.buildParams(this);
        //默认是 1
        params.put("source",source);
        //微信授权接口中返回的 openid
        params.put("openid",openid);
        //微信授权回调中返回的 unionid
        params.put("unionid",unionid);
        params.put("headimage",headImg);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("appid", wxAppId);
        // The nickname is sent as UTF-8 Base64 without line breaks, e.g. "Ab" becomes "QWI="; this
        // encoded form is also what gets saved locally on success.
        String strWxNickName = Base64.encodeToString(wxNickName.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP);
        params.put("wx_nickname",strWxNickName);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIp());
        // 微信后台支持版本号
        params.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));

        // Loading is shown before the request and hidden first thing in both listeners.
        showLoading(false);
        HttpRequestHelper.request(MyAccountActivity.this.context, requestTag,
                App.baseUrl + "/bindThird/bindingWXnuser", "【登录_注册】绑定示例账号_无短信验证",
                params, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleBindResponse((String) response);
                    }

                    public void handleBindResponse(String response) {
                        MyAccountActivity.this.hideLoading();
                        JSONObject json;
                        try {

                            json = new JSONObject(response);
                            int errCode = json.optInt("errcode");
                            // errcode 0 reloads the account info, which refreshes the binding row,
                            // and stores the openid, encoded nickname and avatar. 40003 shows the
                            // server's errmsg, and any other code shows a generic failure toast. A
                            // missing errcode reads as 0 through optInt.
                            if (0 == (errCode)) {
                                CustomToast toast = CustomToast.makeText(MyAccountActivity.this.context, "绑定微信成功",
                                        Toast.LENGTH_LONG);
                                toast.show();
                                VdsAgent.showToast(toast);
                                loadWithdrawInfo();
                                AppSettings.getInstance().saveWxInfo(MyAccountActivity.this, openid, strWxNickName, headImg);
                            } else if (40003 == errCode) {
                                CustomToast toast = CustomToast.makeText(MyAccountActivity.this.context,
                                        json.optString("errmsg"),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                VdsAgent.showToast(toast);
                            } else {
                                CustomToast toast = CustomToast.makeText(MyAccountActivity.this.context, "绑定微信失败",
                                        Toast.LENGTH_LONG);
                                toast.show();
                                VdsAgent.showToast(toast);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyAccountActivity.this.hideLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    @Override
    public void initPage() {
        super.initPage();
    }
}
