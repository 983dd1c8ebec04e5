/*
 * Loads the user's profile from the server, saves it into the stored account and shows avatar,
 * nickname, sex and region. The nickname and region rows open editor screens for a result, and
 * onActivityResult refreshes only the row that changed: the nickname is re-read from the stored
 * account, while the region comes from the returned intent.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.view.CircleNetworkImage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料；由设置页和“我的”页打开。显示头像、昵称、性别、地区，昵称行进入修改昵称，地区行进入选择省份。
 */
public class ModifyMyDataActivity extends BaseActivity {

    /**
     * Request code for the profile fetch; the next two are startActivityForResult codes for the
     * two editor screens.
     */
    private static final int USER_INFO = 0x23d1;
    private static final int MODIFY_NICKNAME = 1;
    private static final int SELECT_PROVINCE = 2;

    private CircleNetworkImage headPortrait;
    private TextView nicknameText;
    private TextView sexText;
    private TextView addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_my_data);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        headPortrait = findViewById(R.id.head_portrait_cnwi);
        headPortrait.setDefaultImageResId(R.mipmap.default_icon);
        nicknameText = findViewById(R.id.nickname_tv);
        sexText = findViewById(R.id.sex_tv);
        addressText = findViewById(R.id.address_tv);
        findViewById(R.id.nickname_ll).setOnClickListener(v -> startActivityForResult(
                new Intent(context, ModifyNicknameActivity.class).putExtra("title", "修改昵称"), MODIFY_NICKNAME));
        findViewById(R.id.address_ll).setOnClickListener(v -> startActivityForResult(
                new Intent(context, SelectProvinceActivity.class), SELECT_PROVINCE));
        Map<String, String> params = new HashMap<>();
        // Identifies the user by the stored account's session and uid; appId comes from
        // BaseActivity.
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("appId", BaseActivity.appId);
        sendRequest(App.baseUrl + "/userInfo/findUserInfo", "【个人资料】获取个人资料", params, USER_INFO, true, true);
    }

    @Override
    protected void handleResponse(JSONObject json, int code) {
        // Any other response, an error code or a missing userInfo object leaves the screen blank
        // and the account untouched.
        if (code != USER_INFO || json.optInt("errcode") != 0 || json.optJSONObject("userInfo") == null) {
            return;
        }
        JSONObject userInfo = json.optJSONObject("userInfo");
        Account account = App.getAccount(context);
        String nickName = userInfo.optString("nickName");
        // With no nickname the last six uid characters are used, so uid "12345678" gives
        // "考友345678" and a short uid such as "123" gives "考友123".
        if (TextUtils.isEmpty(nickName)) {
            String uid = account.getUid();
            nickName = "考友" + (uid.length() > 6 ? uid.substring(uid.length() - 6) : uid);
        }
        // The account is updated and saved before the views are filled, so the stored account
        // matches what the screen shows.
        account.setNickname(nickName);
        account.setSex(userInfo.optString("sex"));
        account.setIcon(userInfo.optString("icon"));
        // The empty default means a missing address is stored and shown as empty text rather than
        // null.
        String address = userInfo.optString("address", "");
        account.setAddress(address);
        App.saveAccount(context, account);
        nicknameText.setText(nickName);
        // Only "1" shows 男; every other value, including an empty one, shows 女.
        sexText.setText("1".equals(account.getSex()) ? "男" : "女");
        headPortrait.setImageUrl(account.getIcon(), App.imageLoader);
        addressText.setText(address);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves both rows as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MODIFY_NICKNAME) {
            // The nickname editor returns nothing used here; the row shows whatever nickname the
            // stored account holds now.
            nicknameText.setText(App.getAccount(context).getNickname());
        } else if (requestCode == SELECT_PROVINCE && data != null) {
            // The province screen returns the region under the key "adress".
            addressText.setText(data.getStringExtra("adress"));
        }
    }
}
