/*
 * Collects feedback text and a contact, checks both locally, and posts them together with the
 * signed-in user's uid. A success response shows a dialog, and its button closes the screen. Focus
 * listeners paint the underline of the field being edited blue and the other one grey.
 */
package cn.talnono.pc;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.util.StringUtil;
import cn.talnono.view.BaseDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_feedback);
		
		((EditText) findViewById(R.id.feedback_content)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.feedback_content_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				findViewById(R.id.feedback_contact_line).setBackgroundColor(Color.parseColor("#bababa"));
			}
		});
		((EditText) findViewById(R.id.feedback_contact)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.feedback_content_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.feedback_contact_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = ((EditText) findViewById(R.id.feedback_content)).getText().toString();
				String contact = ((EditText) findViewById(R.id.feedback_contact)).getText().toString();
				// Content must be non-empty. The contact must pass StringUtil.isMobileNumber or
				// isQQCorrect, and the first failing check decides the toast.
				if(TextUtils.isEmpty(content)){
					showToast("反馈内容为空");
				}else if(StringUtil.isMobileNumber(contact) || StringUtil.isQQCorrect(contact)){
					feedback(content , contact);
				}else{
					showToast("联系方式格式不正确");
				}
			}
		});
	}

	protected void feedback(String content, String contact) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Needs a stored account, because the uid comes from App.getAccount.
		params.put("uid", App.getAccount(context).getUid());
		params.put("content", content);
		params.put("tel", contact);
		post("http://api.app.example/App/feedback.ashx", params);
	}
	
	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		// Runs for any successful response to this screen's post; the dialog's button finishes the
		// activity.
		super.onResponseOk(jsonObject, actionId);
		showToast("意见反馈成功", new BaseDialog.ButtonClickListener() {
			
			@Override
			public void onButtonClick(int button, View v) {
				finish();
			}
		});
	}
	

}
