/*
 * Fetches a knowledge point's content by the code passed under "zhishidian" and hands it with the
 * content text view to MyImageGetter, showing a progress dialog while the request runs. With an
 * empty code no request is made and no dialog is created. The title bar button goes through
 * onBackPressed, which also releases the bitmap behind drawable when one is set.
 */
package cn.talnono.question;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.main.MainAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.util.StringUtil;
import cn.talnono.util.VolleyHttpUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class KnowledgePointAct extends BaseAct implements View.OnClickListener {
	private TextView mTvContent;// 显示知识点内容
	private String content;// 前一activity传递过来的知识点编码
	private ProgressDialog progressDialog;
	private static final int KNOWCONTENT = 0;// 从网络获取知识点内容
	private Drawable drawable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_knowledge_point);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText("知识库");
		mTvContent = (TextView) findViewById(R.id.content);

		// 获取前一activity传递过来的值
		Intent intent = getIntent();
		content = intent.getStringExtra("zhishidian");
		// The dialog is created only on this branch, and every callback path in getKnowcontent
		// dismisses it, so getKnowcontent relies on being called after this show.
		if (!TextUtils.isEmpty(content)) {
			progressDialog = ProgressDialog.show(context, null, "加载中......");
			getKnowcontent();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取不带图片的题干
	 */
	public String getNoImgStem(String stem) {
		// This removes img tags with a quoted src and an optional self-closing slash. For example,
		// "x<img src='a.png'/>y" becomes "xy".
		return stem
				.replaceAll(
						"<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>",
						"");
	}

	/**
	 * 获取题干中的图片地址
	 */
	public List<String> getImgStem(String stem) {
		return StringUtil.getImg(stem);
	}

	/**
	 * 获取知识点内容的接口
	 */
	private void getKnowcontent() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("knowpointcode", content);
		// The screen size is sent doubled, so a 720 px wide screen is reported as 1440.
		params.put("screenwidth", String.valueOf(MainAct.ScreenWidthPx * 2));
		params.put("screenheight", String.valueOf(MainAct.ScreenHeightPx * 2));

		 VolleyHttpUtil.post(
		 "http://api.learning.example/App/getknowpointbycode_v2.ashx", params,
		 new Response.Listener<String>() {
		 @Override
		 public void onResponse(String ret) {
		 try {
		 JSONObject jsonObject = new JSONObject(ret);
		 int errcode = jsonObject.optInt("errcode");
		 jsonObject.optString("errmsg");

		 // optInt yields 0 when errcode is absent, so a reply without it takes this branch.
		 // getString then throws if "content" is missing, and the outer catch shows the no-data
		 // toast.
		 if (errcode == 0) {

		 String KnownContent = jsonObject.getString("content");
		 if (!TextUtils.isEmpty(KnownContent)) {
		 try {
		 // The dialog is dismissed only after the MyImageGetter constructor returns without
		 // throwing.
		 new MyImageGetter(
		 KnowledgePointAct.this, mTvContent,
		 KnownContent);
		 progressDialog.dismiss();
		 } catch (Exception e2) {
		 e2.printStackTrace();
		 }
		 } else {
		 progressDialog.dismiss();
		 showToast("知识点内容为空");
		 }
		 } else {
		 progressDialog.dismiss();
		 showToast(R.string.no_data);
		 }

		 } catch (Exception e1) {
		 e1.printStackTrace();
		 progressDialog.dismiss();
		 KnowledgePointAct.this.showToast(R.string.no_data);
		 }
		 }

		 }, new Response.ErrorListener() {
		 @Override
		 public void onErrorResponse(VolleyError ve) {
		 // A network failure closes the progress dialog and shows the network error message before
		 // dismissDialog runs.
		 progressDialog.dismiss();
		 KnowledgePointAct.this
		 .showToast(R.string.network_error);
		 dismissDialog();
		 }
		 });
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// drawable is assumed to be a BitmapDrawable. Its bitmap is recycled at most once thanks
		// to the isRecycled check, and only after the normal back handling has run.
		if (drawable != null) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bm = bd.getBitmap();
			if (!bm.isRecycled()) {
				bm.recycle();
				System.gc();
			}
		}
	}
}
