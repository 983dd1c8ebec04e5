/*
 * A title-less dialog built from dialog_pause whose continue button only dismisses it. Whatever
 * follows the dismissal belongs to the code that shows it.
 */
package cn.talnono.question;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import cn.talnono.R;

/** Shown while the timer is paused; its button (or back) closes it, which resumes the timer. */
public class PauseDialog extends Dialog {

    public PauseDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pause);
        findViewById(R.id.btn_pause_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
