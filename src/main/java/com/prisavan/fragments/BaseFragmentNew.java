/*
 * Gives subclasses one request pipeline: postRequest turns the params into strings and hands them
 * to HttpRequestHelper under this fragment's tag. Replies return through deliverResponse or
 * deliverNetworkError, which drop them once the fragment is no longer added and otherwise run the
 * hook chain. The context stored in onAttach and the main-looper handler cleared in onDestroy are
 * shared by all helpers. The loading dialog, toasts and dialogs go through the host activity or
 * context, and quietly do nothing when those are missing.
 */
package com.prisavan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import util.HttpRequestHelper;
import util.LogUtil;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.view.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the app's fragments: host context, a main-thread handler, toasts, the host's loading
 * dialog and JSON POST requests identified by a request code.
 * <p>
 * A reply with errcode 0 goes to onRequestSuccess, any other errcode to
 * onRequestError(code, errcode, errmsg), a failed connection to onNetworkError, and an exception
 * while handling the reply to onRequestError(code); onRequestFinish always runs last. Each hook
 * has an alias name that subclasses override instead; the default body forwards to the alias.
 */
public class BaseFragmentNew extends Fragment {

    /**
     * Uses the runtime subclass's simple name, so each subclass logs and tags its requests under
     * its own name.
     */
    protected final String tag = getClass().getSimpleName();
    /** Volley tag of this fragment's requests. */
    protected final String requestTag = tag;

    /**
     * Null until onAttach runs, which is why the toast helpers check it.
     */
    protected Context context;

    /**
     * The callback returns true, so every message goes to handleMessage and no further dispatch
     * takes place.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });
    /**
     * Refers to the same Handler object as handler.
     */
    protected final Handler mHandler = handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        // Drops pending messages and callbacks, so none of them runs after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- messages

    protected void handleMessage(Message msg) {
        // The default forwards to onHandleMessage; a subclass that overrides this method instead
        // replaces that forwarding.
        onHandleMessage(msg);
    }

    protected void onHandleMessage(Message msg) {
    }

    // ---------------------------------------------------------------- requests

    protected void postRequest(String url, String description, Map<String, ?> params, int requestCode) {
        postRequest(url, description, params, requestCode, false, false);
    }

    /**
     * @param showLoading shows the host's loading dialog while the request runs
     * @param cancelable  whether that dialog can be cancelled
     */
    protected void postRequest(String url, String description, Map<String, ?> params, final int requestCode,
                               boolean showLoading, boolean cancelable) {
        if (showLoading) {
            showLoading(cancelable);
        }
        // A null value becomes an empty string and any other value goes through String.valueOf, so
        // Integer 3 becomes "3". A null params map throws here.
        Map<String, String> body = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            body.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        // Both callbacks carry the request code, so one fragment can tell several requests apart.
        HttpRequestHelper.request(context, requestTag, url, description, body,
                response -> deliverResponse(response, requestCode),
                error -> deliverNetworkError(requestCode));
    }

    protected void sendRequest(String url, String description, Map<String, ?> params, int requestCode) {
        postRequest(url, description, params, requestCode);
    }

    protected void sendRequest(String url, String description, Map<String, ?> params, int requestCode,
                               boolean showLoading, boolean cancelable) {
        postRequest(url, description, params, requestCode, showLoading, cancelable);
    }

    private void deliverResponse(String response, int requestCode) {
        // A reply that arrives after the fragment has left its host is dropped whole: no hook runs
        // and the loading dialog is not hidden.
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when errcode is missing, so a reply without it counts as a success.
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                // The loading dialog is hidden before the success hook runs; on an error reply it
                // is hidden by the default handleError.
                hideLoading();
                onRequestSuccess(json, requestCode);
            } else {
                onRequestError(requestCode, errcode, json.optString("errmsg"));
            }
        } catch (Exception e) {
            LogUtil.e(tag, "request " + requestCode + " failed: " + e);
            onRequestError(requestCode);
        } finally {
            // Runs after success, error or exception alike.
            onRequestFinish(requestCode);
        }
    }

    private void deliverNetworkError(int requestCode) {
        if (!isAdded()) {
            return;
        }
        // Loading is hidden before the hooks, so overriding onNetworkError does not leave the
        // dialog showing.
        hideLoading();
        onNetworkError(requestCode);
        onRequestFinish(requestCode);
    }

    /** Reply with errcode 0. */
    protected void onRequestSuccess(JSONObject response, int requestCode) throws Exception {
        handleResponse(response, requestCode);
    }

    protected void handleResponse(JSONObject response, int requestCode) throws Exception {
        onResponseReceived(response, requestCode);
    }

    protected void onResponseReceived(JSONObject response, int requestCode) throws Exception {
        onResponse(response, requestCode);
    }

    protected void onResponse(JSONObject response, int requestCode) throws Exception {
    }

    /** Reply with an errcode other than 0. */
    protected void onRequestError(int requestCode, int errcode, String errmsg) {
        onRequestFailed(requestCode, errcode, errmsg);
    }

    protected void onRequestFailed(int requestCode, int errcode, String errmsg) {
        handleError(requestCode, errcode, errmsg);
    }

    /**
     * An empty or null errmsg falls back to the unknown_error string.
     */
    protected void handleError(int requestCode, int errcode, String errmsg) {
        hideLoading();
        showToast(TextUtils.isEmpty(errmsg) ? getString(R.string.unknown_error) : errmsg);
    }

    /** The reply could not be read or handled. */
    protected void onRequestError(int requestCode) {
        onFail(requestCode);
    }

    protected void onFail(int requestCode) {
        hideLoading();
        showToast(R.string.unknown_error);
    }

    /** The request did not reach the server. */
    protected void onNetworkError(int requestCode) {
        // By default this ends in the network_error toast.
        onRequestFailed(requestCode);
    }

    protected void onRequestFailed(int requestCode) {
        showNetworkError();
    }

    protected void onRequestFinish(int requestCode) {
        onRequestComplete(requestCode);
    }

    protected void onRequestComplete(int requestCode) {
    }

    /** Runs the network-failure handling of the given request. */
    protected void showErrorView(int requestCode) {
        // Goes through the same chain as a real network failure but does not call onRequestFinish.
        hideLoading();
        onNetworkError(requestCode);
    }

    protected void onNoNetwork() {
        hideLoading();
    }

    protected void onLoadError() {
        showNetworkError();
    }

    /** The server no longer accepts the session: the user signs in again. */
    protected void onSessionInvalid(String sessionid) {
        LogUtil.e(tag, "session expired: " + sessionid);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The toast appears before the task is replaced.
        showToast("登录已失效，请重新登录");
        Intent intent = new Intent(activity, ChooseLoginModeActivity.class);
        // Clearing the task leaves the sign-in screen as the only activity, so Back cannot return
        // to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void onSessionExpired(String sessionid) {
        onSessionInvalid(sessionid);
    }

    // ---------------------------------------------------------------- loading and messages

    protected void showLoading(boolean cancelable) {
        // Does nothing when the fragment is detached or its host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(cancelable);
        }
    }

    protected void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    protected void dismissLoading() {
        hideLoading();
    }

    protected void dismissProgress() {
        hideLoading();
    }

    protected void showToast(String text) {
        // Null or empty text shows no toast at all.
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToastRes(int resId) {
        showToast(resId);
    }

    protected void showMessage(String text) {
        showToast(text);
    }

    protected void showMessage(int resId) {
        showToast(resId);
    }

    protected void showNetworkError() {
        showToast(R.string.network_error);
    }

    protected void showConfirmDialog(String message, ConfirmDialog.ButtonClickListener okListener) {
        // Gives an OK-only dialog with no title, using the app_confirm text.
        showConfirmDialog(null, message, getString(R.string.app_confirm), okListener, null, null);
    }

    /** A dialog with an OK button and, when cancelText is given, a cancel button (index 0 and 1). */
    protected void showConfirmDialog(String title, String message, String okText,
                                     final ConfirmDialog.ButtonClickListener okListener, String cancelText,
                                     final ConfirmDialog.ButtonClickListener cancelListener) {
        if (getActivity() == null) {
            return;
        }
        // Not cancelable, so only a button closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, (dialog, which) -> {
                    // The OK listener receives index 0 and a null second argument.
                    if (okListener != null) okListener.onButtonClick(0, null);
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, (dialog, which) -> {
                if (cancelListener != null) cancelListener.onButtonClick(1, null);
            });
        }
        builder.show();
    }

    /** Opens the WeChat app, or tells the user it is not installed. */
    public static void openWxApp(Context context) {
        // The launch intent is null when the package is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
