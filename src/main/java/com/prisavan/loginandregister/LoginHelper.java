/*
 * Runs a one-click login attempt for a page and reports the result through callbacks that pages
 * can override. The constructor posts a main-thread check that calls onInitSuccess with a random
 * id when the active network is cellular. login and its three aliases set the static inProgress
 * flag and always end in onFailure, with 600008 or 600011. onFailure clears the flag, shows the
 * message and may open ShortMessageLoginActivity; release must be called when the page closes.
 */
package com.prisavan.loginandregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.UUID;

/**
 * One-click login by the phone number of the SIM card. It needs the carrier's number
 * authentication, which works over mobile data only; when that cannot be done the user is sent to
 * the SMS-code login. Pages override the callbacks to react in their own way.
 * <p>
 * Failure codes: "600008" mobile data is off, "600011" the carrier authentication is not
 * available, "700000" the user left the authentication.
 */
public class LoginHelper {

    /** True from the start of a one-click login until it ends; reset by the login pages. */
    public static boolean inProgress;
    /** True while the SMS login page is in front. */
    public static boolean isForeground;

    private Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoginHelper(Activity activity) {
        this.activity = activity;
        // The environment is checked once up front, as the authentication SDKs do on start.
        handler.post(() -> {
            // Runs after the constructor has returned, so an overridden onInitSuccess sees a fully
            // built subclass; the null check covers a page released in between.
            if (this.activity != null && isMobileDataOn()) {
                onInitSuccess(UUID.randomUUID().toString());
            }
        });
    }

    /** The phone can take part in one-click login; sessionId names this authentication. */
    public void onInitSuccess(String sessionId) {
    }

    /** One-click login did not succeed. */
    public void onFailure(String errorCode, String errorMessage) {
        inProgress = false;
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        // 700000 means the user left, so no SMS page opens; isForeground keeps a second SMS page
        // from stacking on one already shown.
        if (!"700000".equals(errorCode) && !isForeground) {
            openSmsLogin();
        }
    }

    /** Where a failed one-click login goes on. */
    public void openSmsLogin() {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShortMessageLoginActivity.class));
        }
    }

    /** Starts the one-click login. */
    public void login() {
        // The static inProgress flag is shared by all instances, so an attempt running on any page
        // blocks new ones.
        if (inProgress || activity == null) {
            return;
        }
        inProgress = true;
        if (!isMobileDataOn()) {
            onFailure("600008", "移动网络未开启，请开启移动网络后重试");
        } else {
            onFailure("600011", "本机号码认证暂不可用，请使用短信验证码登录");
        }
    }

    public void startLogin() {
        login();
    }

    public void startOneClickLogin() {
        login();
    }

    public void oneKeyLogin() {
        login();
    }

    /** The user signed in another way: the one-click login is over. */
    public void onLoginSuccess() {
        quitAuthPage();
    }

    /** Ends a one-click login that is still going on. */
    public void quitAuthPage() {
        inProgress = false;
    }

    /** Forgets the page; called when it closes. */
    public void release() {
        quitAuthPage();
        // Dropping pending posts and the activity keeps the startup check from running against a
        // closed page.
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }

    private boolean isMobileDataOn() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as mobile data off.
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // Only the active network is checked: a phone on Wi-Fi counts as off even when mobile data
        // is enabled.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
