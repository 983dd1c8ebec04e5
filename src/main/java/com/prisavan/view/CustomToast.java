/*
 * Builds Toasts with a custom layout. Every factory ends in the four-argument makeText, which
 * inflates the layout, shows or hides the title, sets the message and duration, and centers the
 * toast.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.R;

/**
 * 自定义样式的Toast：居中显示的圆角黑底白字提示。
 * makeText / create / make / makeToast 是同一个工厂方法的不同叫法。
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration, null);
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        // Resolves the string resource right away, so an unknown id throws
        // Resources.NotFoundException here.
        return makeText(context, context.getResources().getText(resId), duration, null);
    }

    /**
     * @param title 显示在消息上方的标题，为空时不显示
     */
    public static CustomToast makeText(Context context, CharSequence text, int duration, String title) {
        // The toast and its view are built from the application context when there is one,
        // otherwise from the given context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        CustomToast toast = new CustomToast(appContext);
        View view = View.inflate(appContext, R.layout.toast_custom, null);
        TextView titleView = view.findViewById(R.id.toast_title_tv);
        TextView messageView = view.findViewById(R.id.toast_message_tv);
        // A null or empty title hides the title line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        messageView.setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        // Centered with zero offsets, overriding the default toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static CustomToast create(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static CustomToast make(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static CustomToast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }
}
