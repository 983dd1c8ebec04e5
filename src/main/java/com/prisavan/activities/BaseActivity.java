/*
 * Serves as the base of the app's pages: onCreate points several context fields at the page,
 * creates and registers a WeChat API object, then runs a fixed list of empty hooks. Each page owns
 * one reusable loading dialog and keeps its latest confirm dialog; the many toast, dialog and
 * request helpers are aliases that funnel into showToast, showConfirmDialog and request(). A reply
 * is fanned out by requestCode to dozens of empty callbacks, string ones first, then JSON, then
 * errcode, then finishing ones, and a subclass overrides only the names it uses. The handler fans
 * each message out the same way.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prisavan.R;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.AppConstants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Map;

import util.HttpRequestHelper;
import util.LogUtil;

/**
 * 页面基类：加载框、提示、对话框，以及按请求码回调结果的网络请求。
 * 子类覆写任一结果回调即可收到该请求的结果。
 */
public class BaseActivity extends androidx.fragment.app.FragmentActivity {

    public static String appId = "android";
    /** 微信接口，由创建它的页面保存 */
    public static IWXAPI wxApi;
    /** 微信授权回调拿到的 code */
    public static String wxCode = "";
    public static boolean wxLoginPending;
    // 各页面用到的微信授权状态（由微信回调页写入）
    public static String wxAuthCode = "";
    public static boolean wxAuthRunning;
    public static boolean wxAuthActive;
    public static boolean isWxAuthorizing;
    public static boolean wxCodeRequested;
    public static boolean wxLoginStarted;
    /** 微信开放平台的 appid 与 secret */
    public static String wxAppId = AppConstants.WX_APP_ID;
    /**
     * Every page's onCreate creates and registers its WeChat API object with whatever this field
     * holds at that moment.
     */
    public static String wxAppSecret = AppConstants.WX_SECRET;
    public static String appSecret = AppConstants.WX_SECRET;

    protected Context context;
    protected Context mContext;
    protected Activity activity;
    protected Context baseContext;
    protected Context activityContext;
    protected String tag = getClass().getSimpleName();
    /**
     * tag is the concrete page's simple class name, for example AgreementDetailsActivity;
     * requestTag starts equal to it and is what request() hands to HttpRequestHelper and the log.
     */
    protected String requestTag = tag;
    /** 登录来源，登录成功后回传 */
    protected String source = "";
    /** 本页的微信接口，onCreate 时注册 */
    protected IWXAPI appWxApi;
    protected IWXAPI weChatApi;

    /**
     * Created on the first showLoading and reused for the page's lifetime.
     */
    private ProgressDialog loadingDialog;
    /**
     * The latest dialog shown through showConfirmDialog or showAlert; dismissConfirmDialog closes
     * only this one.
     */
    private AlertDialog confirmDialog;

    /** 页面消息：交给每个消息回调 */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so the message hooks always run on the UI thread whichever
        // thread sent the message.
        @Override
        public void handleMessage(Message msg) {
            dispatchActivityMessage(msg);
        }
    };
    /**
     * uiHandler, appHandler and messageHandler are the same object as handler, so a message sent
     * through any of them goes through every hook.
     */
    protected Handler uiHandler = handler;
    protected Handler appHandler = handler;
    protected Handler messageHandler = handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
        activity = this;
        baseContext = this;
        activityContext = this;
        // Signature checking is on and the app is registered with the same id used to create the
        // API object.
        appWxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        appWxApi.registerApp(wxAppId);
        weChatApi = appWxApi;
        // The static wxApi is overwritten by each page as it is created, so it holds the most
        // recently created page's object.
        wxApi = appWxApi;
        // Runs after the context fields are set, so the hooks can already use them.
        setupPage();
    }

    /** 状态栏与窗口设置：子类覆写任一钩子，在 onCreate 中调用 */
    private void setupPage() {
        // These hooks run inside BaseActivity.onCreate in this fixed order, every one of them on
        // each creation. The subclasses shown call setContentView after super.onCreate, so the
        // hooks run before their layout exists and a view lookup there returns null.
        setStatusBar();
        applyStatusBarStyle();
        initStatusBar();
        setupStatusBar();
        setupWindow();
        checkPermissions();
        ensurePermission();
        ensurePermissions();
        ensureLoggedIn();
        checkLogin();
        hideKeyboard();
        init();
        initTitleBar();
        initPage();
        onInit();
        onPrepare();
        onReady();
        onReset();
        onRetry();
        onReload();
        onExit();
        onLoadData();
        onLayoutPrepared();
        onBaseCallback();
        refreshOnStart();
        resetState();
        updateView();
    }

    public void setStatusBar() { }
    public void applyStatusBarStyle() { }
    public void initStatusBar() { }
    public void setupStatusBar() { }
    public void setupWindow() { }
    public void checkPermissions() { }
    public void ensurePermission() { }
    public void ensurePermissions() { }
    public void ensureLoggedIn() { }
    public void checkLogin() { }
    public void hideKeyboard() { }
    public void init() { }
    public void initTitleBar() { }
    public void initPage() { }
    public void onInit() { }
    public void onPrepare() { }
    public void onReady() { }
    public void onReset() { }
    public void onRetry() { }
    public void onReload() { }
    public void onExit() { }
    public void onLoadData() { }
    public void onLayoutPrepared() { }
    public void onBaseCallback() { }
    public void refreshOnStart() { }

    /** 子类自行调用的数据加载与刷新 */
    public void initData() { }

    public void refresh() { }
    public void resetState() { }
    public void updateView() { }

    private void dispatchActivityMessage(Message msg) {
        // All eight hooks get every message in this order; a subclass that overrides two of them
        // handles each message twice.
        handleMessage(msg);
        handleEvent(msg);
        dispatchMessage(msg);
        onAppMessage(msg);
        onHandleMessage(msg);
        onMessage(msg);
        onIntEvent(msg.what);
        handleActivityMessage(msg);
    }

    // 消息回调：子类按需覆写
    protected void handleMessage(Message msg) { }
    protected void handleEvent(Message msg) { }
    protected void dispatchMessage(Message msg) { }
    protected void onAppMessage(Message msg) { }
    protected void onHandleMessage(Message msg) { }
    protected void onMessage(Message msg) { }
    protected void onIntEvent(int what) { }
    protected void handleActivityMessage(Message msg) { }

    /** 支付状态显示，子类自行调用 */
    protected void showPayState(int info) { }

    // ---------------- 加载框 ----------------

    public void showLoading(String message, boolean cancelable) {
        // Returns without showing anything once the page is finishing. One dialog per page is
        // created lazily and reused, with its text and cancelable flag set again on each call.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void showLoading(String message) {
        // Cancelable by default; the boolean-only form uses the R.string.loading text.
        showLoading(message, true);
    }

    public void showLoading(boolean cancelable) {
        showLoading(getString(R.string.loading), cancelable);
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        showLoading(message, cancelable);
    }

    public void setLoading(boolean loading) {
        // setLoading(true) always gives a cancelable dialog with the default text.
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void hideLoading() {
        // Does nothing when no dialog was made or it is already hidden, so calling it again has no
        // effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    public void dismissProgress() {
        hideLoading();
    }

    // ---------------- 提示 ----------------

    public void showToast(String message) {
        // Every toast helper below ends here with a short-duration toast on this page.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    public void showToastText(String message) {
        showToast(message);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessage(int resId) {
        showToast(getString(resId));
    }

    public void showMessageRes(int resId) {
        showToast(getString(resId));
    }

    public void showError(String message) {
        showToast(message);
    }

    public void showError(int resId) {
        showToast(getString(resId));
    }

    public void showErrorMessage(String message) {
        showToast(message);
    }

    public void showRequestError(String message) {
        showToast(message);
    }

    public void showNetworkError() {
        showToastRes(R.string.network_error);
    }

    public static void showNetworkError(Context context) {
        // The static forms need a Context because they have no page of their own.
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    public static void showNetError(Context context) {
        showNetworkError(context);
    }

    public static void showNoNetwork(Context context) {
        showNetworkError(context);
    }

    public static void handleRequestError(Context context) {
        showNetworkError(context);
    }

    public void handleRequestError() {
        // Hides the loading dialog first, so a failed request never leaves it up.
        hideLoading();
        showNetworkError();
    }

    protected void onRequestError(Context context) {
        // The Context argument is ignored; this page is used.
        handleRequestError();
    }

    protected void onRequestFailed(Context context) {
        handleRequestError();
    }

    public void onNetworkError() {
        handleRequestError();
    }

    public void onNetworkError(VolleyError error) {
        handleRequestError();
    }

    public void onNetworkUnavailable() {
        handleRequestError();
    }

    public void showLoadError() {
        handleRequestError();
    }

    public void showLoadFailed() {
        handleRequestError();
    }

    public void showFailure() {
        handleRequestError();
    }

    // ---------------- 对话框 ----------------

    /** 标题、内容，确定与取消按钮（文字为空则不显示该按钮），cancelable：可否点返回关闭 */
    public void showConfirmDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok,
                                  String cancelText, ConfirmDialog.ButtonClickListener cancel, boolean cancelable) {
        // Builds a platform AlertDialog; the ConfirmDialog type supplies only the listener
        // interface.
        if (isFinishing()) {
            return;
        }
        // Only the message is always set; a null title leaves the dialog untitled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        // A null button text leaves that button out, while a null listener still shows the button,
        // which then only closes the dialog. Example: showConfirmDialog(msg, ok) gives no title,
        // one confirm button and no close on back.
        if (okText != null) {
            builder.setPositiveButton(okText, (d, which) -> {
                if (ok != null) {
                    // The listener receives the AlertDialog button id, such as
                    // DialogInterface.BUTTON_POSITIVE, and null as its second argument.
                    ok.onButtonClick(which, null);
                }
            });
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (d, which) -> {
                if (cancel != null) {
                    cancel.onButtonClick(which, null);
                }
            });
        }
        // Only the latest dialog is kept, so an earlier one still showing can no longer be closed
        // through dismissConfirmDialog.
        confirmDialog = builder.show();
    }

    public void showConfirmDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok,
                                  String cancelText, ConfirmDialog.ButtonClickListener cancel) {
        // Not cancelable unless the seven-argument form is used.
        showConfirmDialog(title, message, okText, ok, cancelText, cancel, false);
    }

    public void showConfirmDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok) {
        // Adds a cancel button with the app_cancel text and no listener, so it only closes the
        // dialog.
        showConfirmDialog(title, message, okText, ok, getString(R.string.app_cancel), null);
    }

    public void showConfirmDialog(String message, ConfirmDialog.ButtonClickListener ok) {
        showConfirmDialog(null, message, getString(R.string.app_confirm), ok, null, null);
    }

    public void dismissConfirmDialog() {
        // Does nothing when no dialog was shown or it is already closed.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    public void dismissDialog() {
        dismissConfirmDialog();
    }

    public void showDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok,
                           String cancelText, ConfirmDialog.ButtonClickListener cancel) {
        showConfirmDialog(title, message, okText, ok, cancelText, cancel);
    }

    public void showDialog(String message, ConfirmDialog.ButtonClickListener ok) {
        showConfirmDialog(message, ok);
    }

    public void showChoiceDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok,
                                 String cancelText, ConfirmDialog.ButtonClickListener cancel, boolean cancelable) {
        showConfirmDialog(title, message, okText, ok, cancelText, cancel, cancelable);
    }

    public void showAgreementDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok,
                                    String cancelText, ConfirmDialog.ButtonClickListener cancel) {
        showConfirmDialog(title, message, okText, ok, cancelText, cancel);
    }

    public void showAlertDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok,
                                String cancelText, ConfirmDialog.ButtonClickListener cancel) {
        showConfirmDialog(title, message, okText, ok, cancelText, cancel);
    }

    public void showAlertDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok,
                                String cancelText, ConfirmDialog.ButtonClickListener cancel, boolean cancelable) {
        showConfirmDialog(title, message, okText, ok, cancelText, cancel, cancelable);
    }

    public void showAlertDialog(String title, String message, String okText, ConfirmDialog.ButtonClickListener ok) {
        showConfirmDialog(title, message, okText, ok, getString(R.string.app_cancel), null);
    }

    public void showAlertDialog(String message, ConfirmDialog.ButtonClickListener ok) {
        showConfirmDialog(message, ok);
    }

    public void showMessageDialog(String message, ConfirmDialog.ButtonClickListener ok) {
        showConfirmDialog(message, ok);
    }

    public void showMessageDialog(String message) {
        showConfirmDialog(message, null);
    }

    public void showErrorDialog(String message, ConfirmDialog.ButtonClickListener ok) {
        showConfirmDialog(message, ok);
    }

    public void showAlert(String title, String message, String okText, DialogInterface.OnClickListener ok,
                          String cancelText, DialogInterface.OnClickListener cancel) {
        if (isFinishing()) {
            return;
        }
        // Passes title, message and both button texts straight to the builder, uses plain
        // DialogInterface listeners, and also takes the confirmDialog slot.
        confirmDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel).show();
    }

    public void showAlert(String message, DialogInterface.OnClickListener ok) {
        if (isFinishing()) {
            return;
        }
        // One confirm button, and back does not close it.
        confirmDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.app_confirm, ok).show();
    }

    // ---------------- 网络请求 ----------------

    /**
     * 发送请求，结果按 requestCode 交给结果回调。
     * showProgress：请求期间显示加载框；dismissAfter：结束后关闭加载框；extra：原样回传给带 Object 的回调。
     */
    protected void request(String url, String title, Map<String, String> params, int requestCode,
                           boolean showProgress, boolean dismissAfter, Object extra) {
        // The loading dialog is made non-cancelable for the whole request.
        if (showProgress) {
            showLoading(false);
        }
        HttpRequestHelper.request(context, requestTag, url, title, params,
                response -> {
                    // With dismissAfter false the dialog stays up after a reply, for example while
                    // a follow-up request runs; the page must close it itself.
                    if (dismissAfter) {
                        hideLoading();
                    }
                    // extra comes back unchanged, letting callbacks tell apart requests that share
                    // a requestCode.
                    dispatchResponse(response, requestCode, extra);
                },
                error -> {
                    // Failures always close the dialog, whatever dismissAfter says.
                    hideLoading();
                    LogUtil.e(requestTag, title + " " + error);
                    dispatchError(requestCode);
                });
    }

    protected void request(String url, String title, Map<String, String> params, int requestCode) {
        // Defaults: no dialog is opened, any open one is closed on reply, and no extra.
        request(url, title, params, requestCode, false, true, null);
    }

    protected void postRequest(String url, String title, Map<String, String> params, int requestCode) {
        // postRequest, sendRequest, requestData and the four-argument requestJson all reach
        // request() with these same defaults.
        request(url, title, params, requestCode);
    }

    protected void postRequest(String url, String title, Map<String, String> params, int requestCode,
                               boolean showProgress, boolean dismissAfter) {
        request(url, title, params, requestCode, showProgress, dismissAfter, null);
    }

    protected void postRequest(String url, String title, Map<String, String> params, int requestCode, Object extra) {
        // Same defaults as the short form, with extra passed through.
        request(url, title, params, requestCode, false, true, extra);
    }

    protected void postRequest(String url, String title, Map<String, String> params, int requestCode,
                               boolean showProgress, boolean dismissAfter, Object extra) {
        request(url, title, params, requestCode, showProgress, dismissAfter, extra);
    }

    protected void sendRequest(String url, String title, Map<String, String> params, int requestCode) {
        request(url, title, params, requestCode);
    }

    protected void sendRequest(String url, String title, Map<String, String> params, int requestCode,
                               boolean showProgress, boolean dismissAfter) {
        request(url, title, params, requestCode, showProgress, dismissAfter, null);
    }

    protected void sendRequestWithOptions(String url, String title, Map<String, String> params, int requestCode,
                                          boolean showProgress, boolean dismissAfter) {
        request(url, title, params, requestCode, showProgress, dismissAfter, null);
    }

    protected void requestJson(String url, String title, Map<String, String> params, int requestCode) {
        request(url, title, params, requestCode);
    }

    protected void requestJson(String url, String title, Map<String, String> params, int requestCode,
                               boolean dismissAfter, boolean showProgress) {
        // Note the order: dismissAfter comes before showProgress here, the reverse of the other
        // overloads. Example: requestJson(url, t, p, 5, false, true) shows the dialog and leaves
        // it open after the reply.
        request(url, title, params, requestCode, showProgress, dismissAfter, null);
    }

    protected void requestData(String url, String title, Map<String, String> params, int requestCode) {
        request(url, title, params, requestCode);
    }

    protected void requestString(String url, String title, Map<String, String> params) {
        // Uses requestCode 0, so callbacks see these replies with code 0.
        request(url, title, params, 0);
    }

    private void dispatchResponse(String response, int code, Object extra) {
        try {
            // String callbacks run first, on the raw body, so they still see a reply that is not
            // JSON.
            onStringLoaded(response, code);
            onStringResponse(response, code);
            onStringResult(response, code);
            onRequestSuccess(response, code);
            handleResponse(response, code);
            handleResponse(response, code, extra);
            onResponse(response, code);
            onResponse(response, code, extra);
            // A body that is not a JSON object throws here, skipping every JSON and errcode
            // callback; only the string callbacks have run.
            JSONObject json = new JSONObject(response);
            onJsonLoaded(json, code);
            onJsonResponse(json, code);
            onJsonResult(json, code);
            onJsonSuccess(json, code);
            handleJsonResponse(json, code);
            handleResponse(json, code);
            onRequestSuccess(json, code);
            onRequestResult(json, code);
            onResponse(json, code);
            // optInt gives 0 for a missing or non-numeric errcode, so a reply without errcode
            // takes the success path. Example: {"errcode":3,"errmsg":"x"} skips
            // onVideoCodeResponse and calls the five error callbacks with errcode 3.
            int errcode = json.optInt("errcode");
            if (errcode == 0) {
                onVideoCodeResponse(json, code);
            }
            if (errcode != 0) {
                String errmsg = json.optString("errmsg");
                onRequestError(code, errcode, errmsg);
                // onRequestFailed takes errcode before the request code, unlike the four callbacks
                // around it.
                onRequestFailed(errcode, code, errmsg);
                onJsonError(code, errcode, errmsg);
                handleError(code, errcode, errmsg);
                onError(code, errcode, errmsg);
            }
        } catch (Exception e) {
            // Any exception thrown by a callback stops the rest of this block; it is logged and
            // not passed on.
            LogUtil.e(requestTag, "response " + code + ": " + e);
        }
        // These run after every reply, even when parsing or a callback failed; onLoadComplete runs
        // only for replies, never from dispatchError.
        onRequestFinished(code);
        onRequestDone(code);
        onRefreshStopped(code);
        onLoadComplete();
    }

    private void dispatchError(int code) {
        // A network failure carries no body, only the requestCode; the loading dialog is already
        // hidden when these run.
        onRequestError(code);
        onRequestFailed(code);
        onNetworkError(code);
        onLoadError(code);
        onError(code);
        onFail(code);
        onFailure(code);
        onErrorHandled(code);
        onTimeout(code);
        // The same three finishing callbacks as the reply path close the sequence.
        onRequestFinished(code);
        onRequestDone(code);
        onRefreshStopped(code);
    }

    // 结果回调：子类按需覆写
    protected void onStringLoaded(String response, int code) throws Exception { }
    /**
     * The string callbacks may throw; dispatchResponse catches and logs it.
     */
    protected void onStringResponse(String response, int code) throws Exception { }
    protected void onStringResult(String response, int code) throws Exception { }
    protected void onRequestSuccess(String response, int code) throws Exception { }
    protected void handleResponse(String response, int code) throws Exception { }
    protected void handleResponse(String response, int code, Object extra) throws Exception { }
    protected void onResponse(String response, int code) throws Exception { }
    protected void onResponse(String response, int code, Object extra) throws Exception { }
    /**
     * JSON callbacks get the parsed object and run for every JSON reply, whatever its errcode.
     */
    protected void onJsonLoaded(JSONObject json, int code) { }
    protected void onJsonResponse(JSONObject json, int code) { }
    protected void onJsonResult(JSONObject json, int code) { }
    protected void onJsonSuccess(JSONObject json, int code) { }
    protected void handleJsonResponse(JSONObject json, int code) { }
    protected void handleResponse(JSONObject json, int code) { }
    protected void onRequestSuccess(JSONObject json, int code) { }
    protected void onRequestResult(JSONObject json, int code) { }
    protected void onResponse(JSONObject json, int code) { }
    /**
     * The only success callback gated on errcode: it runs only when errcode is 0, after the other
     * JSON callbacks.
     */
    protected void onVideoCodeResponse(JSONObject json, int code) { }

    // 服务器返回错误码（errcode 不为 0）
    protected void onRequestError(int code, int errcode, String errmsg) { }
    /**
     * Called only when errcode is not 0, after all JSON callbacks.
     */
    protected void onRequestFailed(int errcode, int code, String errmsg) { }
    protected void onJsonError(int code, int errcode, String errmsg) { }
    protected void handleError(int code, int errcode, String errmsg) { }
    protected void onError(int code, int errcode, String errmsg) { }

    // 网络错误
    protected void onRequestError(int code) { }
    /**
     * Called only when the request itself failed, never for a reply with an errcode.
     */
    protected void onRequestFailed(int code) { }
    protected void onNetworkError(int code) { }
    protected void onLoadError(int code) { }
    /**
     * Shares its name with the three-argument onError, which covers server error codes instead.
     */
    protected void onError(int code) { }
    protected void onFail(int code) { }
    protected void onFailure(int code) { }
    protected void onErrorHandled(int code) { }
    protected void onTimeout(int code) { }

    // 请求结束
    protected void onRequestFinished(int code) { }
    /**
     * Called after both replies and failures, so refresh indicators can be stopped in one place.
     */
    protected void onRequestDone(int code) { }
    protected void onRefreshStopped(int code) { }
    protected void onLoadComplete() { }
}
