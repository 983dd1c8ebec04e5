/*
 * Shows the user's coin balance and a grid of preset recharge amounts, and lets the user pick one
 * or type a custom amount, then hands the choice to SafePaymentActivity. On creation and after
 * each successful payment, resetInput clears the input and fires two requests, one for the balance
 * and one for the preset list. handleJsonResponse parses each reply and posts a handler message,
 * which handleMessage turns into UI updates. selectedRechargeId and selectedCoinView are shared by
 * the coin grid, the custom input and the recharge button, and the id "-1" marks a custom amount.
 * A scroll listener fades the title bar in, and a clickable phrase in the notice text opens a
 * Udesk support chat.
 */
package com.prisavan.activities;

import adapter.RechargeCoinAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.KeyboardUtils;
import util.LoginChecker;
import util.LoginGuard;
import util.DateUtils;
import util.NetworkUtils;
import util.StatusBarUtils;
import util.ViewClickListener;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.RechargeCoin;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des: 我的钱包【充值页面】
 */
public class MyWalletActivity extends BaseActivity {
    private Account account;
    /**
     * Grid cell currently shown as selected. It is cleared whenever another coin is tapped or the
     * custom input gains focus.
     */
    private View selectedCoinView;//当前选择的学币
    private Context context;
    private List<RechargeCoin> rechargeCoins;
    /**
     * Holds either a preset coin id from the server list or "-1". The recharge button treats "-1"
     * as a custom amount read from amountInput.
     */
    private String selectedRechargeId;//选择充值的学币ID；
    private TextView rechargeButton;//立即充值;
    private TextView amountText;//设置充值金额
    private RelativeLayout titleBar;//标题 布局;
    private TextView titleText;//标题;
    /**
     * Records which status-bar state was last applied, so updateTitleAlpha calls setTitleBarOpaque
     * only when crossing between the transparent range and the fading range.
     */
    private boolean titleBarOpaque = false;//标题栏是否已不透明;
    private LinearLayout detailedLayout;//明细;
    private TextView balanceText;
    private ImageView backIcon;//返回
    private TextView explainText;//提示消息
    private EditText amountInput;//输入框
    private LinearLayout chooseCourseButton;//选一门课看看吧
    private StatusBarHeightView statusBarBackground;
    private RecyclerView coinList;//充值的金额列表
    private RechargeCoinAdapter coinAdapter;
    private MyScrollView scrollView;

    /**
     * Runs on start, after a successful payment, and when the recharge button finds no coin list.
     * Clearing the text fires the text watcher, which sets selectedRechargeId to "-1" until the
     * coin list arrives and selects its first entry.
     */
    private void resetInput() {
        amountInput.setText("");
        loadBalance();//查询余额
        loadRechargeCoins();//充值金额列表
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity_layout);
        StatusBarUtils.adjust(findViewById(android.R.id.content));
        // This account object is kept and later updated in place with the fetched balance.
        account = App.getAccount(this);
        context = this;
        // initViews must run first, since resetInput writes to amountInput and the response
        // handlers write to views found there.
        initViews();//初始化View
        resetInput();
    }

    @Override
    public void initStatusBar() {
        LoginChecker.setStatusBarMode(this, false);
        LoginChecker.applyStatusBar(this);
    }

    /***
     *初始化View
     */
    private void initViews() {
        setBackgroundImage();//选择背景图片
        detailedLayout = findViewById(R.id.detailed_ll);//消费明细
        detailedLayout.setOnClickListener(clickListener);
        titleText = findViewById(R.id.title_tv);//标题
        amountText = findViewById(R.id.amount_of_money_tv);//充值金额
        rechargeButton = findViewById(R.id.immediate_recharge_tv);//立即充值
        rechargeButton.setOnClickListener(clickListener);
        balanceText = findViewById(R.id.my_wallet_tv_learn_coin);//学币余额
        backIcon = findViewById(R.id.gobcak_iv);//返回
        chooseCourseButton = findViewById(R.id.my_wallet_btn_choose_course);
        chooseCourseButton.setOnClickListener(clickListener);
        if ("1183".contains("1218") || "1183".contains("1230")) {
            chooseCourseButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(chooseCourseButton, View.GONE);
        }
        titleBar = findViewById(R.id.my_wallet_title_ll);
        statusBarBackground = findViewById(R.id.statu_background);
        coinList = findViewById(R.id.my_wallet_rv);
        scrollView = findViewById(R.id.my_wallet_msv);

        // Preset amounts are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activityContext, 3);
        coinList.setLayoutManager(gridLayoutManager);
        //对标题和状态栏的背景做透明化处理
        titleBar.getBackground().mutate().setAlpha(0);
        statusBarBackground.getBackground().mutate().setAlpha(0);
        // Splits the theme title colour into its red, green and blue bytes so the fading title
        // text can reuse them with a changing alpha. For example, 0x336699 gives 0x33, 0x66 and
        // 0x99.
        int title_color = getResources().getColor(R.color.theme_bar_other_title_text);
        final int red = (title_color & 0xff0000) >> 16;
        final int green = (title_color & 0x00ff00) >> 8;
        final int blue = (title_color & 0x0000ff);
        backIcon.setImageResource(R.mipmap.goback_white);

        //监听ScrollView的滑动改变标题栏的透明度
        scrollView.setOnScrollChangeListener(scrollY -> updateTitleAlpha(new int[]{red, green, blue}, title_color, scrollY));
        explainText = findViewById(R.id.explain_tv);//提示消息
        try {
            //提示文字，末尾的“联系客服”可点击
            String strActive = "1、充值后，如遇账号余额没有增加，请退出APP重新打开，如还有异常请联系客服解决。联系客服 ";
            // The searched phrase ends with a space, so it is five characters long. Below, index +
            // 5 covers it with the space and index + 4 covers it without.
            int index = strActive.indexOf("联系客服 ");
            android.text.SpannableString ss = new android.text.SpannableString(strActive);
            // On tap, opens a Udesk chat keyed by the account uid, with the nickname and username
            // as the default profile. With no network, it closes any loading dialog and shows a
            // network error instead.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    if (NetworkUtils.isConnected(MyWalletActivity.this)) {
                        //接入Udesk客服
                        String uid = App.getAccount(activityContext).getUid();
                        //设置初始化信息
                        Map<String, String> userInfo = new HashMap<>();
                        userInfo.put("sdk_token", uid);
                        userInfo.put("nick_name", App.getAccount(activityContext).getNickname());
                        userInfo.put("cellphone", App.getAccount(activityContext).getUsername());
                        userInfo.put("description", "用户");
                        UdeskConfig.Builder builder = new UdeskConfig.Builder();
                        builder.setdefaultUserInfo(userInfo);
                        UdeskSDKManager.getInstance().entryChat(activityContext, builder.build(), uid);
                    } else {
                        dismissLoadingDialog();
                        showToast(R.string.network_error);
                    }
                }
            };
            //设置点击事件
            ss.setSpan(clickableSpan, index, index + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This span repaints the five characters white and strips the underline. The colour
            // and underline spans added next cover only the four characters before the space.
            ss.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    //去除下划线
                    ds.setColor(getResources().getColor(R.color.gffffff));
                    ds.setUnderlineText(false);
                }
            }, index, index + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置部分文字的颜色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(activityContext, R.color.theme_home_button_end));
            ss.setSpan(foregroundColorSpan, index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            explainText.setText(ss);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            explainText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //充值页面的输入框
        amountInput = findViewById(R.id.id_txt_number);
        // Starts unfocusable, so the keyboard does not open on entry. The click listener below
        // turns focus on and shows the keyboard, and picking a preset coin turns focus off again.
        amountInput.setFocusable(false);
        amountInput.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                amountInput.setFocusable(true);
                amountInput.setFocusableInTouchMode(true);// 设置是否可以获取焦点
                amountInput.requestFocus();
                amountInput.findFocus();
                KeyboardUtils.showKeyboard(activityContext, amountInput);
            }
        });
        //设置充值金额输入框的范围
        amountInput.setFilters(new AmountInputFilter[]{new AmountInputFilter(0, 100000)});
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View v, boolean hasFocus) {
                VdsAgent.onFocusChange(this, v, hasFocus);
                // Focusing the input switches to custom mode: the selected coin is cleared, the id
                // becomes "-1", and the amount label shows the typed value, or the hint value if
                // nothing is typed. Both branches parse text as a number, so the hint must hold a
                // number.
                if (hasFocus) {//获取焦点
                    if (selectedCoinView != null) {//取消之前选择的学币
                        selectedCoinView.setSelected(false);
                    }
                    selectedRechargeId = "-1";//自定义
                    if (amountInput.getText().toString().trim().isEmpty()) {
                        amountText.setText(String.format(getString(R.string.set_money), DateUtils.format(Double.parseDouble(amountInput.getHint().toString()))));
                    } else {
                        amountText.setText(String.format(getString(R.string.set_money), DateUtils.format(Double.parseDouble(amountInput.getText().toString().trim()))));
                    }
                }
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //控制小数点后面只允许输入两位小数
                String edittext = s.toString();
                if (!TextUtils.isEmpty(edittext)) {
                    if (edittext.contains(".")) {
                        // Keeps at most two decimal places. For "12.345" the dot is at 2, so index
                        // is 5; that is less than the length 6, so the text is cut to "12.34". The
                        // setText call re-enters this method with the shorter text, which then
                        // passes unchanged.
                        int index = edittext.indexOf(".") + 3;// 这里修改允许输入小数点后的位数
                        if (index < edittext.length()) {//  小数点后长度大于要求长度,截取字符串
                            String strTemp = edittext.substring(0, index);
                            amountInput.setText(strTemp);
                            amountInput.setSelection(strTemp.length());
                        }
                    }
                }
                //改变金额的显示
                selectedRechargeId = "-1";
                if (amountInput.getText().toString().trim().isEmpty()) {
                    amountText.setText(String.format(getString(R.string.set_money), DateUtils.format(Double.parseDouble(amountInput.getHint().toString()))));
                } else {
                    // Typed text is shown as entered, while an empty field falls back to the
                    // formatted hint value.
                    amountText.setText(String.format(getString(R.string.set_money), amountInput.getText().toString().trim()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //滑动监听;
        scrollView.setScrollViewListener((view, x, y, oldx, oldy) -> onScrollChanged(view, x, y, oldx, oldy));

    }

    /**
     * 设置title标题的透明度
     *
     * @param rgb         标题的RGB
     * @param title_color 标题颜色
     * @param scrollY     滑动的距离
     */
    private void updateTitleAlpha(int[] rgb, int title_color, int scrollY) {
        // The fade range ends 60 px past the title bar's height. At 10 px or less the bar is
        // transparent with white text and a white back icon. Up to titleHeight the alpha grows
        // linearly, and beyond that the bar is opaque with the theme title colour.
        int titleHeight = titleBar.getHeight() + 60;
        if (scrollY <= 10) {//距离顶部的距离
            titleBar.getBackground().mutate().setAlpha(0);
            statusBarBackground.getBackground().mutate().setAlpha(0);
            titleText.setTextColor(getResources().getColor(R.color.gffffff));
            backIcon.setImageResource(R.mipmap.goback_white);
            if (titleBarOpaque) {
                setTitleBarOpaque(false);//标题背景颜色
            }
        } else if (scrollY <= titleHeight) {
            // Example: a 140 px bar gives a titleHeight of 200, so a scrollY of 100 yields 0.5 ×
            // 255 = 127 as the alpha for the bar, the status-bar strip and the title text.
            float mount = scrollY / (float) titleHeight;
            int alpha = (int) (mount * 0xFF);
            titleBar.getBackground().mutate().setAlpha(alpha);
            statusBarBackground.getBackground().mutate().setAlpha(alpha);
            titleText.setTextColor(Color.argb(alpha, rgb[0], rgb[1], rgb[2]));
            backIcon.setImageResource(R.mipmap.toback);
            // The status bar is re-applied only when entering this range. The opaque branch below
            // keeps the flag true without another call.
            if (!titleBarOpaque) {
                setTitleBarOpaque(true);//标题背景颜色
            }
        } else {//当图片遮住动作标题后
            titleBar.getBackground().mutate().setAlpha(0xFF);
            statusBarBackground.getBackground().mutate().setAlpha(0xFF);
            titleText.setTextColor(title_color);
            backIcon.setImageResource(R.mipmap.toback);
        }
    }

    /**
     * Hides the keyboard whenever the vertical position decreases between two scroll events. Any
     * other movement leaves the keyboard open.
     */
    private void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (oldy > y) {//向上滑动收起键盘
            KeyboardUtils.hideKeyboard(activityContext);
        }
    }

    /**
     * Chooses a brand background from the build checks on MainActivity. When none matches, the
     * layout's own background stays.
     */
    private void setBackgroundImage() {
        ImageView bg = findViewById(R.id.id_image_bg);
        if (MainActivity.isGroupOneBuild()) {
            bg.setBackgroundResource(R.mipmap.small_change_bktk);
        } else if (MainActivity.isCloudBuild()) {
            bg.setBackgroundResource(R.mipmap.small_change_yun);
        } else if (MainActivity.isTfkingBuild()) {
            bg.setBackgroundResource(R.mipmap.small_change_tfw);
        } else if ("com.bkclassroom".equals("cn.pelvefen")) {
            bg.setBackgroundResource(R.mipmap.small_change_kt);
        }
    }

    /**
     * 刷新状态栏并记录标题栏状态
     */
    public void setTitleBarOpaque(boolean opaque) {
        // Both states apply the same status-bar mode; only the flag differs, and updateTitleAlpha
        // reads it to avoid repeating the call.
        LoginChecker.setStatusBarMode(this, false);
        LoginChecker.applyStatusBar(this);
        titleBarOpaque = opaque;
    }

    /**
     * 点击事件
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // One listener serves three views, told apart by id.
            switch (v.getId()) {
                // 消费明细
                case R.id.detailed_ll:
                    startActivity(new Intent(context, ConsumptionDetailsActivity.class));
                    break;
                // 立即充值按钮
                case R.id.immediate_recharge_tv:
                    // Trial-login users are sent to login, and the recharge stops here.
                    if (App.isTryLogin) {
                        LoginGuard.requireLogin(activityContext);
                        return;
                    }
                    //选择输入的金额
                    if (selectedRechargeId != null && selectedRechargeId.equals("-1")) {
                        // A custom amount is rejected when it is empty or ends in a dot, such as
                        // "12.", and the field is cleared. The parseDouble below only sees text
                        // that passed the input filter and this check.
                        if (amountInput.getText().toString().trim().isEmpty() || (amountInput.getText().toString().trim().indexOf(".") == amountInput.getText().toString().trim().length() - 1)) {
                            CustomToast toast = CustomToast.makeText(MyWalletActivity.this, "请输入正确的金额", 1);
                            toast.show();
                            VdsAgent.showToast(toast);
                            amountInput.setText("");
                        } else if (Double.parseDouble(amountInput.getText().toString().trim()) <= 0) {
                            CustomToast toast = CustomToast.makeText(MyWalletActivity.this, "请输入或选择正确的金额", 1);
                            toast.show();
                            VdsAgent.showToast(toast);
                            amountInput.setText("");
                        } else {
                            //跳转到充值中心
                            Intent intent = new Intent(context, SafePaymentActivity.class);
                            // The typed text is passed unchanged as orderOtherPrice, together with
                            // the id "-1". Request code 1 brings the result back to
                            // onActivityResult.
                            intent.putExtra("accountRecharge", true);
                            intent.putExtra("rechargeid", selectedRechargeId);
                            intent.putExtra("orderOtherPrice", amountInput.getText().toString().trim());
                            startActivityForResult(intent, 1);
                        }
                    } else {//预设金额
                        // A preset id is sent only once a coin list has loaded. Otherwise the page
                        // reloads its data instead of paying.
                        if (rechargeCoins != null && rechargeCoins.size() > 0) {
                            //跳转到充值中心
                            Intent intent = new Intent(context, SafePaymentActivity.class);
                            intent.putExtra("accountRecharge", true);
                            intent.putExtra("rechargeid", selectedRechargeId);
                            startActivityForResult(intent, 1);
                        } else {
                            resetInput();
                        }
                    }
                    break;
                //去选课按钮
                case R.id.my_wallet_btn_choose_course:
                    // When online, opens MainActivity with showtag 4; when offline, it only shows
                    // a network error.
                    if (NetworkUtils.isConnected(activityContext)) {
                        //跳转到首页
                        Intent intent = new Intent(activityContext, MainActivity.class);
                        intent.putExtra("showtag", 4);
                        startActivity(intent);
                    } else {
                        showNetworkError();
                    }
                    break;
            }


        }

    };


    //初始化学币列表
    private void setupCoinList() {
        //默认选择第一个
        selectedRechargeId = rechargeCoins.get(0).getId();
        // The first coin is selected by default and its price is shown, so the recharge button
        // works without any tap.
        coinAdapter = new RechargeCoinAdapter(rechargeCoins);
        //默认显示第一个学币的金额
        amountText.setText(String.format(getString(R.string.set_money), DateUtils.format(rechargeCoins.get(0).getPrice())));
        coinList.setAdapter(coinAdapter);
        // Cells exist only after the RecyclerView lays out, so marking the first cell selected
        // waits for the next global layout. The listener removes itself, so this happens once per
        // setup.
        coinList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //默认选择第一个
                coinList.getLayoutManager().findViewByPosition(0).setSelected(true);
                selectedCoinView = coinList.getLayoutManager().findViewByPosition(0);
                coinList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        coinAdapter.setOnCoinClickListener(new RechargeCoinAdapter.OnCoinClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectedCoinView != null) {//取消之前选择的学币
                    selectedCoinView.setSelected(false);
                }
                // The previous cell was just deselected, so tapping the current coin again falls
                // to the else branch and re-selects it. Only a selected cell other than
                // selectedCoinView is toggled off here, and selectedRechargeId is left as it was.
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    //1.输入框置空，不可聚焦
                    amountInput.setText("");
                    // Clearing the text fires the watcher, which sets the id to "-1". The coin id
                    // assigned below overrides it, so this order matters.
                    amountInput.setFocusable(false);// 设置是否可以获取焦点
                    KeyboardUtils.hideKeyboard(activityContext);
                    //2.选择当前学币，金额提示
                    view.setSelected(true);
                    selectedRechargeId = rechargeCoins.get(position).getId();
                    amountText.setText(String.format(getString(R.string.set_money), DateUtils.format(rechargeCoins.get(position).getPrice())));
                    selectedCoinView = view;
                }
            }

            @Override
            public void onClick(View view) {
            }
        });
    }

    //获取我要充值的学币列表
    private void loadRechargeCoins() {
        // The response arrives in handleJsonResponse as result type 1552, the same value that is
        // later used as the handler message.
        Map<String, String> map = new HashMap<String, String>();
        map.put("market", App.market);
        sendRequest(App.baseUrl + "/order/rechargeNumList",
                "【支付】获取充值学币列表", map, 1552);
    }

    //用户余额
    public void loadBalance() {
        // Sends the stored account's uid and session id. The reply comes back as result type 1568.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", account.getUid());
        map.put("sessionid", account.getSessionid());

        sendRequest(App.baseUrl + "/userInfo/myBalance",
                "【支付】获取用户余额", map, 1568);
    }

    @Override
    protected void showPayState(int info) {
        // Resets the amount label to the initial text and shows the balance currently held on the
        // account object.
        amountText.setText(getString(R.string.init_pay));//设置充值金额
        balanceText.setText(DateUtils.format(account.getBalance()));//设置充值余额
    }

    //处理返回的数据
    @Override
    protected void handleJsonResponse(JSONObject ret, int resultType) {
        super.handleJsonResponse(ret, resultType);
        switch (resultType) {
            case 1552:
                JSONArray array = ret.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    rechargeCoins = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry is mapped to RechargeCoin with a new Gson instance. The title
                        // check is an exact string match, so only that literal title is filtered.
                        RechargeCoin coin = new Gson().fromJson(array.opt(i).toString(), RechargeCoin.class);
                        if (!"0.01学币".equals(coin.getTitle())) {//不展示0.01学币
                            rechargeCoins.add(coin);
                        }
                    }
                }
                // The UI step is posted through the handler to handleMessage only when at least
                // one coin remains, so setupCoinList can read index 0.
                if (rechargeCoins != null && rechargeCoins.size() > 0) {
                    handler.obtainMessage(1552).sendToTarget();
                }
                break;
            case 1568:
                // optDouble yields NaN when balance is missing or not numeric. NaN fails the >= 0
                // test, so in that case the stored balance is left unchanged.
                Double balance = ret.optDouble("balance");//保存用户余额
                if (balance >= 0) {
                    account.setBalance(balance);
                    handler.obtainMessage(1568).sendToTarget();
                }
                break;
        }
    }

    //请求网络返回值
    @Override
    protected void handleMessage(Message msg) {
        // Message ids mirror the result types above: 1552 builds the coin grid and 1568 shows the
        // updated balance.
        switch (msg.what) {
            case 1552:
                //选择学币
                setupCoinList();
                break;
            case 1568:
                balanceText.setText(DateUtils.format(account.getBalance()));//设置充值余额
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful payment resets the input and reloads the balance and the coin list. Other
        // results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            //充值结果
            resetInput();
        }
    }

    /**
     * Rejects any edit whose resulting text would not parse as a number within min to max.
     */
    class AmountInputFilter implements InputFilter {
        float min, max;

        //设定最大值和最小值
        AmountInputFilter(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the candidate by appending the new characters to the existing text. For
                // example, "9999" plus "9" gives 99999, which is accepted, while "99999" plus "9"
                // gives 999999, above 100000, so the empty return drops the keystroke.
                String result = dest.toString() + source.toString();
                // Text that is not a number, such as a lone ".", throws and is rejected by falling
                // through to the empty return.
                float mObject = Float.parseFloat(result);
                if (isInRange(min, max, mObject))//判断是否在范围内
                    return null;
            } catch (NumberFormatException e) {
            }
            //不在范围内就显示空
            return "";
        }

        //查看是否在范围内
        private boolean isInRange(float a, float b, float c) {
            // Accepts c between the two bounds, inclusive, whichever order the bounds are given
            // in.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
