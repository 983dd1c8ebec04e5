/*
 * Signs a user in with account and password, prefilled from preferences or from the "user"/"pwd"
 * intent extras. A LOGIN response stores the Account in App, and the username and the remember
 * choice in default SharedPreferences. The password is stored, encrypted with DesUtil, only when
 * remember_pwd is checked. It then posts handler message 1, which requests the user's courses
 * (MYCOURSE). That response goes to ViewHelper.getMyCourse, then MainAct starts and all activities
 * tracked by App close. Static flags in LogInActivity and LeftSlidingMenuFragment control
 * first-run state and where back navigation goes.
 */
package cn.talnono.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Account;
import cn.talnono.main.BaseAct;
import cn.talnono.main.LeftSlidingMenuFragment;
import cn.talnono.main.LogInActivity;
import cn.talnono.main.MainAct;
import cn.talnono.util.DesUtil;
import cn.talnono.util.SignatureUtil;
import cn.talnono.util.ViewHelper;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginAct extends BaseAct implements View.OnClickListener{

	private EditText txtUser;
	private EditText txtPwd;
	private View btnLogin;
	/**
	 * Action ids passed to post and handed back as actionId in onResponseOk, which uses them to
	 * tell the two requests apart.
	 */
	public static final int LOGIN = 0;  
	private static final int MYCOURSE = 1;  //我的课程
	private SharedPreferences preferences;
	/**
	 * Set to true only on the very first launch and never cleared in this class.
	 */
	public static boolean NoticeFlag = false;
	private CheckBox remember_pwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The missing key defaults to true and is written as false at once, so only the first
		// launch sets FirstFlag and NoticeFlag here.
		boolean firstRun = preferences.getBoolean("first_run", true);
		if (firstRun){
			LogInActivity.FirstFlag = true;
			NoticeFlag = true;
			preferences.edit().putBoolean("first_run", false).commit();
		}
		initView();
		// getData runs after initView, so non-empty "user"/"pwd" extras override the values
		// restored from preferences.
		getData(getIntent());
	}

	private void getData(Intent intent) {
		if (intent != null){
			String user = intent.getStringExtra("user");
			if (!TextUtils.isEmpty(user)){
				txtUser.setText(user);
			}
			String pwd = intent.getStringExtra("pwd");
			if (!TextUtils.isEmpty(pwd)){
				txtPwd.setText(pwd);
			}
		}
	}

	private void initView() {
		setContentView(R.layout.activity_login);
		txtUser = (EditText) findViewById(R.id.txt_account);
		txtPwd = (EditText) findViewById(R.id.txt_password);
		remember_pwd = (CheckBox) findViewById(R.id.remember_pwd);
		btnLogin = findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.lbl_register).setOnClickListener(this);
		findViewById(R.id.lbl_find_password).setOnClickListener(this);
		findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (LeftSlidingMenuFragment.quitflag) {
					startActivity(new Intent(LoginAct.this,LogInActivity.class));
					LeftSlidingMenuFragment.quitflag = false;
					finish();
				} else {
					finish();
				}
			}
		});
		String username = preferences.getString("account_user", "");
		txtUser.setText(username);
		String pwd = preferences.getString("account_pwd", "");
		if (!TextUtils.isEmpty(pwd)) {
			try {
				// If decryption throws, the stack trace is printed and the password field stays
				// empty.
				txtPwd.setText(DesUtil.decrypt(pwd, "YOUR_KEY"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Defaults to true, so "remember password" starts checked before any login has saved a
		// choice.
		boolean isChecked = preferences.getBoolean("is_checked", true);
		remember_pwd.setChecked(isChecked);
		
		txtUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.txt_account_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				findViewById(R.id.txt_password_line).setBackgroundColor(Color.parseColor("#bababa"));	
			}
		});
		txtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.txt_account_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.txt_password_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// When nothing is stored yet, the stored value is "", so any non-empty account entered
			// here sets FirstFlag.
			if (! txtUser.getText().toString().equals(preferences.getString("account_user", ""))){
				//登录不同账号
				LogInActivity.FirstFlag = true;
			}
			checkInputIfLogin();
			break;
		case R.id.lbl_register:
			startActivity(new Intent(context,RegisterEmailAct.class));
			break;
		case R.id.lbl_find_password:
			startActivity(new Intent(context,RetrievePasswordAct.class));
			break;
		default:
			break;
		}
	}

	private void checkInputIfLogin() {
		String user = txtUser.getText().toString();
		String pwd = txtPwd.getText().toString();
		if(checkInputValid(user ,pwd)){
			login(user,pwd);
		}
	}

	private boolean checkInputValid(String user ,String pwd ) {
		boolean valid;
		// Only emptiness is checked, and nothing is trimmed, so a password of spaces passes to
		// login.
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
			showToast("账号和密码不能为空");
			valid = false;
		} else {
			valid = true;
		}
		
		return valid;
	}

	private void login(String user, String pwd) {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("user", user);
		// The password is sent encrypted, and the common signature parameters from SignatureUtil
		// are merged into the same map.
		params.put("pwd", DesUtil.encrypt(pwd, "YOUR_KEY"));
		params.putAll(SignatureUtil.getComMaps());
		post("http://api.examapp.example/App/login.ashx", params, LOGIN, true,false);
	}
	
	private void getMycourse() { 
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads the session and uid from the Account that the LOGIN response stored, so this is
		// valid only after a successful login. It requests page 1 with a page size of 100.
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");
		post("http://api2.examapp.example/Api/mycourse.ashx", params, MYCOURSE, false,false);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		switch (actionId) {
		case LOGIN:
			Account account=new Gson().fromJson(jsonObject.toString(), Account.class);
			preferences.edit().putBoolean("login_state", true).commit();
			App.setAccount(context, account);
			SharedPreferences.Editor editer = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editer.putString("account_user", account.getUsername());
			String pwd = txtPwd.getText().toString().trim();
			if (remember_pwd.isChecked()) {
				editer.putString("account_pwd", DesUtil.encrypt(pwd, "YOUR_KEY"));
			} else {
				editer.putString("account_pwd", "");
			}
			editer.putBoolean("is_checked", remember_pwd.isChecked());
			editer.commit();
			// The course request is issued through handleMessage, case 1, rather than called
			// directly here.
			handler.sendEmptyMessage(1); //登陆成功立刻同步课程接口
			break;
		case MYCOURSE:
			ViewHelper.getMyCourse(context, jsonObject);
			dismissDialog();
			Intent intent = new Intent(context, MainAct.class);
			startActivity(intent);
			// Closes every activity registered through App.addActivity, this one included, after
			// MainAct has been started.
			App.closeAllActivity();	
			break;
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			getMycourse();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When the menu's quit flag is set, back goes to LogInActivity and clears the flag,
		// matching the top back button.
		if (LeftSlidingMenuFragment.quitflag) {
			startActivity(new Intent(this,LogInActivity.class));
			LeftSlidingMenuFragment.quitflag = false;
			finish();
		} else {
			super.onBackPressed();
			finish();
		}
	}
}
