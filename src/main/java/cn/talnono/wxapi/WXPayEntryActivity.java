/*
 * Receives the payment result the SDK delivers, shows a dialog for success, failure or
 * cancellation, and then closes itself. onCreate reads a pending order id and a flag from the
 * default shared preferences, which are written elsewhere. It then hands the launching intent to
 * the SDK, which calls back onReq or onResp. On success the flag picks the follow-up: when it is
 * set, the account balance is refreshed and the flag cleared; otherwise the order's agreement
 * parameters are fetched and the agreement screen is opened. Both follow-ups post to a server and
 * update state only in their response callbacks.
 */
package cn.talnono.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.talnono.App;
import cn.pelvefen.Constant;
import cn.talnono.course.SignAgreementAct;
import cn.talnono.main.MainAct;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.TextDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	protected Context context;
	/**
	 * Order id read in onCreate; it is null when the preference was never written, and it is sent
	 * as-is in getxieyi.
	 */
	private String orderguid = "";
	private SharedPreferences preferences;
	/**
	 * Loaded from the preference of the same name; true sends a successful payment to the balance
	 * refresh instead of the agreement flow.
	 */
	private boolean flag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.orderguid = preferences.getString("orderguid", null);
		flag = preferences.getBoolean("flag", false);

		// The SDK decodes the payload in the intent and calls onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 0, -1 and -2 are the SDK's success, general error and user-cancel codes; any other code
		// shows no dialog and does not finish the activity here.
		switch (resp.errCode) {
		case 0:
			TextDialog
					.createDialog(context)
					.setMessage("支付成功", Gravity.CENTER)
					.setPositiveButton("确定", new BaseDialog.ButtonClickListener() {

						@Override
						public void onButtonClick(int which, View v) {
							// 显示出了用户签协议，获取解析数据地址
							finish();
							// finish() only schedules closing, so the request below still runs,
							// and its callbacks arrive while this activity is finishing and still
							// use it as context.
							if(flag){
								getMybalance();
								// Clearing the flag sends the next successful payment down the
								// agreement path unless something sets the flag again.
								preferences.edit().putBoolean("flag", false).commit();
							}else{
								getxieyi();
							}
							
						}
					}).show();

			break;
		case -1:
			TextDialog
					.createDialog(context)
					.setMessage("支付失败", Gravity.CENTER)
					.setPositiveButton("确定", new BaseDialog.ButtonClickListener() {

						@Override
						public void onButtonClick(int which, View v) {
							finish();
						}
					}).show();

			break;
		case -2:
			TextDialog
					.createDialog(context)
					.setMessage("用户取消支付", Gravity.CENTER)
					.setPositiveButton("确定", new BaseDialog.ButtonClickListener() {

						@Override
						public void onButtonClick(int which, View v) {
							finish();
						}
					}).show();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current; finish() then runs right after handling, without
		// waiting for a dialog button.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	public void showToast(String msg) {
		// Null or empty messages show nothing; the dialog's button listener does no further work.
		if (!TextUtils.isEmpty(msg)) {
			TextDialog.createDialog(context).setMessage(msg, Gravity.CENTER)
					.setPositiveButton("确定", new BaseDialog.ButtonClickListener() {

						@Override
						public void onButtonClick(int which, View v) {

						}
					}).show();
		}
	}

	private void getxieyi() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Session id and uid come from the stored account; orderguid ties the request to the paid
		// order.
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("orderguid", orderguid);
		params.put("uid", App.getAccount(context).getUid());

		VolleyHttpUtil.post("http://localapi2.learnsite.example/Api/getxieyiparameter.ashx", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String ret) {
						try {
							JSONObject jsonObject = new JSONObject(ret);
							int errcode = jsonObject.optInt("errcode");
							final String errmsg = jsonObject.optString("errmsg");
							// optInt returns 0 when errcode is missing, so a response without it
							// counts as success.
							if (errcode == 0) {
							
								// 关闭之前在stake中预留的页面然后退出
								App.closeAllExcept(MainAct.class);
								Intent intent = new Intent(context,
										SignAgreementAct.class);
								try {
									// The order id is added to the server's JSON so
									// SignAgreementAct gets it together with the parameters in one
									// string extra.
									jsonObject.put("orderguid", orderguid);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								intent.putExtra("jsonObject",
										jsonObject.toString());
								startActivity(intent);
							} else {
								showToast(errmsg);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void getMybalance() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());

		VolleyHttpUtil.post("http://api2.learnsite.example/Api/mybalance.ashx", params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String ret) {
						try {
							JSONObject jsonObject = new JSONObject(ret);
							int errcode = jsonObject.optInt("errcode");
							final String errmsg = jsonObject.optString("errmsg");

							if (errcode == 0) {

								// balance is parsed as a double; optDouble yields NaN when the key
								// is missing.
								App.getAccount(context).setBalance(
										jsonObject.optDouble("balance"));
								// bkgold is read as a string and cut at the first dot, e.g.
								// "12.50" splits into "12" and sets 12, while "8" passes through
								// unchanged.
								App.getAccount(context).setBkgold(
										Integer.parseInt(jsonObject.optString(
												"bkgold").split("\\.")[0]));
								// Other activities are closed only after the account fields have
								// been updated.
								App.closeAllExcept(MainAct.class);
							} else {
								showToast(errmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();
					}
				});
	}

}
