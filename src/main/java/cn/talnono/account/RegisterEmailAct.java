/*
 * Collects a mobile number, a profession and a password, checks them on the device, and posts a
 * registration request with the password encrypted through DesUtil plus channel and signature
 * parameters. The register button drives checkInputIfRegister, which reads the fields and runs
 * checkInputValid; only on success does it call register, and the inherited post delivers the
 * result to onResponseOk. That callback reuses the txtPhone and txtPwd fields captured before the
 * request to open the login screen pre-filled, then closes every activity tracked by App. Focus
 * listeners only recolor the underline beneath each input.
 */
package cn.talnono.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.util.DesUtil;
import cn.talnono.util.SignatureUtil;
import cn.talnono.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers an account with mobile number and password.
 */
public class RegisterEmailAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Spinner spinnerProfession;
	/**
	 * These are assigned in checkInputIfRegister, not in initView. onResponseOk can read them
	 * because a request is only posted after they are set.
	 */
	private EditText txtPhone,txtPwd;
	private TextView lblType;

	/**
	 * Lets code on any thread queue a toast onto the thread that created the activity; only
	 * SHOW_TOAST is acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case SHOW_TOAST:
					showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with App so that closeAllActivity, after a successful registration, also
		// reaches this screen.
		App.addActivity(this);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.activity_register_by_email);

		// Profession selection
		String[] professionArray = getResources().getStringArray(R.array.profession);
		// The spinner is backed by the profession string array, and lblType mirrors its selection
		// through onItemSelected.
		spinnerProfession = (Spinner) findViewById(R.id.spinner_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_simple_spinner, professionArray);
		spinnerProfession.setAdapter(adapter);
        spinnerProfession.setOnItemSelectedListener(this);
		lblType = (TextView) findViewById(R.id.txt_type);
		findViewById(R.id.btn_register).setOnClickListener(this);
		// Tapping the type row forwards to the spinner's performClick, so its dropdown opens from
		// anywhere on the row.
		findViewById(R.id.lyt_type).setOnClickListener(this);
        findViewById(R.id.lbl_user_agreement_lyt).setOnClickListener(this);

        // Each field's listener paints its own underline blue and the other two gray. hasFocus is
        // not checked, so the listener also runs when that field loses focus.
        findViewById(R.id.txt_mobile).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.txt_pnone_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				findViewById(R.id.txt_password_line).setBackgroundColor(Color.parseColor("#bababa"));;
				findViewById(R.id.txt_confirmpw_line).setBackgroundColor(Color.parseColor("#bababa"));;
			}
		});
        findViewById(R.id.txt_password).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.txt_pnone_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.txt_password_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				findViewById(R.id.txt_confirmpw_line).setBackgroundColor(Color.parseColor("#bababa"));
			}
		});
        findViewById(R.id.txt_repeat_pwd).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.txt_pnone_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.txt_password_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.txt_confirmpw_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			}
		});
	}

	/**
	 * Dispatches by view id. The register button is the only path into validation and the network
	 * request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
            case R.id.lbl_user_agreement_lyt:
                Intent intent = new Intent(this, UserAgreementAct.class);
                startActivity(intent);
                break;
			case R.id.lyt_type:
				spinnerProfession.performClick();
				break;
			case R.id.btn_register:
				checkInputIfRegister();
				break;
			default:
				break;
		}
	}

    private void openUserAgreement() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("示例网用户协议");

        WebView wv = new WebView(this);
        wv.loadUrl("http://api2.edu-portal.example/api/statement.htm");
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });

        alert.setView(wv);
        alert.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

	/**
	 * Copies the text of the chosen profession into lblType, so the row shows the current choice.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		lblType.setText(String.valueOf(parent.getAdapter().getItem(position)));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

    /**
     * Looks up the inputs on every press and stores the phone and password fields for
     * onResponseOk. The phone number is passed as both the phone and email arguments, and as both
     * mobile and user to register. Any exception while building or sending the request is only
     * logged, so the user gets no toast in that case.
     */
    private void checkInputIfRegister() {
		txtPhone = (EditText) findViewById(R.id.txt_mobile);
		txtPwd = (EditText) findViewById(R.id.txt_password);
		EditText txtRepeatPwd = (EditText) findViewById(R.id.txt_repeat_pwd);

		String phoneNum = txtPhone.getText().toString();
		String profession = spinnerProfession.getSelectedItem().toString();
		String pwd = txtPwd.getText().toString();
		String repeate = txtRepeatPwd.getText().toString();
		if (checkInputValid(phoneNum, phoneNum, pwd, repeate)) {
            try {
                register(phoneNum, phoneNum, profession, pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows one toast and returns false.
	 * Example: pwd "abc12" with repeat "abc12" passes the empty checks but fails the length check
	 * because 5 < 6, so the match check never runs.
	 */
	private boolean checkInputValid(String phoneNum, String email, String pwd,
			String repeate) {
		boolean isValid = false;
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请输入手机号");
        } else if (!StringUtil.isMobileNumber(phoneNum)) {
            showToast("输入的手机号不正确");
        } else if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
        } else if (TextUtils.isEmpty(repeate)) {
            showToast("请重复输入密码");
        } else if (pwd.length() < 6) {
            showToast("密码长度低于6位");
        } else if (!pwd.equals(repeate)) {
            showToast("两次输入的密码不一致");
        } else {
            isValid = true;
        }
		return isValid;
	}

    /**
     * version is the device's Android release, and market is an integer read from the
     * application's manifest meta-data under BANGKAO_CHANNEL. A failure to read it throws to the
     * caller before anything is posted.
     */
    private void register(String mobile, String user, String profession,
            String pwd) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user", user));
        params.add(new BasicNameValuePair("pwd", DesUtil.encrypt(pwd, "DES_KEY_PLACEHOLDER")));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("profession", profession));
        params.add(new BasicNameValuePair("platform", "androidapp"));
        params.add(new BasicNameValuePair("version", Build.VERSION.RELEASE));
        int market = getPackageManager().getApplicationInfo(getPackageName(),
                PackageManager.GET_META_DATA).metaData.getInt("BANGKAO_CHANNEL");
        params.add(new BasicNameValuePair("market", String.valueOf(market)));
        // Shared signature parameters from SignatureUtil are appended last, after all
        // request-specific fields.
        params.addAll(SignatureUtil.getComParams());
        // Action id 0 is the only id this screen posts, so onResponseOk does not branch on
        // actionId.
        post("http://api.edu-portal.example/App/register.ashx", params, 0);
    }
	
	/**
	 * Runs after the inherited success handling. It passes the typed credentials as user and pwd
	 * extras to the login screen, starting it before App.closeAllActivity runs on the activities
	 * registered through App.addActivity, this one among them.
	 */
	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
        handler.obtainMessage(SHOW_TOAST, "注册成功").sendToTarget();
        Intent intent = new Intent(context, LoginAct.class);
        intent.putExtra("user", txtPhone.getText().toString());
        intent.putExtra("pwd", txtPwd.getText().toString());
        startActivity(intent);
        App.closeAllActivity();
	}
}
