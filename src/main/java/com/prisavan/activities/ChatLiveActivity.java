/*
 * Collects one comment from the user in a window that spans the full screen width at the bottom,
 * and returns the trimmed text to the caller as the activity result. Emoji are added through a
 * popup toggled by the emoji icon and an embedded emoji fragment, and both edit the same
 * EmojiconEditText. A text watcher checks the whole text after each edit and shows either the real
 * send button or the no-content placeholder. The "RECENT_EMOJI" preferences choose system emoji
 * rendering at start, and the fragment can change that choice later. The soft keyboard is hidden
 * when the activity is destroyed.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import emoji.Emojicon;

import util.LoginChecker;

import com.prisavan.R;
import com.prisavan.emojiUtil.EmojiPopup;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 聊天室输入评论信息的界面，宽度铺满屏幕并显示在底部。
 */
public class ChatLiveActivity extends BaseActivity implements
        View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private ImageView emojiButton;
    private TextView sendButton;
    private TextView noContentSendButton;
    private EmojiPopup emojiPopup;

    private EmojiconsFragment emojiconsFragment;
    private EmojiconEditText contentEditText;
    /**
     * Set only when send is tapped, from the trimmed edit text that is then put in the result.
     */
    private String messageText;
    /**
     * Read once in initViews for "useSystemDefault", which defaults to false when the key is
     * absent.
     */
    private SharedPreferences recentEmojiPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_enter);

        initViews();
    }


    /**
     * Must run after setContentView, because every view and the emoji fragment are looked up by id
     * in that layout.
     */
    private void initViews() {
        // Setting the window width to the display width and gravity to BOTTOM makes the window
        // span the screen and sit at its bottom edge.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = display.getWidth();
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        // Mode 0 is Context.MODE_PRIVATE.
        recentEmojiPrefs = getSharedPreferences("RECENT_EMOJI", 0);
        contentEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (recentEmojiPrefs != null) {
            contentEditText.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        }
        // textWatcher is a field initializer, so it is already built when onCreate reaches this
        // line.
        contentEditText.addTextChangedListener(textWatcher);
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        sendButton = (TextView) findViewById(R.id.content_send_msg);
        sendButton.setOnClickListener(this);
        noContentSendButton = (TextView) findViewById(R.id.no_content_send_msg);
        // The popup is given its root, the view it shows, the edit text it types into and the icon
        // that opens it.
        emojiPopup = EmojiPopup.builder(ChatLiveActivity.this)
                .setRootView(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .setPopupView(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout))
                .setEditText(contentEditText)
                .setIconView(emojiButton);
        // The icon shows the pressed face image while the popup is visible and the normal image
        // otherwise.
        emojiPopup.setOnEmojiPopupListener(new EmojiPopup.OnEmojiPopupListener() {

            @Override
            public void onEmojiPopupStateChanged(View v, boolean visible) {
                if (visible) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        // The cast requires the layout to hold an EmojiconsFragment under this id.
        emojiconsFragment = (EmojiconsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiconsFragment.setOnEmojiconsChangedListener(new EmojiconsFragment.OnEmojiconsChangedListener() {

            @Override
            public void onUseSystemDefaultChanged(View view, boolean useSystemDefault) {
                if (contentEditText != null) {
                    contentEditText.setUseSystemDefault(useSystemDefault);
                    // Setting the text again re-renders existing emoji in the new mode; setText
                    // moves the cursor to the start, so the next line puts it back at the end.
                    contentEditText.setText("" + contentEditText.getText());
                    contentEditText.setSelection(contentEditText.getText().length());
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the send button's window token, so sendButton must have been found in initViews.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
        }
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int vId = v.getId();
        if (vId == R.id.content_send_msg) {
            // 获取用户输入的内容
            messageText = contentEditText.getText()
                    .toString().trim();
            System.out.println("chat log msg == "+messageText);
            Intent intent = new Intent();
            intent.putExtra("msg", messageText);
            // -1 is Activity.RESULT_OK; the caller reads the text from the "msg" extra, for
            // example "  hi  " arrives as "hi".
            setResult(-1, intent);
            finish();
        }

    }

    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable s) {
            // Text made only of spaces or symbols outside these four classes, such as "  " or "+",
            // keeps the placeholder shown and the send button hidden.
            if (containsChinese(contentEditText.getText().toString())
                    || containsLetters(contentEditText.getText().toString())
                    || containsDigit(contentEditText.getText().toString())
                    || containsPunctuation(contentEditText.getText().toString())) {
                sendButton.setVisibility(View.VISIBLE);
                // Each visibility change is also reported to VdsAgent.
                VdsAgent.onSetViewVisibility(sendButton, View.VISIBLE);
                noContentSendButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(noContentSendButton, View.GONE);
            } else {
                sendButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sendButton, View.GONE);
                noContentSendButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(noContentSendButton, View.VISIBLE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onEmojiconSelected(Emojicon emojicon) {
        // Emoji taps before the edit text exists are ignored.
        if (contentEditText == null) {
            return;
        }

        if (emojiconsFragment != null) {
            // The fragment inserts the emoji into the edit text, which then triggers the text
            // watcher.
            emojiconsFragment.inputEmojicon(contentEditText, emojicon);
        }

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (contentEditText == null) {
            return;
        }
        if (emojiconsFragment != null) {
            emojiconsFragment.backspace(contentEditText);
        }
    }

    @Override
    public void applyStatusBarStyle() {
        LoginChecker.setStatusBarStyle(this, true);
    }
    /*
    * 判断是否包含中文
    *
    * */
    public static boolean containsChinese(String  value)
    {
        // find() succeeds on one character in U+4E00–U+9FA5 anywhere, so "ok中" returns true.
        Matcher m = Pattern.compile("[\u4E00-\u9FA5]").matcher(value);  //汉字的范围
        if(m.find())
        {
            return true;
        }
        else
            return false;
    }
    /*
    *
    * 判断是否包含英文字母
    * */


    public static boolean containsLetters(String inString) {
        // Empty text returns false at once; only ASCII A–Z and a–z count, so "é" alone returns
        // false.
        if (inString.isEmpty())
            return false;
        return Pattern.compile(".*[a-zA-Z]+.*").matcher((inString)).matches();
    }


     /*
     *
     *判断是否包含数字
     * */


    public static boolean containsDigit(String inString) {
        final int length = inString.length();

        for (int i = 0; i < length; i++) {
            // Character.isDigit accepts any Unicode decimal digit, including fullwidth "１".
            if (Character.isDigit(inString.charAt(i))) {
                return true;
            }
        }

        return false;
    }



    /*
    *
    * 判断是否包含标点符号
    * */


    public boolean containsPunctuation(String inString) {

        // Removes every Unicode punctuation character and compares lengths: "hi!" has length 3,
        // becomes "hi" with length 2, so the result is true.
        String str = inString.replaceAll("\\p{P}", "");
        if (inString.length() != str.length()) {
            return true;
        }
        return false;
    }
}
