/*
 * Shows the head-teacher screen, and offers a static helper that other screens call with any
 * Context to copy a WeChat id to the clipboard. The helper then either launches WeChat's main
 * screen with a toast telling the user to paste the id, or only toasts that it was copied when
 * WeChat is missing.
 */
package com.prisavan.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;

/**
 * 班主任。其它页面用 {@link #copyWeChatAndOpen} 复制班主任微信号并打开微信，方便添加好友。
 */
public class HeadmasterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_headmaster);
        TextView title = findViewById(R.id.title);
        title.setText("班主任");
    }

    /**
     * Copies the head teacher's WeChat id to the clipboard and opens WeChat when it is installed,
     * so the user can paste the id into "add friend".
     */
    public static void copyWeChatAndOpen(Context context, String weChatId) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the method returns silently, so no toast appears and WeChat
        // is not opened.
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, weChatId));
        // The install check decides between opening WeChat and only telling the user the id was
        // copied.
        if (WxApiHolder.wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "微信号已复制，请在微信中粘贴添加", Toast.LENGTH_LONG).show();
            Intent wxIntent = new Intent(Intent.ACTION_MAIN);
            wxIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required because the caller may pass a non-Activity context.
            wxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The explicit component targets WeChat's launcher screen directly rather than
            // resolving the app by its package.
            wxIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            context.startActivity(wxIntent);
        } else {
            Toast.makeText(context, "微信号已复制，您的设备未安装微信", Toast.LENGTH_LONG).show();
        }
    }
}
