/*
 * Coordinates the emoji panel with the soft keyboard for one input. The setters store views and
 * attach click handlers; setRootView and setPopupView also attach a layout listener to whichever
 * view is currently used for keyboard detection. panel() and layoutRoot() choose each view's role
 * by whether a footer view was given, so the order of setter calls decides which view gets the
 * listener. That listener reports keyboard changes and hides the panel when the keyboard opens;
 * toggle and the edit-text click handle the opposite switch.
 */
package com.prisavan.emojiUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches a chat input between the soft keyboard and the emoji panel: a click on the emoji
 * button shows the panel and hides the keyboard, or the other way round; touching the edit text
 * brings the keyboard back. The keyboard is noticed from the root view's visible height.
 * <p>
 * Screens give the views in one of two ways: with(...).setFooterView(panel).setRootView(root), or
 * builder(...).setRootView(panel).setPopupView(root).
 */
public class EmojiPopup {

    public interface OnSoftKeyboardOpenListener {
        void onStateChanged(View view, boolean opened);
    }

    public interface OnEmojiPopupListener {
        void onEmojiPopupStateChanged(View v, boolean visible);
    }

    private final Activity activity;
    private View footerView;
    private View rootView;
    private View popupView;
    private EditText editText;
    private View emojiButton;
    /**
     * The last keyboard state the listener saw. It starts false, so the first layout with the
     * keyboard up counts as a change.
     */
    private boolean keyboardOpen;
    private OnSoftKeyboardOpenListener keyboardListener;
    private OnEmojiPopupListener popupListener;

    private EmojiPopup(Activity activity) {
        this.activity = activity;
    }

    public static EmojiPopup with(Activity activity) {
        return new EmojiPopup(activity);
    }

    public static EmojiPopup builder(Activity activity) {
        return new EmojiPopup(activity);
    }

    public EmojiPopup setFooterView(View footerView) {
        this.footerView = footerView;
        return this;
    }

    /**
     * In the with(...) path, setFooterView must come first. If footerView is still null here,
     * layoutRoot() returns popupView, and no listener is attached to this view.
     */
    public EmojiPopup setRootView(View rootView) {
        this.rootView = rootView;
        watchKeyboard();
        return this;
    }

    public EmojiPopup setPopupView(View popupView) {
        this.popupView = popupView;
        // In the builder(...) path this is the call that attaches the listener, because
        // setRootView ran while popupView was still null. Every call adds one more listener, and
        // none is ever removed.
        watchKeyboard();
        return this;
    }

    public EmojiPopup setEditText(EditText editText) {
        this.editText = editText;
        // Replaces any click listener already on the edit text. A tap does something only while
        // the panel is visible, and then swaps the panel for the keyboard.
        editText.setOnClickListener(v -> {
            if (isPanelShown()) {
                showKeyboard();
            }
        });
        return this;
    }

    public EmojiPopup setEmojiButton(View emojiButton) {
        this.emojiButton = emojiButton;
        emojiButton.setOnClickListener(v -> toggle());
        return this;
    }

    public EmojiPopup setIconView(View iconView) {
        return setEmojiButton(iconView);
    }

    public void setOnSoftKeyboardOpenListener(OnSoftKeyboardOpenListener listener) {
        keyboardListener = listener;
    }

    public void setOnEmojiPopupListener(OnEmojiPopupListener listener) {
        popupListener = listener;
    }

    /** The emoji panel: the footer view, or with builder(...) the view given as root. */
    private View panel() {
        return footerView != null ? footerView : rootView;
    }

    /** The view whose height tells whether the keyboard is up. */
    private View layoutRoot() {
        return footerView != null ? rootView : popupView;
    }

    private boolean isPanelShown() {
        View panel = panel();
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Example: with the panel visible, a tap hides it and asks for the keyboard. With the panel
     * hidden, the keyboard is hidden first and then the panel is made visible.
     */
    private void toggle() {
        if (isPanelShown()) {
            showKeyboard();
        } else {
            hideKeyboard();
            setPanelShown(true);
        }
    }

    private void showKeyboard() {
        setPanelShown(false);
        if (editText != null) {
            editText.requestFocus();
            inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        View focus = editText != null ? editText : activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private void setPanelShown(boolean shown) {
        View panel = panel();
        // Returns early when the panel already has the requested state, so the popup listener
        // fires only on a real change.
        if (panel == null || shown == isPanelShown()) {
            return;
        }
        panel.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (popupListener != null) {
            // Passes emojiButton, which is null if setEmojiButton was never called.
            popupListener.onEmojiPopupStateChanged(emojiButton, shown);
        }
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void watchKeyboard() {
        final View root = layoutRoot();
        if (root == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // A listener left on a view that no longer plays the layout role ignores its layouts,
            // so only the current root reports.
            if (root != layoutRoot()) {
                return;
            }
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int screenHeight = root.getRootView().getHeight();
            // The keyboard counts as open when more than a quarter of the root height lies below
            // the visible frame. Example: height 1920 with visible bottom 1100 hides 820, which is
            // more than 480, so it is open; a bottom of 1800 hides 120, so it is closed.
            boolean open = screenHeight - visible.bottom > screenHeight / 4;
            if (open != keyboardOpen) {
                keyboardOpen = open;
                if (open) {
                    // Hiding the panel here keeps the panel and the keyboard from showing at the
                    // same time.
                    setPanelShown(false);
                }
                if (keyboardListener != null) {
                    keyboardListener.onStateChanged(root, open);
                }
            }
        });
    }
}
