/*
 * Fetches the common-questions list with requestJson under flag 111 when the activity is created.
 * The matching onJsonLoaded turns each entry of the reply's list array into a ProblemData and
 * shows the entries through RulesAdapter.
 */
package com.prisavan.activities;

import adapter.RulesAdapter;

import android.os.Bundle;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ProblemData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 推荐规则
public class RecommendationRulesActivity extends BaseActivity {

	private ListView                rulesList;
	private RulesAdapter            rulesAdapter ;
	private List<ProblemData>       problems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendation_rules);
		findViewById();
	}

	private void findViewById() {
		rulesList = (ListView) findViewById(R.id.rules_lv);
		initData();
	}

	public void initData(){
		requestRules();
	}

	/**
	 * 获取常见问题
	 */
	public void requestRules() {
		HashMap map = new HashMap<>();
		String url = "/fanli/getCommonProblem";
		// An empty parameter map is sent; flag 111 ties the reply to the branch in onJsonLoaded.
		requestJson(App.baseUrl + url, "【推荐有礼】推广常见问题", map , 111);
	}

	@Override
	protected void onJsonLoaded(JSONObject responseObject, int flag) {
		super.onJsonLoaded(responseObject, flag);
		if (flag == 111){
			// The reply is expected to carry a list array, since optJSONArray gives null without
			// one and the loop reads its length.
			JSONArray jsonArray = responseObject.optJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				ProblemData problem = new Gson().fromJson(jsonArray.optJSONObject(i).toString(),ProblemData.class);
				problems.add(problem);
			}
			// Entries are appended to problems, and a new adapter is set once all of them are
			// parsed.
			rulesAdapter = new RulesAdapter(context, problems);
			rulesList.setAdapter(rulesAdapter);
		}
	}

	@Override
	public void setStatusBar() {
		super.setStatusBar();
	}
}
