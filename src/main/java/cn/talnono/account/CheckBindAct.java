/*
 * Asks a user who signed in through a third-party source to either create a new account or bind an
 * existing one, and both choices open BindAct with request code 0. When BindAct returns result
 * code 1, its three extras are copied into a new intent, passed up with result code 2, and this
 * screen finishes. The prompt wording depends on the static LogInActivity.source.
 */
package cn.talnono.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.main.LogInActivity;

/**
 * 描述：第三方登录是否绑定
 */
public class CheckBindAct extends BaseAct implements View.OnClickListener {
	private TextView login_method;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkbind);
		login_method=(TextView) findViewById(R.id.login_method);
		findViewById(R.id.create_now).setOnClickListener(this);
		findViewById(R.id.bind_now).setOnClickListener(this);
		findViewById(R.id.bkw_login_back).setOnClickListener(this);
		// "1" selects one wording, and any other value, including null, selects the other.
		if ("1".equals(LogInActivity.source)) {
			login_method.setText("只差一步完成设置，以后即可使用微信登录");		
		}else {
			login_method.setText("只差一步完成设置，以后即可使用QQ登录");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bkw_login_back:
			if (LogInActivity.dialog !=null) {
				LogInActivity.dialog.dismiss();
			}
			finish();
			break;
		case R.id.create_now:
			Intent create_intent=new Intent(this,BindAct.class);
			create_intent.putExtra("state", "create_now");
			// The two choices differ only in the "state" extra, which puts BindAct into create
			// mode.
			startActivityForResult(create_intent, 0);
			break;
		case R.id.bind_now:
			Intent bind_intent=new Intent(this,BindAct.class);
			startActivityForResult(bind_intent, 0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is forwarded. Leaving BindAct by back yields a different code, so
		// this screen stays open and the user can choose again.
		if (resultCode==1) {
			Intent intent = new Intent();
			intent.putExtra("userNb", data.getStringExtra("userNb"));
			intent.putExtra("userPwd", data.getStringExtra("userPwd"));
			intent.putExtra("isExistUser",data.getStringExtra("isExistUser"));
			setResult(2,intent);
			finish();
		}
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
