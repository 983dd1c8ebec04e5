/*
 * Shows a ranking board for the category and course passed in the intent, either the day board or
 * the month board. loadRanking sends the request with rankType. A successful reply is parsed into
 * rankingData, and a refreshMsg sent to the local handler makes updateRankView fill the adapter
 * and the header area. Switching tabs changes rankType and requests the board again.
 * updateRankView picks between two header layouts from the reply's rank field.
 */
package com.prisavan.activities;

import adapter.RankingAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import util.ViewClickListener;
import util.LoginChecker;
import util.HttpRequestHelper;
import util.LogUtil;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.RankingData;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 排行榜
public class RankingListActivity extends BaseActivity {

	private ListView             rankList;
	private RankingAdapter       rankAdaper;
	private ImageView            rankImage;
	private TextView             rankNumber, nameText, topNameText, countText, dayTab, monthTab;
	private LinearLayout         threeLayout;
	private ImageView            dayImage, monthImage;
	private CircleNetworkImage   headPortrait;
	private String               categoryId;
	private String               courseId;
	/**
	 * Board type sent as the type parameter: "1" for the day tab (the default) and "2" for the
	 * month tab.
	 */
	private String rankType = "1";
	/**
	 * Latest successful reply; each new reply replaces it before the handler redraws.
	 */
	private RankingData rankingData;
	private final int refreshMsg = 1002;
	/**
	 * The handler is created on the activity's thread, so updateRankView runs there; returning
	 * false lets the message go on to the Handler's own handleMessage as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == refreshMsg){
				updateRankView();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_list);
		findViewById();
	}

	private void findViewById() {
		rankList = (ListView) findViewById(R.id.id_list);
		rankAdaper = new RankingAdapter(this);
		rankList.setAdapter(rankAdaper);
		rankNumber  = (TextView)             findViewById(R.id.id_rank_list);
		nameText    = (TextView)             findViewById(R.id.id_name);
		topNameText = (TextView)             findViewById(R.id.id_name_one);
		countText   = (TextView)             findViewById(R.id.id_tv_number);
		rankImage   = (ImageView)            findViewById(R.id.id_rank_image);
		headPortrait= (CircleNetworkImage)   findViewById(R.id.head_portrait_cnwi);
		threeLayout = (LinearLayout)         findViewById(R.id.id_ll_three);
		dayTab = (TextView)							findViewById(R.id.id_tv_day);
		monthTab = (TextView)							findViewById(R.id.id_tv_moth);
		dayImage = (ImageView)						findViewById(R.id.id_image_day);
		monthImage = (ImageView)						findViewById(R.id.id_image_moth);
		// Each tab tap reloads the board, even when that tab is already selected.
		dayTab.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				switchTab(true);
			}
		});
		monthTab.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				switchTab(false);
			}
		});
		findViewById(R.id.title_bar_back).setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClick(View v) {
				finish();
			}
		});
		// The request is made only when an intent is present; categoryId and courseId are sent as
		// given and may be null.
		Intent intent = getIntent();
		if (intent != null) {
			categoryId = intent.getStringExtra("categoryId");
			courseId = intent.getStringExtra("courseId");
			loadRanking();
		}
	}

	/**
	 * 排行榜
	 */
	public void loadRanking() {
		// Parameters are built fresh on each call, so the rankType at call time decides which
		// board is requested.
		HashMap map = new HashMap<>();
		map.put("uid",       App.getUser(context).getUid());
		map.put("sessionid", App.getUser(context).getSessionid());
		map.put("categoryId", categoryId);
		map.put("courseId", courseId);
		map.put("type", rankType);
		map.put("market", App.market);
		HttpRequestHelper.request(context, requestTag,App.baseUrl + "/index/getBKWQuestionBankRank",
				"【首页】获取乐学题集排行榜", map,
				s -> onRankingResponse(s),
				e -> onRankingError(e));
	}

	/**
	 * Parses the reply into rankingData and redraws through the handler. A non-zero errcode is
	 * only logged with its errmsg, and invalid JSON only prints the trace; both leave the old
	 * board in place.
	 */
	private void onRankingResponse(String response){
		hideLoading();
		try {
			JSONObject json = new JSONObject(response);
			int errcode = json.optInt("errcode");
			if (errcode == 0){
				rankingData = new Gson().fromJson(response, RankingData.class);
				handler.sendEmptyMessage(refreshMsg);
			}else {
				LogUtil.error("VolleyHttpUtil", json.optString("errmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed request only shows the network error; rankingData and the views stay unchanged.
	 */
	private void onRankingError(VolleyError error){
		showNetworkError(context);
	}

	/**
	 * Fills the adapter when the list is present, then fills the header. With rank "1" the header
	 * uses the first row marked isMine "1"; any other rank value uses the user fields at the top
	 * level of the reply.
	 */
	private void updateRankView(){
		if (rankingData != null){
			if (rankingData.getList() != null) {
				rankAdaper.setRankList(rankingData.getList());
			}
			// This branch needs getRank to be non-null and the list to be non-empty, since it
			// reads the row at position. When no row is marked isMine "1", position stays 0 and
			// the first row is shown.
			if (rankingData.getRank().equals("1")){
				int position = 0;
				for (int i = 0; i < rankingData.getList().size(); i++){
					if (rankingData.getList().get(i).getIsMine().equals("1")){
						position = i;
						break;
					}
				}
				// Rows 0 to 2 get a medal image in place of the number; from row 3 on, the number
				// is shown one-based, e.g. index 4 shows "5".
				if (position == 0){
					rankNumber.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(rankNumber, View.GONE);
					rankImage.setVisibility(View.VISIBLE);
					rankImage.setImageResource(R.mipmap.ranking_one);
				}else if (position == 1){
					rankNumber.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(rankNumber, View.GONE);
					rankImage.setVisibility(View.VISIBLE);
					rankImage.setImageResource(R.mipmap.ranking_two);
				}else if (position == 2){
					rankNumber.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(rankNumber, View.GONE);
					rankImage.setVisibility(View.VISIBLE);
					rankImage.setImageResource(R.mipmap.ranking_three);
				}else {
					rankNumber.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(rankNumber, View.VISIBLE);
					rankImage.setVisibility(View.GONE);
					rankNumber.setText((position + 1) + "");
				}
				nameText.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(nameText, View.VISIBLE);
				threeLayout.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(threeLayout, View.GONE);
				// The header takes its avatar, count and nickname from the same row that set the
				// rank marker.
				loadHeadImage(headPortrait, rankingData.getList().get(position).getHeadImg());
				countText.setText(rankingData.getList().get(position).getCount());
				nameText.setText(rankingData.getList().get(position).getNickName());
			}else {
				nameText.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(nameText, View.GONE);
				threeLayout.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(threeLayout, View.VISIBLE);
				// In this branch the header uses the nickname, count and avatar from the reply
				// itself; rankNumber goes INVISIBLE so it still takes its space, while rankImage
				// is GONE.
				topNameText.setText(rankingData.getNickName());
				countText.setText(rankingData.getCount());
				loadHeadImage(headPortrait, rankingData.getHeadImg());
				rankNumber.setVisibility(View.INVISIBLE);
				VdsAgent.onSetViewVisibility(rankNumber, View.INVISIBLE);
				rankImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null or empty url is passed on as an empty string, so both cases reach setImageUrl the
	 * same way.
	 */
	private void loadHeadImage(CircleNetworkImage image, String url){
		if (url != null && url.length() > 0){
			image.setImageUrl(url, App.imageLoader);
		}else {
			image.setImageUrl("", App.imageLoader);
		}
	}

	// 切换榜单类型
	private void switchTab(boolean day){
		// Shows the indicator under the chosen tab and hides the other with INVISIBLE so the
		// layout keeps its size, then sets rankType and requests the board again.
		if (day){
			dayImage.setVisibility(View.VISIBLE);
			monthImage.setVisibility(View.INVISIBLE);
			rankType = "1";
		}else {
			monthImage.setVisibility(View.VISIBLE);
			dayImage.setVisibility(View.INVISIBLE);
			rankType = "2";
		}
		loadRanking();
	}
	
	@Override
	public void setStatusBar() {
		super.setStatusBar();
		// When the light status bar cannot be set, a fixed status bar color is applied instead.
		if (!LoginChecker.setLightStatusBar(this, true)){
			LoginChecker.setStatusBarColor(this, 1426063360);
		}
	}
}
