/*
 * Builds a message dialog in chained-builder style: createDialog, then setters that each return
 * the same dialog, then show. Each button closes the dialog and reports BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to its listener.
 */
package cn.talnono.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.talnono.R;

/** A message with a positive and, when set, a negative button. */
public class TextDialog extends BaseDialog {

    private final TextView message;
    private final Button positive;
    private final Button negative;

    /**
     * Private, so instances come only from createDialog.
     */
    private TextDialog(Context context) {
        super(context, R.layout.dialog_text);
        message = (TextView) dialog.findViewById(R.id.dialog_message);
        positive = (Button) dialog.findViewById(R.id.dialog_positive);
        negative = (Button) dialog.findViewById(R.id.dialog_negative);
        // The negative button stays hidden until setNegativeButton is called, so a dialog without
        // one shows only the positive button.
        negative.setVisibility(View.GONE);
    }

    public static TextDialog createDialog(Context context) {
        return new TextDialog(context);
    }

    public TextDialog setMessage(String msg, int gravity) {
        message.setText(msg);
        // Takes Gravity constants such as Gravity.CENTER.
        message.setGravity(gravity);
        return this;
    }

    public TextDialog setPositiveButton(String text, ButtonClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(buttonClick(BUTTON_POSITIVE, listener));
        return this;
    }

    public TextDialog setNegativeButton(String text, ButtonClickListener listener) {
        negative.setText(text);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(buttonClick(BUTTON_NEGATIVE, listener));
        return this;
    }

    public TextDialog setCancelable(boolean cancel) {
        // False keeps the back key from closing the dialog, which leaves the buttons as the only
        // way out.
        dialog.setCancelable(cancel);
        return this;
    }
}
