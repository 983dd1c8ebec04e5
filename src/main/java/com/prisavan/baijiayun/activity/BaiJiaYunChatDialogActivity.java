/*
 * A bottom-anchored chat input window shown as an activity: the user types text, optionally with
 * emoji from an embedded emoji fragment and popup, and the send button hands the trimmed text to
 * the shared LiveChatView instance and closes the window. The emoji popup is wired to the edit
 * field and emoji button and swaps the button icon as the soft keyboard opens and closes. The
 * emoji fragment's callbacks insert or delete in the same edit field. On destroy the activity
 * clears LiveChatView's chatDialogShowing flag and hides the soft keyboard.
 */
package com.prisavan.baijiayun.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import emoji.Emojicon;
import util.LoginChecker;
import util.PrefsHelper;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.view.LiveChatView;
import com.prisavan.emojiUtil.EmojiPopup;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Receives emoji taps and backspace from the emoji fragment through the two listener interfaces,
 * and send clicks through OnClickListener.
 */
public class BaiJiaYunChatDialogActivity extends BaseActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Preference store named "RECENT_EMOJI"; only its "useSystemDefault" flag is read here, to
     * choose the emoji rendering style.
     */
    private PrefsHelper recentEmojiPrefs;
    private EmojiconEditText contentEditText;
    private ImageView emojiButton;
    private EmojiconsFragment emojiconsFragment;
    private EmojiPopup emojiPopup;
    /**
     * Root view of the inflated layout, kept so onDestroy can get its window token to hide the
     * keyboard.
     */
    private View popupView;
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // The layout is inflated by hand rather than by id so the root view can be stored in
        // popupView.
        popupView = mLayoutInflater.inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(popupView);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Stretching the window to the full display width and pinning it to the bottom makes the
        // activity look like an input bar over the screen beneath it.
        attributes.width = display.getWidth();
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        initViews();
    }

    private void initViews() {
        recentEmojiPrefs = new PrefsHelper(context, "RECENT_EMOJI", 0);
        contentEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (recentEmojiPrefs != null) {
            contentEditText.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        }

        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);
        // The popup needs the footer, root layout, edit field and emoji button together so it can
        // place the emoji panel and tell when the keyboard is showing.
        emojiPopup = EmojiPopup.with(this).setFooterView(findViewById(R.id.act_chat_room_footer_for_emojiicons)).setRootView(findViewById
                (R.id.zhanshi_chat_popuwindowlinearlayout)).setEditText(contentEditText).setEmojiButton(emojiButton);
        emojiPopup.setOnSoftKeyboardOpenListener(new EmojiPopup.OnSoftKeyboardOpenListener() {
            @Override
            public void onStateChanged(View view, boolean opened) {
                if (opened) {
                    emojiButton.setImageResource(R.drawable
                            .icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });

        emojiconsFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R
                .id.act_chat_room_emoji_layout);
        emojiconsFragment.setOnEmojiconsKeyboardListener(new EmojiconsFragment.OnEmojiconsKeyboardListener() {
            @Override
            public void onUseSystemDefaultChanged(View view, boolean useSystemDefault) {
                if (contentEditText != null) {
                    contentEditText.setUseSystemDefault(useSystemDefault);
                    // Setting the text to its own content makes the field render its existing
                    // emoji again in the newly chosen style; the cursor is then moved back to the
                    // end.
                    contentEditText.setText("" + contentEditText.getText());
                    contentEditText.setSelection(contentEditText.getText()
                            .length());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag on LiveChatView.instance so it knows the chat window is gone.
        LiveChatView.instance.chatDialogShowing = false;
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active for this window.
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(popupView.getWindowToken(), 0);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.zhanshi_send_msg:
                message = contentEditText.getText().toString().trim();
                // Blank or whitespace-only input is ignored and the window stays open; otherwise
                // the text is sent, the field cleared, and the activity finished.
                if (!TextUtils.isEmpty(message)) {
                    LiveChatView.instance.sendMessage(message);
                    contentEditText.getText().clear();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji input is dropped if either the edit field or the fragment has not been set up yet.
        if (contentEditText == null || emojiconsFragment == null) {
            return;
        }
        emojiconsFragment.input(contentEditText, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (contentEditText == null || emojiconsFragment == null) {
            return;
        }
        emojiconsFragment.backspace(contentEditText);
    }

    @Override
    public void hideKeyboard() {
        LoginChecker.check(this, true);
    }
}
