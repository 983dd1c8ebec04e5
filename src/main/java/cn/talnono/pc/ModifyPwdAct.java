/*
 * Lets a signed-in user change their password. The form is checked locally, then both passwords
 * are encrypted with DesUtil and posted along with the session id and uid. On success the returned
 * JSON replaces the stored Account and the new password is saved encrypted in the default
 * SharedPreferences. handler then carries MODIFY_PWD_SUCCESS to handleMessage, which shows a
 * dialog whose button closes the screen.
 */
package cn.talnono.pc;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Account;
import cn.talnono.main.BaseAct;
import cn.talnono.util.DesUtil;
import cn.talnono.view.BaseDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyPwdAct extends BaseAct {

	/**
	 * Kept so that onResponseOk can read the new password once the request returns; whatever the
	 * field holds at that moment is what gets saved.
	 */
	private EditText txtPwd;
	private static final int ACTION_EDITPWD = 1;
	/**
	 * Handled in handleMessage below.
	 */
	private static final int MODIFY_PWD_SUCCESS = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_modify_pwd);
		txtPwd = (EditText) findViewById(R.id.new_pwd);
		
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old_pwd = ((EditText) findViewById(R.id.old_pwd)).getText().toString();
				String new_pwd = ((EditText) findViewById(R.id.new_pwd)).getText().toString();
				String confirm_pwd = ((EditText) findViewById(R.id.confirm_pwd)).getText().toString();
				
				// The checks run in order and the first one that fails shows its toast. For
				// example, old "abc123" with new "abc12" stops at the length rule before the
				// values are compared. The length is measured on the untrimmed text.
				if(TextUtils.isEmpty(old_pwd)){
					showToast("请输入原始密码");
				}else if(TextUtils.isEmpty(new_pwd)){
					showToast("请输入新密码");
				}else if(TextUtils.isEmpty(confirm_pwd)){
					showToast("请再次输入密码");
				}else if(new_pwd.length() < 6){
					showToast("密码长度低于6位");
				}else if(old_pwd.equals(new_pwd)){
					showToast("新密码必须与原始密码不同");
				}else if(!confirm_pwd.equals(new_pwd)){
					showToast("两次输入的密码不一致");
				}else{
					modifyPwd(old_pwd , new_pwd);
				}
			}
		});
		
		findViewById(R.id.old_pwd).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus listener ignores hasFocus and paints its own line blue and the other
				// two grey.
				findViewById(R.id.lbl_password_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				findViewById(R.id.lbl_new_password_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.lbl_repeat_pwd_line).setBackgroundColor(Color.parseColor("#bababa"));
			}
		});
		findViewById(R.id.new_pwd).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.lbl_password_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.lbl_new_password_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				findViewById(R.id.lbl_repeat_pwd_line).setBackgroundColor(Color.parseColor("#bababa"));
			}
		});
		findViewById(R.id.confirm_pwd).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.lbl_password_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.lbl_new_password_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.lbl_repeat_pwd_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			}
		});
	}

	protected void modifyPwd(String old_pwd, String new_pwd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both the session id and the uid come from the stored account, so a signed-in account is
		// a precondition.
		params.add(new BasicNameValuePair("sessionid", App.getAccount(context).getSessionid()));
		params.add(new BasicNameValuePair("uid", App.getAccount(context).getUid()));
		params.add(new BasicNameValuePair("oldpwd", DesUtil.encrypt(old_pwd, "YOUR_DES_KEY")));
		params.add(new BasicNameValuePair("newpwd", DesUtil.encrypt(new_pwd, "YOUR_DES_KEY")));
		post("http://api2.app.example/Api/editpwd.ashx", params, ACTION_EDITPWD);

	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		// The actionId guard means only the editpwd response updates the account.
		if (actionId == ACTION_EDITPWD) {
			// 保存账户信息
			Account account = new Gson().fromJson(jsonObject.toString(), Account.class);
			App.setAccount(context, account);
			
			//保存密码
			SharedPreferences.Editor editer = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// The stored value is the field's text after trim, encrypted with DesUtil before it is
			// saved.
			editer.putString("account_pwd", DesUtil.encrypt(txtPwd.getText().toString().trim(), "YOUR_KEY"));
			// commit writes synchronously, so the password is saved before the success message is
			// queued.
			editer.commit();
			
			handler.obtainMessage(MODIFY_PWD_SUCCESS, jsonObject).sendToTarget();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MODIFY_PWD_SUCCESS:
			// Closing the dialog finishes the activity, and nothing is returned to the caller.
			showToast("修改密码成功", new BaseDialog.ButtonClickListener() {
				
				@Override
				public void onButtonClick(int button, View v) {
					finish();
				}
			});
			break;

		default:
			break;
		}
	}

}
