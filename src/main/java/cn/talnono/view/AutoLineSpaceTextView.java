/*
 * Keeps a TextView's line spacing tied to its content: a watcher registered at construction
 * re-checks the laid-out line count after every text change, and adds 9 pixels of extra space
 * between lines only when the text wraps to more than one line.
 */
package cn.talnono.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoLineSpaceTextView extends TextView {

    public AutoLineSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AutoLineSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLineSpaceTextView(Context context) {
        super(context);
        init();
    }

    /**
     * The field initializer runs after super() but before each constructor's init() call, so init
     * always registers a non-null watcher.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getLineCount() > 1) {
                setLineSpacing(9, 1);
            } else {
                setLineSpacing(0, 1);
            }
        }
    };

    private void init() {
        addTextChangedListener(textWatcher);
    }
}
