/*
 * Base activity, extended for example by AdvantageAct, that supplies a sliding side menu, loading
 * and message dialogs, and server posting. post sends form parameters through VolleyHttpUtil and
 * reads errcode from the reply: success goes down the onResponseOk chain, an expired session to
 * refreshSessionId, and any other error through handler as a SHOW_TOAST message. Subclasses
 * override onResponseOk(JSONObject, int, Object), handleMessage(Message) and refreshSessionId,
 * which are empty or return false here. A screen-state receiver registered in onCreate and removed
 * in onDestroy keeps isScreenOn current for isFront.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.account.LoginAct;
import cn.talnono.util.LogUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog.ButtonClickListener;
import cn.talnono.view.TextDialog;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Act基类、约定Handler（处理网络错误信息）等
 */
@SuppressLint("HandlerLeak")
public class BaseAct extends SlidingFragmentActivity {
	/**
	 * Message code handled inside handler itself; every other what value is passed on to
	 * handleMessage(Message).
	 */
	public static final int SHOW_TOAST = 1000;
	public String TAG;
	protected Context context;
	private ProgressDialog progressDialog;
	/**
	 * Starts true, then follows the last screen on or off broadcast received while registered.
	 */
	protected boolean isScreenOn = true; // 默认是亮屏状态
	private BroadcastReceiver mOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		}
	};

    /**
     * 保存实例时调用
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        App.onSaveInstanceState(outState);
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * 恢复实例时调用
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        App.onRestoreInstanceState(savedInstanceState);
    }

    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//侧滑菜单
		setBehindContentView(R.layout.main_left_layout);
		// The menu layout is attached, but TOUCHMODE_NONE keeps swipes over the content from
		// opening it.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		TAG = getClass().getSimpleName();
		// Dialog and handler code read this field, so it must be set here before any of them run.
		context = this;
		// Both calls register the same receiver object, one per action, so each screen-on or
		// screen-off broadcast updates isScreenOn.
		registerReceiver(mOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(mOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mOnReceiver);
		dismissDialog();
	}

	/**
	 * 判断当前是否在前台运行
	 * 
	 * @return
	 */
	public boolean isFront() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Looks only at the top activity of the most recent task and compares its package with
		// this app's; the screen must also be on for a true result.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		LogUtil.d("", "pkg:" + cn.getPackageName());
		return cn.getPackageName().equals(context.getPackageName()) && isScreenOn;
	}

	public void showDialog(boolean cancel) {
		showDialog(getString(R.string.loading), cancel);
	}

	protected void showDialog(String message) {
		showDialog(message, true);
	}

	/**
	 * Keeps one ProgressDialog per activity: the first call creates it, later calls reuse it with
	 * the new message, nothing happens once the activity is finishing, and cancel is reapplied on
	 * each call.
	 */
	public void showDialog(String message, boolean cancel) {
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", message);
			} else {
				progressDialog.setMessage(message);
				progressDialog.show();
			}
			progressDialog.setCancelable(cancel);
		}
	}

	public void dismissDialog() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * Shows a centered TextDialog with a single confirm button, not a Toast; null or empty text
	 * shows nothing.
	 */
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			TextDialog.createDialog(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
					.setPositiveButton("确定", null).show();
		}
	}

	public void showToast(String msg, ButtonClickListener listener) {
		if (!TextUtils.isEmpty(msg)) {
			TextDialog.createDialog(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
					.setPositiveButton("确定", listener).show();
		}
	}

	protected void showAlertDialog(String title, String msg, String positive_txt, ButtonClickListener listener) {
		TextDialog.createDialog(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.setPositiveButton(positive_txt, listener).show();
	}

	public void showAlertDialog(String title, String msg, String positive_txt, ButtonClickListener positvie_listener,
								String negative_txt, ButtonClickListener negative_listener) {
		TextDialog.createDialog(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.setPositiveButton(positive_txt, positvie_listener).setNegativeButton(negative_txt, negative_listener)
				.show();
	}

	public void showAlertDialog(String title, String msg, String positive_txt, ButtonClickListener positvie_listener,
								String negative_txt, ButtonClickListener negative_listener, boolean cancel) {
		TextDialog.createDialog(context).setMessage(msg, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
				.setPositiveButton(positive_txt, positvie_listener).setNegativeButton(negative_txt, negative_listener)
				.setCancelable(cancel).show();
	}

	/**
	 * Pairs go into a map, where a repeated name keeps its last value and null params give an
	 * empty map; the delegate calls showDialog again, which only reuses the same dialog.
	 */
	public void post(String url, List<NameValuePair> params, final int actionId) {
		showDialog(false);
		HashMap<String, String> param = new HashMap<String, String>();
		if (params != null) {
			for (NameValuePair vp : params) {
				param.put(vp.getName(), vp.getValue());
			}
		}
		post(url, param, actionId);
	}

	/**
	 * Uses actionId 0, with the loading dialog shown and dismissed automatically.
	 */
	public void post(String url, HashMap<String, String> params) {
		post(url, params, 0);
	}

	public void post(String url, HashMap<String, String> params, final int actionId) {
		post(url, params, actionId, true, true);
	}

	/**
	 * showDialog false skips the loading dialog; autoDismiss false leaves it open after a
	 * successful reply so the subclass must close it, while server errors and network failures
	 * still dismiss it.
	 */
	public void post(String url, HashMap<String, String> params, final int actionId, boolean showDialog,
					 final boolean autoDismiss) {
		if (showDialog) {
			// 不是所有请求处理都需要显示对话框,如果手动调用showDialog,必须同时手动关闭
			showDialog(false);
		}
		VolleyHttpUtil.post(url, params, new Listener<String>() {
			@Override
			public void onResponse(String ret) {
				try {
					JSONObject jsonObject = new JSONObject(ret);
					// optInt yields 0 when errcode is missing, so a reply such as {"errmsg":"x"}
					// is treated as success and reaches onResponseOk.
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");
					if (errcode == 0) {
						onResponseOk(ret, actionId);
					} else if (Errcode.OVERTIME_UID == errcode) {
						// The stored session id is handed to refreshSessionId; with the default,
						// nothing further is shown to the user.
						refreshSessionId(App.getAccount(context).getSessionid());
					} else {
						handler.obtainMessage(SHOW_TOAST, errmsg).sendToTarget();// 去显示,防止出现非主线程弹toas
						dismissDialog();
					}
				} catch (JSONException e) {
					LogUtil.w(TAG, e.getMessage());
					showToast(R.string.unknown_json);
				} catch (Exception e) {
					LogUtil.w(TAG, e.getMessage());
					showToast(R.string.network_error);
				}
				if (autoDismiss) {
					dismissDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				LogUtil.w(TAG, e.getMessage());
				showToast(R.string.network_error);
				dismissDialog();
			}
		});
	}

	protected void onResponseOk(String ret, int actionId) throws Exception {
		onResponseOk(ret, actionId, null);
	}

	protected void onResponseOk(String ret, int actionId, Object extra) throws Exception {
		// The whole reply is URL-decoded as UTF-8 before the second JSON parse, so %xx escapes and
		// '+' turn into plain characters; e.g. "a+b%21" becomes "a b!".
		ret = URLDecoder.decode(ret, "utf-8");
		LogUtil.i(TAG, "response URLDecoder.decode:" + ret);
		// Without an extra, a parse failure is only printed; with an extra, the JSONException goes
		// up to the caller.
		if (extra == null) {
			try {
				onResponseOk(new JSONObject(ret), actionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			onResponseOk(new JSONObject(ret), actionId, extra);
		}
	}

	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		onResponseOk(jsonObject, actionId, null);
	}

	/**
	 * Empty hook for subclasses; actionId is the value given to post, which lets one screen tell
	 * its requests apart.
	 */
	protected void onResponseOk(JSONObject jsonObject, int actionId, Object extras) {
	};

	// 自定义handler handleMessage, 请重写此方法
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Created during activity construction, so it runs on the main thread's looper.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_TOAST:
					// Read on every SHOW_TOAST, so the current auto-login flag decides which
					// branch runs.
					String autologin = PreferenceManager.getDefaultSharedPreferences(context).getString("autologin", "");
					// 账号不存在或自动登录时密码错误，分别提示
					if ("username不存在".equals(String.valueOf(msg.obj))) {
						showToast("该账号不存在");
					} else if ("密码错误".equals(String.valueOf(msg.obj)) && "1".equals(autologin)) {
						showToast(String.valueOf(msg.obj), new ButtonClickListener() {
							@Override
							public void onButtonClick(int button, View view) {
								// 改变登入状态，返回登入界面
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
								// login_state becomes false and autologin "0", so this branch
								// cannot fire again until autologin is set back to "1".
								preferences.edit().putBoolean("login_state", false).commit();
								preferences.edit().putString("autologin", "0").commit();
								startActivity(new Intent(context, LoginAct.class));
							}
						});
					} else {
						showToast(String.valueOf(msg.obj));
					}
					break;
				default:
					BaseAct.this.handleMessage(msg);
					break;
			}
		}
	};

	/**
	 * Empty hook that receives each message sent to handler whose what is not SHOW_TOAST.
	 */
	protected void handleMessage(Message msg) {
	}

	/**
	 * sessionid失效时调用
	 * 
	 * @param sessionid
	 * @return
	 */
	public boolean refreshSessionId(String sessionid) {
		// post calls this when errcode equals Errcode.OVERTIME_UID; the default does nothing and
		// returns false, and subclasses may override it.
		return false;
	}
}
