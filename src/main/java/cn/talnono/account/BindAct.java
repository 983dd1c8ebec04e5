/*
 * Collects the credentials used to link a third-party login. In bind mode it takes an existing
 * account given as a mobile number or email; when started with the "create_now" state it takes a
 * new account keyed by a mobile number. Input is checked in a fixed order. On success, the trimmed
 * account, password and isExistUser flag are returned to the caller with result code 1. Every way
 * of leaving first dismisses the shared LogInActivity.dialog.
 */
package cn.talnono.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.main.LogInActivity;
import cn.talnono.util.StringUtil;

public class BindAct extends BaseAct{

	private String userNb;
	private String userPwd;
	private EditText txtUser;
	private EditText txtPwd;
	//1代表邮箱和手机号存在，0不存在
	private String isExistUser="1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_bind);
		
		
		txtUser = (EditText) findViewById(R.id.txt_account);
		txtPwd = (EditText) findViewById(R.id.txt_password);
		// The state is null when the extra is absent, and calling equals on the literal keeps that
		// case in bind mode without a null check.
		String state= getIntent().getStringExtra("state");
		if ("create_now".equals(state) ) {
			findViewById(R.id.lbl_user_agreement_lyt).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.button_txt)).setText("创建并绑定");
			((EditText) findViewById(R.id.txt_account)).setHint("请输入您的手机号码");
			((EditText) findViewById(R.id.txt_password)).setHint("设置密码");
			isExistUser="0";
			// Create mode expects only a mobile number, so the field switches to a numeric keypad;
			// bind mode keeps the default input type.
			txtUser.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (LogInActivity.dialog !=null) {
					LogInActivity.dialog.dismiss();
				}
				finish();
			}
		});
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order: account non-empty, account matches the mobile or email
				// pattern, password non-empty, then password at least 6 characters. The first
				// failure shows one toast and stops. For example, "abc" fails at the pattern step,
				// and a valid number with "12345" fails at the length step.
				if(!TextUtils.isEmpty(txtUser.getText().toString().trim())){
					if (StringUtil.isMobileNumber(txtUser.getText().toString().trim()) || StringUtil.isEmail(txtUser.getText().toString().trim())){
						if(!TextUtils.isEmpty(txtPwd.getText().toString().trim()) ){
							if(txtPwd.getText().toString().trim().length()>=6)
							{
								userNb=txtUser.getText().toString().trim();
								userPwd=txtPwd.getText().toString().trim();
								Intent intent = new Intent();
								intent.putExtra("userNb",userNb );
								intent.putExtra("userPwd",userPwd );
								intent.putExtra("isExistUser", isExistUser);
								// Result code 1 is the only code that
								// CheckBindAct.onActivityResult forwards.
								setResult(1,intent);
								finish();								
							}
							else
							{
								showToast("密码长度低于6位");
							}
						}else{
							showToast("密码不能为空");
						}
					}else{
						if ("0".equals(isExistUser)) {
							showToast("您输入的手机号码错误");
						}else {
							showToast("您输入的示例平台账号错误");
						}
						
					}
				}else{
					if ("0".equals(isExistUser)) {
						showToast("手机号不能为空");
					}else {
						showToast("账号号不能为空");
					}
					
				}

			}
		});

		txtUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// These listeners ignore hasFocus and repaint both underlines whenever either
				// field gains or loses focus.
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
	public void onBackPressed() {
		super.onBackPressed();
		if (LogInActivity.dialog !=null) {
			LogInActivity.dialog.dismiss();
		}
		finish();
	}
}
