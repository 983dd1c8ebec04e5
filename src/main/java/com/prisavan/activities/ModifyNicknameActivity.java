/*
 * Lets the user edit their nickname. The field is prefilled from the cached user info, cut to at
 * most 12 characters. A text watcher keeps the clear icon and the confirm button's colour and
 * click handler in step with the field. Confirming posts the text with the session id and uid
 * under request flag 1792. handleResponse matches that flag, writes the submitted nickname into
 * the cached user info, shows a toast and closes the screen. pendingNickname links the two halves:
 * it stays empty until a submit is made, and both back paths use it to decide whether to set
 * RESULT_OK.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.DensityUtil2;
import util.ListUtils;
import util.LogUtil;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 *  修改 昵称页面
 */
public class ModifyNicknameActivity extends BaseActivity{
	/**编辑框*/
    private EditText nicknameEdit;
    private EditText clientIdView;
    /**清除按钮*/
    private ImageView clearNicknameIv;
    /**返回按钮*/
    private ImageView  backIv;
	/**确认*/
	private TextView confirmButton;
	/**标题*/
	private TextView titleView;
	private String title;

	/**
	 * Empty until submitNickname stores the text it sends; handleResponse copies it into the
	 * cached user info, and the back handlers set RESULT_OK only while it is still empty.
	 */
	private String  pendingNickname="";

    /**
     * 昵称输入框的监听器
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence text;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text so afterTextChanged can read its length; onTextChanged runs
			// before afterTextChanged for each edit, so text is set before it is read.
			text = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (text.length() > 0) {
				clearNicknameIv.setVisibility(View.VISIBLE);
			} else {
				clearNicknameIv.setVisibility(View.GONE);
			}
            int number = text.length();
			// The confirm check uses the trimmed text, so input of three spaces greys the button
			// and removes its listener, while the clear icon above still shows because it tests
			// the untrimmed length.
			String content=nicknameEdit.getText().toString().trim();
			if ("".equals(content)) {
				confirmButton.setOnClickListener(null);
				confirmButton.setTextColor(ContextCompat.getColor(context, R.color.gcccccc));
			}else {
				confirmButton.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_other_title_text));
				// A fresh listener is installed on every non-blank edit; it reads the field at
				// click time and submits it untrimmed, so " Amy " is sent with its spaces.
				confirmButton.setOnClickListener(view -> {
					VdsAgent.lambdaOnClick(view);
					submitNickname(nicknameEdit.getText().toString());
				});
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_modify_nickname_layout);
		initViews();
		 getWindow().setSoftInputMode(
		 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}
	
	/** 控件初始化 */
	private void initViews() {
		confirmButton=findViewById(R.id.confirm_tv);
		titleView=findViewById(R.id.title_tv);
		backIv=findViewById(R.id.gobcak_iv);
		backIv.setOnClickListener(view -> onBackClick(view));
		clientIdView=findViewById(R.id.show_getuiClientid);
		nicknameEdit=findViewById(R.id.enternickname_et);
		if (!ListUtils.isEmpty(App.getUserInfo(context).getNickname())) {
			// Shows at most the first 12 characters: a 15-character nickname is cut to 12 with the
			// cursor at 12, a 5-character one is shown whole with the cursor at 5.
			nicknameEdit.setText(App.getUserInfo(context).getNickname().substring(0,App.getUserInfo(context).getNickname().length()>12?12:App.getUserInfo(context).getNickname().length()));
			nicknameEdit.setSelection(App.getUserInfo(context).getNickname().length()>12?12:App.getUserInfo(context).getNickname().length());
		}
		clearNicknameIv=findViewById(R.id.clearnickname_iv);
		// The watcher is attached only after the prefill and after clearNicknameIv is found, so it
		// never runs for the prefill and never touches a null icon; the confirm button therefore
		// gets no click handler until the user edits the field.
		nicknameEdit.addTextChangedListener(textWatcher);
		//限制输入字符
		nicknameEdit.setFilters(DensityUtil2.getNicknameFilters(context));
		clearNicknameIv.setOnClickListener(view -> onClearClick(view));
		// Needed because the watcher did not see the prefilled text, so the clear icon would
		// otherwise stay hidden.
		if(!"".equals(nicknameEdit.getText().toString().trim())) {
			clearNicknameIv.setVisibility(View.VISIBLE);
		}
		// 标题
		title = getIntent().getStringExtra("title");
		// When present, the title also decides in handleResponse the success toast text and
		// whether RESULT_OK is set.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		clientIdView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(clientIdView, View.GONE);
	}
	

	private void onBackClick(View view){
		VdsAgent.lambdaOnClick(view);
		// Back reports RESULT_OK only if no submit has been made yet.
		if ("".equals(pendingNickname)) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * 清除文本框
	 */
	private void onClearClick(View v) {
		VdsAgent.lambdaOnClick(v);
		nicknameEdit.setText("");
		clearNicknameIv.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Same rule as onBackClick, applied to the system back key.
		if ("".equals(pendingNickname)) {
			setResult(RESULT_OK);
		}
		finish();
		super.onBackPressed();
	}

	/**
	 * 用户昵称提交
	 */
	private void submitNickname(String text) {
		// Stops with a toast when the text is null or empty.
		if (TextUtils.isEmpty(text)) {
			LogUtil.e(tag, "数据错误：text为空---------");
			showToast("昵称为空，该怎么称呼您呢？");
			return;
		}
		// Stored before sending so handleResponse can write the same value into the cached user
		// info.
		pendingNickname= text;
		// 创建填写参数map
		HashMap<String, String> map = new HashMap<>();
		map.put("sessionid", App.getUserInfo(context).getSessionid());
		map.put("uid", App.getUserInfo(context).getUid());
		map.put("nickName", text);
		// The flag 1792 passed to sendRequest is what handleResponse matches to recognise this
		// reply; other flags go to the base class.
		showLoading(false);
		/* 执行任务 提交数据 */
		sendRequest(App.baseUrl + "/userInfo/updateNickName","【个人资料】修改昵称", map, 1792);
	}

	@Override
	protected void handleResponse(JSONObject response, int typeFlag) {
		//修改昵称的handler
		if(typeFlag== 1792){
			// Every reply with this flag updates the cached nickname and closes the screen; with a
			// title the toast is the title plus the success text and RESULT_OK is set, otherwise
			// the server's errmsg is the toast.
			String errmsg=response.optString("errmsg");
			App.getUserInfo(context).setNickname(pendingNickname);
			if (!TextUtils.isEmpty(title)) {
				setResult(RESULT_OK);
				CustomToast mToast=	CustomToast.create(context,title+"成功",Toast.LENGTH_LONG);
				mToast.show();
				VdsAgent.showToast(mToast);
			}else {
				CustomToast mToast=	CustomToast.create(context,errmsg,Toast.LENGTH_LONG);
				mToast.show();
				VdsAgent.showToast(mToast);
			}
			finish();
		}else {
			super.handleResponse(response, typeFlag);
		}
	}




	@Override
	public void onRetry() {
		super.onRetry();
	}
}
