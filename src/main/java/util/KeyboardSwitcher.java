/*
 * Shows the soft keyboard for one field or hides it, with the action string choosing which.
 */
package util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Opens or closes the soft keyboard for an input field. */
public class KeyboardSwitcher {

    /** action "open" shows the keyboard for the field, anything else hides it. */
    public static void switchSoftKeyboard(EditText editText, String action) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if ("open".equals(action)) {
            // The field takes focus first so the keyboard opens for it.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // A null action, or any string other than "open", hides the keyboard.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
