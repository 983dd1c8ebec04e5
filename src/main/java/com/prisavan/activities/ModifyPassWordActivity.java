/*
 * Changes the account password. Two text watchers copy each field's text into usedPwd and newPwd
 * and show the clickable finishOkBtn in place of finishBtn only when the old password has at least
 * 6 characters and the new one 6 to 16. Submitting first decrypts the locally saved account
 * password and compares it with the typed old one, so a mismatch never reaches the server. The
 * request is then posted straight through NetworkRequest with its own listeners. On errcode 0 the
 * new password is encrypted back into preferences and the activity is finished through App.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import util.CryptoUtil;
import util.ListUtils;
import util.NetworkRequest;
import util.NetworkUtils;
import util.PrefsHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.loginandregister.ForgetPwdUernameActivity;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码   
 */
public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener {

	/** 原密码编辑框控件 */
	private EditText usedPwdEdit;
	/** 现密码编辑框控件 */
	private EditText newPwdEdit;
	/** 删除原密码按钮 */
	private ImageView clearUsedPwdIv;
	/** 删除现密码按钮 */
	private ImageView clearNewPwdIv;
	/** 显示原密码按钮 */
	private ImageView showUsedPwdIv;
	/** 显示现密码按钮 */
	private ImageView showNewPwdIv;
	/** 关闭原密码按钮  */
	private ImageView closeUsedPwdIv;
	/** 关闭现密码按钮 */
	private ImageView closeNewPwdIv;
	/** 忘记原密码文本框 */
	private TextView forgetPwdTv;
	/** 保存密码按钮  */
	private TextView finishBtn,finishOkBtn;
	/** 原密码框是否有效 */
	private boolean isUsedPwdEffict = false;
	/** 现密码框是否有效 */
	private boolean isNewPwdEffict = false;
	/** 原密码从控件中获取的值 */
	private String usedPwd = "";
	/** 现密码从控件中获取的值 */
	private String newPwd = "";
	/** SharedPerferences工具类成员变量声明 */
	private PrefsHelper prefs;
	/** 上一页传递的手机号码 */
	private String phoneNumber;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pass_word_activity_layout);
		// 实例化对象
		prefs = new PrefsHelper(context, null, 0);
		// 查询有没有存在我的phoneNumber
		if (!ListUtils.isEmpty(getIntent().getStringExtra("phoneNumber"))) {
			// 得到上一页传递的phoneNumber给自己的变量
			phoneNumber = getIntent().getStringExtra("phoneNumber");
		}

		// 初始化控件
		initViews();

	}


	/** 控件初始化 */
	private void initViews() {
		usedPwdEdit = (EditText) findViewById(R.id.enter_used_pwd_et);
		newPwdEdit = (EditText) findViewById(R.id.enter_new_pwd_et);
		clearUsedPwdIv = (ImageView) findViewById(R.id.clear_used_pwd_iv);
		clearUsedPwdIv.setOnClickListener(this);
		clearNewPwdIv = (ImageView) findViewById(R.id.clear_new_pwd_iv);
		clearNewPwdIv.setOnClickListener(this);
		showUsedPwdIv = (ImageView) findViewById(R.id.show_used_pwd_iv);
		showUsedPwdIv.setOnClickListener(this);
		showNewPwdIv = (ImageView) findViewById(R.id.show_new_pwd_iv);
		showNewPwdIv.setOnClickListener(this);
		closeUsedPwdIv=(ImageView) findViewById(R.id.close_used_pwd_iv);
		closeUsedPwdIv.setOnClickListener(this);
		closeNewPwdIv=(ImageView) findViewById(R.id.close_new_pwd_iv);
		closeNewPwdIv.setOnClickListener(this);
		
		forgetPwdTv = (TextView) findViewById(R.id.forgetpwd_tv);
		forgetPwdTv.setOnClickListener(this);
		finishBtn = (TextView) findViewById(R.id.finsh_btn);
		finishBtn.setOnClickListener(this);
		finishOkBtn=(TextView)findViewById(R.id.finsh_ok_btn);
		finishOkBtn.setOnClickListener(this);
		// 绑定监听器
		usedPwdEdit.addTextChangedListener(usedPwdWatcher);// 输入旧密码文本时 动态切换样式
		newPwdEdit.addTextChangedListener(newPwdWatcher);// 输入新密码文本时 动态切换样式
		//设置文本的输入样式，隐藏文本数据
		usedPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/** 旧密码文本框监听器 */
	TextWatcher usedPwdWatcher = new TextWatcher() {
		// 文本改变时通知回调
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// 文本改变之前通知回调
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// 文本已经改变之后通知回调
		@Override
		public void afterTextChanged(Editable s) {
			// 当前密码的长度
			int lenth = usedPwdEdit.getText().length();
			// Caches the text for submitPasswordChange; clearing the field with clearUsedPwdIv
			// also comes through here and resets usedPwd to empty.
			usedPwd = s.toString();
			if (s.length() > 0) {
				clearUsedPwdIv.setVisibility(View.VISIBLE);
			} else {
				clearUsedPwdIv.setVisibility(View.GONE);
			}

			// The old password only needs at least 6 characters; unlike the new one it has no
			// upper bound.
			if (lenth < 6) {// 小于6位，原密码无效
				isUsedPwdEffict = false;
			} else {
				isUsedPwdEffict = true;
			}
			// Both watchers run the same toggle from the shared flags, so the button reflects both
			// fields whichever was edited last; for example an 8-character old and 17-character
			// new password leaves finishBtn showing.
			if (isUsedPwdEffict&&isNewPwdEffict) {
				finishOkBtn.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(finishOkBtn, View.VISIBLE);
				finishBtn.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(finishBtn, View.GONE);
			} else {
				finishBtn.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(finishBtn, View.VISIBLE);
				finishOkBtn.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(finishOkBtn, View.GONE);

			}
		}
	};

	/** 新密码文本框监听器 */
	TextWatcher newPwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 当前编辑框里面的数值长度
			int lenth = newPwdEdit.getText().length();
			// 获取当前编辑框里面的文本值
			newPwd = s.toString();
			if (s.length() > 0) {
				clearNewPwdIv.setVisibility(View.VISIBLE);
			}else {
				clearNewPwdIv.setVisibility(View.GONE);
			}
			// 根据密码的长度 来更新
			if (lenth < 6) {
				// Valid new lengths are 6 to 16 inclusive: 5 or 17 characters fail, 6 and 16 pass.
				isNewPwdEffict = false;
			} else if (lenth > 16) {
				isNewPwdEffict = false;
			} else {
				isNewPwdEffict = true;
			}
			if (isUsedPwdEffict&&isNewPwdEffict) {
				finishOkBtn.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(finishOkBtn, View.VISIBLE);
				finishBtn.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(finishBtn, View.GONE);
			} else {
				finishBtn.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(finishBtn, View.VISIBLE);
				finishOkBtn.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(finishOkBtn, View.GONE);
			}
		}
	};

	@Override
	@Instrumented
	public void onClick(View v) {
        // Reports the click to VdsAgent, then dispatches on the view id; finishBtn has no case, so
        // its clicks fall through the switch and do nothing.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.forgetpwd_tv://忘记密码
                Intent intent = new Intent(this, ForgetPwdUernameActivity.class);
                // The number is forwarded only when it is non-empty and exactly 11 characters
                // long; otherwise the reset screen opens without it.
                if (!ListUtils.isEmpty(phoneNumber)) {// 有绑定手机号
                    if (phoneNumber.length() == 11) {
                        //将绑定的手机号码传过去下一页
                        intent.putExtra("phoneNumber", phoneNumber);
                    }
                }
                startActivity(intent);

                break;
            // Masks the field again and swaps in the close icon, then puts the cursor back at the
            // end so typing continues after the existing text.
            case R.id.show_used_pwd_iv://隐藏原密码
                showUsedPwdIv.setVisibility(View.GONE);
                closeUsedPwdIv.setVisibility(View.VISIBLE);
                usedPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                usedPwdEdit.setSelection(usedPwdEdit.length());
                break;
            // The reverse swap; HideReturnsTransformationMethod shows the characters as typed.
            case R.id.close_used_pwd_iv://显示原密码
                showUsedPwdIv.setVisibility(View.VISIBLE);
                closeUsedPwdIv.setVisibility(View.GONE);
                usedPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                usedPwdEdit.setSelection(usedPwdEdit.length());
                break;
            case R.id.show_new_pwd_iv://隐藏新密码
                showNewPwdIv.setVisibility(View.GONE);
                closeNewPwdIv.setVisibility(View.VISIBLE);
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newPwdEdit.setSelection(newPwdEdit.length());
                break;
            case R.id.close_new_pwd_iv://显示新密码
                showNewPwdIv.setVisibility(View.VISIBLE);
                closeNewPwdIv.setVisibility(View.GONE);
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                newPwdEdit.setSelection(newPwdEdit.length());
                break;
            // Only finishOkBtn submits, and it is visible only while both length flags are true.
            case R.id.finsh_ok_btn://提交修改密码
                submitPasswordChange();
                break;
            case R.id.clear_used_pwd_iv://清除原密码输入框数据
				// Setting empty text fires the watcher, which empties usedPwd and hides the clear
				// icon.
				usedPwdEdit.setText("");
                break;
            case R.id.clear_new_pwd_iv://清除新密码输入框数据
                newPwdEdit.setText("");
                break;
        }
	}

	/**
	 * 修改密码，如果原密码错误的话
	 * 不允许提交。
	 */
	private void  submitPasswordChange(){
		 // pwd stays empty when nothing is saved or decryption throws, so the check below then
		 // fails for any typed old password of 6 or more characters.
		 String pwd="";
		 String encoding="PWD_KEY_PLACEHOLDER";
		 // Reads the encrypted copy of the account password kept under account_pwd; the same
		 // encoding string re-encrypts the new password after a success.
		 String accountPwd=	prefs.getString("account_pwd", "");
		if (!TextUtils.isEmpty(accountPwd)) {
			try {
				pwd = CryptoUtil.decrypt(accountPwd, encoding);
			} catch (Exception e1) {
				e1.printStackTrace();
				pwd = "";
			}
		}
		// Local check against the saved password; on a mismatch a toast is shown and no request is
		// sent.
		if (!pwd.equals(usedPwd)) {
			CustomToast mToast=	CustomToast.create(ModifyPassWordActivity.this,"原密码错误，请重新输入",Toast.LENGTH_LONG);
			mToast.show();
			VdsAgent.showToast(mToast);
			return;

		}
		// 创建填写参数map
		HashMap<String, String> maps = new HashMap<String, String>();
		// The server also receives the old password, a fixed from value and the device IP from
		// NetworkUtils.
		maps.put("sessionid", App.getUserInfo(context).getSessionid());
		maps.put("uid", App.getUserInfo(context).getUid());
		//原密码
		maps.put("pwd",usedPwd);
		// 更改后的新密码
		maps.put("newPwd", newPwd);
		maps.put("from", "androidapp");
		maps.put("ip", NetworkUtils.getIpAddress());

		// 请求进度控件显示开启
		// 设置是否可以返回键取消显示
		showLoading(false);
		/* 执行任务 修改密码 */
		 NetworkRequest.post(context, tag, App.baseUrl
				+ "/setting/changePassword", "【设置】修改密码",maps,
				new Response.Listener<String>() {
					// Runs on a reply; this and the error listener each dismiss the loading dialog
					// opened by showLoading before the post.
					@Override
					public void onResponse(String response) {
						parseResponse(response);
					}

					// optInt yields 0 when errcode is missing, so a reply without it counts as
					// success; a body that is not valid JSON is only logged, with no toast.
					private void parseResponse(String response) {

						// 隐藏进度框
						dismissLoading();
						String result = response;
						try {
							JSONObject json = new JSONObject(result);
							// 错误代码，0 代表未发生错误,否则错误
							int errorcode = json.optInt("errcode");
							// 错误信息
							String msg = json.optString("errmsg");
							if (errorcode == 0) {
								CustomToast mToast=	CustomToast.create(ModifyPassWordActivity.this,"密码修改成功",Toast.LENGTH_LONG);
								mToast.show();
								VdsAgent.showToast(mToast);
								// 更新本地保存的密码
								PrefsHelper.PrefsEditor editor = prefs.openEditor();
								// The saved password is replaced only after the server confirms,
								// keeping the copy that submitPasswordChange checks against in
								// step with the new one.
								editor.putString("account_pwd",
										CryptoUtil.encrypt(newPwd, encoding));
								editor.apply();
								//清除栈
                                App.finishActivity(ModifyPassWordActivity.class);

							} else {
								// The server's errmsg is shown as is and the screen stays open for
								// another try.
								CustomToast mToast=	CustomToast.create(ModifyPassWordActivity.this,msg,Toast.LENGTH_LONG);
								mToast.show();
								VdsAgent.showToast(mToast);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 隐藏进度框
						dismissLoading();
						// Network failures show a generic string resource and leave the fields and
						// saved password unchanged.
						showToastRes(R.string.network_error);
					}
				});

	}


	@Override
	public void onRetry() {
		super.onRetry();
	}
}
