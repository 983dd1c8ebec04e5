/*
 * Chat input field that edits its own text for the emoji panel: insertEmojicon writes an emoji's
 * text over the current selection, and backspace deletes through a synthetic key press, so both go
 * through the normal EditText editing path.
 */
package com.prisavan.emojiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import emoji.Emojicon;

/**
 * EditText of the chat inputs that takes emoji from the emoji panel. The emoji are drawn by the
 * system font; useSystemDefault keeps the user's choice saved under "RECENT_EMOJI".
 */
public class EmojiconEditText extends EditText {

    private boolean useSystemDefault;

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }

    /** Removes the character (or emoji) before the cursor, as the keyboard's delete key does. */
    public void backspace() {
        // Action 0 is ACTION_DOWN and KEYCODE_DEL is the delete key, so EditText's own key
        // handling removes what is before the cursor.
        dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }

    /** Puts the emoji in place of the selection, or at the cursor. */
    public void insertEmojicon(Emojicon emojicon) {
        // Both getters give -1 when the field has no cursor; clamping to 0 puts the emoji at the
        // start of the text.
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        // A selection dragged backwards has its start after its end, e.g. start 5 and end 2, so
        // min and max turn it into replace(2, 5, emoji).
        getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }
}
