/*
 * Pause dialog that shows an already formatted elapsed time. setTime may be called before or after
 * the dialog is created, because the value is kept in a field and applied in onCreate once the
 * view exists.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * The pause dialog of the practice page: it shows the time spent so far, and closing it resumes
 * the timer (the page listens through the dialog's show and dismiss listeners).
 */
public class ElapsedDialog extends Dialog {

    private TextView timeText;
    /**
     * Shown until setTime supplies a value.
     */
    private String time = "00:00";

    public ElapsedDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_elapsed_time);
        // Only the continue text closes it, not a tap outside.
        setCanceledOnTouchOutside(false);
        timeText = (TextView) findViewById(R.id.elapsed_time_tv);
        TextView continueText = (TextView) findViewById(R.id.elapsed_continue_tv);
        continueText.setOnClickListener(v -> dismiss());
        timeText.setText(time);
    }

    /** Time spent, already formatted, e.g. "12:05". */
    public void setTime(String time) {
        this.time = time;
        if (timeText != null) {
            timeText.setText(time);
        }
    }
}
