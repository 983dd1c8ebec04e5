/*
 * Sends a guest to the login mode screen, either at once or through a full-screen dialog whose
 * login button opens that screen and whose close icon only dismisses it. The choice depends on
 * whether the context can host a dialog. No state is kept between calls, and every method below
 * forwards to showLoginPrompt.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prisavan.R;
import com.prisavan.loginandregister.ChooseLoginModeActivity;

/**
 * For a guest (trial login) who reaches a feature that needs an account: a full-screen prompt
 * whose button opens the login mode screen.
 */
public class LoginGuard {

    public static void showLoginPrompt(Context context) {
        // A dialog needs a live activity window, so an application context or a finishing activity
        // skips the dialog and opens the screen directly.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Intent intent = new Intent(context, ChooseLoginModeActivity.class);
            // Starting an activity from a context that is not an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close the prompt, but the close icon and the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        View loginButton = view.findViewById(R.id.popw_btn);
        loginButton.setOnClickListener(v -> {
            // The login screen is started before the dialog is dismissed, and this dialog's
            // activity stays underneath it.
            context.startActivity(new Intent(context, ChooseLoginModeActivity.class));
            dialog.dismiss();
        });
        View closeButton = view.findViewById(R.id.close_iv);
        closeButton.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // With a transparent, unpadded decor view and MATCH_PARENT size, the inflated layout
            // itself fills the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }

    public static void check(Context context) {
        showLoginPrompt(context);
    }

    public static void requireLogin(Context context) {
        showLoginPrompt(context);
    }

    public static void showLogin(Context context) {
        showLoginPrompt(context);
    }

    public static void promptLogin(Context context) {
        showLoginPrompt(context);
    }

    public static void toLogin(Context context) {
        showLoginPrompt(context);
    }

    public static void showLoginTip(Context context) {
        showLoginPrompt(context);
    }

    public static void goLogin(Context context) {
        showLoginPrompt(context);
    }
}
