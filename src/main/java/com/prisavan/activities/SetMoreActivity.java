package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.LoginGuard;
import util.PrefsHelper;

import com.prisavan.App;
import com.prisavan.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import compat.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 更多
 * **/
public class SetMoreActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private PrefsHelper prefs;
    private TextView noticeBadge;

    private String categoryId = "";
    private int unReadCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_more);
        if(getIntent()!=null){
            categoryId = getIntent().getStringExtra("categoryId");
        }
        prefs = new PrefsHelper(context, null, 0);
        initViews();
    }

    private void initViews() {

        RelativeLayout rlOne = findViewById(R.id.id_rl_one);
        RelativeLayout rlTwo = findViewById(R.id.id_rl_two);
        RelativeLayout rlThree = findViewById(R.id.id_rl_three);

        rlOne.setOnClickListener(this);
        rlTwo.setOnClickListener(this);
        rlThree.setOnClickListener(this);

        noticeBadge = findViewById(R.id.not_notice_number);
    }


    @Override
    public void ensureLoggedIn() {
        super.ensureLoggedIn();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_rl_one:
                if (App.isTryLogin) {
                    LoginGuard.toLogin(context);
                } else {
                    if (App.isOfflineMode) {
                        showToast("离线模式暂不支持");
                    } else {
                        intent = new Intent(this, CollectedLessonsActivity.class);
                        startActivity(intent);
                    }
                }

                break;

            case R.id.id_rl_two:
                if (App.isTryLogin) {
                    LoginGuard.toLogin(context);
                } else {
                    if (App.isOfflineMode) {
                        showToast("离线模式暂不支持");
                    } else {
                        intent = new Intent(this, NoticeActivity.class);
                        startActivityForResult(intent, 1281);
                    }
                }

                break;

            case R.id.id_rl_three:
                showCallDialog();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1281) {
            loadUnreadCount();
        }
    }

    public void loadUnreadCount() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.getUser(context).getUid());
        map.put("sessionid", App.getUser(context).getSessionid());
        if (TextUtils.isEmpty(categoryId)){
            categoryId = prefs.getString("categoryId","10");
        }
        map.put("masterId", categoryId);

        sendRequest(App.baseUrl
                + "/notice/getUnreadNum", "【通知】通知获取未读数量", map, 1537);

    }

    @Override
    protected void onJsonResult(JSONObject result, int tag) {
        super.onJsonResult(result, tag);
        if (tag == 1537) {
            try {
                unReadCount = result.getInt("unRead");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            handler.sendEmptyMessage(1281);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1281:
                showUnreadBadge(noticeBadge, unReadCount);
                break;
        }
    }
    /**
     * 显示未读数量
     */
    public void showUnreadBadge(TextView badgeTv, int unreadNum) {
        if (unreadNum > 0) {
            badgeTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(badgeTv, View.VISIBLE);
            if (unreadNum > 99) {
                badgeTv.setBackground(ResourceHelper.getDrawable(getResources(),R.drawable.notice_red_background, null));
                badgeTv.setText("99+");
            } else {
                badgeTv.setBackground(ResourceHelper.getDrawable(getResources(),R.drawable.notice_red_background_main, null));

                badgeTv.setText(String.valueOf(unreadNum));
            }
        } else {
            badgeTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(badgeTv, View.GONE);
        }
    }

    /**
     * 拨打电话
     */
    private void showCallDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(
                R.layout.com_dial_phone_popw_layout, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //去除dialog 头部间隙
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕尺寸
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = d.getHeight(); // 高度
        lp.width = d.getWidth(); // 宽度
        window.setAttributes(lp);

        view.findViewById(R.id.dial_phone_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialPhone("4000000000");
                        dialog.dismiss();
                    }
                });
        view.findViewById(R.id.cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 跳转拨号
     */
    public void dialPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }
}
