/*
 * Shows the end-of-session answer sheet for the test paper shared through App: a grid with one
 * numbered cell per question, where answered cells are disabled, and tapping a cell asks
 * QuestionAct to show that question and then goes back. Handing in stops QuestionAct's timer with
 * CastTime and clears countable. endStudy then posts the paper with state "1", and openReport
 * decides whether answered subjective questions must first be scored in ScoreSubjectAct before
 * handIn runs. The continue branch posts state "2" instead. Server replies come back through
 * onResponseOk, keyed by the action id given to post. Practice mode never sends the hand-in
 * request and reaches ReportAct through the HAND_IN_SUCCESS message.
 */
package cn.talnono.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.main.BaseAct;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EndQuestionFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code for ScoreSubjectAct; onActivityResult hands in only when that activity returns
	 * RESULT_OK.
	 */
	public static final int REQUEST_SCORE_SUBJECT = 2;
	/**
	 * Message id sent by handIn in practice mode and handled in handleMessage; REQUEST_CONTINUE
	 * and REQUEST_HAND_IN below are action ids that onResponseOk matches.
	 */
	public static final int HAND_IN_SUCCESS = 0; // 交卷成功
	private static final int REQUEST_CONTINUE = 3; // 继续学习
	/**
	 * Taken from App in onCreateView, so the methods that read this field only work once the view
	 * has been created.
	 */
	private TestPaper testPaper;
	private TextView btnSubmit;
	private TextView btnContinue;
	public static final int REQUEST_HAND_IN = 1;

	public static EndQuestionFragment newInstance(Bundle data) {
		EndQuestionFragment f = new EndQuestionFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_question, null);
		testPaper = App.getInstance().testPaper;
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) view.findViewById(R.id.test_title)).setText(testPaper.getUnitname());
		// Hides the first submit layout and shows the second, so this screen uses the layout that
		// holds the handinpaper button.
		view.findViewById(R.id.submit_layout1).setVisibility(View.GONE);
		view.findViewById(R.id.submit_layout2).setVisibility(View.VISIBLE);
		GridView gridView = (GridView) view.findViewById(R.id.select_grid_view);
		// A transparent selector keeps a pressed cell from drawing the grid's default highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new GridAdapter(App.getInstance().testPaper));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((QuestionAct) getActivity()).handler.obtainMessage(QuestionAct.SHOW_QUESTION, position, -1).sendToTarget();
				getActivity().onBackPressed();
			}
		});
		btnSubmit = (TextView) view.findViewById(R.id.handinpaper);
		btnSubmit.setOnClickListener(this);
		if (isPracticeMode()) {
			// Only the label changes; in practice mode the button still goes through the
			// handinpaper case of onClick.
			btnSubmit.setText("查看结果");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Reached only from handIn in practice mode, so no server call is made; it stops the
		// timer, opens ReportAct with this fragment's arguments and finishes the question
		// activity.
		case HAND_IN_SUCCESS:
			((QuestionAct) getActivity()).CastTime();
			startActivity(new Intent(getActivity(), ReportAct.class).putExtras(getArguments()));
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			getActivity().onBackPressed();
			break;
		case R.id.btn_handinpaper_continue:
			// 所有题目都已作答时，提示无法继续学习
			if (App.getInstance().testPaper.isAllAnswerd()) {
				showToast("题目已答完，无法继续学习");
				return;
			}
			((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert), "确定下次继续学习吗？", "确定", new BaseDialog.ButtonClickListener() {

				@Override
				public void onButtonClick(int button, android.view.View v) {
					((QuestionAct) getActivity()).CastTime();
					((QuestionAct) getActivity()).countable = false;
					continueStudy();
				}
			}, getString(R.string.app_cancel), new BaseDialog.ButtonClickListener() {

				@Override
				public void onButtonClick(int button, android.view.View v) {
					getActivity().onBackPressed();
				}
			});
			break;
		case R.id.handinpaper:
			// When every question is answered it hands in without asking; otherwise a confirmation
			// dialog comes first, and cancelling it goes back.
			if (App.getInstance().testPaper.isAllAnswerd()) {
				((QuestionAct) getActivity()).CastTime();
				((QuestionAct) getActivity()).countable = false;
				endStudy();
			} else {
				((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert), "你还有题目未做完，确定交卷吗？", "交卷", new BaseDialog.ButtonClickListener() {
					public void onButtonClick(int button, android.view.View v) {
						((QuestionAct) getActivity()).CastTime();
						((QuestionAct) getActivity()).countable = false;
						endStudy();
					};
				}, getString(R.string.app_cancel), new BaseDialog.ButtonClickListener() {
					public void onButtonClick(int button, android.view.View v) {
						getActivity().onBackPressed();
					};
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One cell per question, in list order: the item is the question id and the item id is the
	 * one-based cell number.
	 */
	public class GridAdapter extends BaseAdapter {
		private TestPaper testPaper;

		public GridAdapter(TestPaper testPaper) {
			this.testPaper = testPaper;
		}

		@Override
		public int getCount() {
			return testPaper.getQuestionList().size();
		}

		@Override
		public String getItem(int position) {
			return testPaper.getQuestionList().get(position).getqId();
		}

		@Override
		public long getItemId(int position) {
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_question_grid, null);
				holder.tv = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows getItemId, so position 0 is labelled "1".
			holder.tv.setText(getItemId(position) + "");

			Question item = testPaper.getQuestionList().get(position);
			boolean flag = TextUtils.isEmpty(item.getUseranswer());
			// A cell stays enabled only while the user answer is empty; a question answered with
			// "A" yields a disabled cell, which is how the grid tells answered from unanswered.
			holder.tv.setEnabled(flag);
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}

	private boolean isPracticeMode() {
		// True only for a learn type exactly equal to "2"; a null learn type gives false.
		return TextUtils.equals("2", App.getInstance().testPaper.getLearnType());
	}

	/**
	 * 交卷后收集需要打分的主观题，没有则直接交卷
	 */
	private void openReport() {
		// The waste-time request is asynchronous, so the loop below runs before its response
		// updates the paper.
		getQuestionData();
		List<Question> questions = testPaper.getQuestionList();
		List<Question> subjectQuestions = new ArrayList<>();
		for (Question question : questions) {
			int type = question.getType();
			if (!"0".equals(question.isRight())) {// 有用户答案
				// Only questions that were answered and have type 8, 4, 5, 7 or 9 are collected
				// for scoring.
				if (type == 8 || type == 4 || type == 5 || type == 7 || type == 9) {// 主观题
					subjectQuestions.add(question);
				}
			}
		}

		if (subjectQuestions.size() == 0) {// 没有需要打分的主观题，直接交卷
			handIn();
		} else {
			// The list goes to ScoreSubjectAct through App, and the outcome returns to
			// onActivityResult with REQUEST_SCORE_SUBJECT.
			App.getInstance().subjectQuestions = subjectQuestions;
			Intent intent = new Intent(context, ScoreSubjectAct.class);
			startActivityForResult(intent, REQUEST_SCORE_SUBJECT);
		}
	}

	/**
	 * Sends state "2" with REQUEST_CONTINUE; on success onResponseOk only finishes the activity.
	 */
	private void continueStudy() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("state", "2");
		if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {// 5、6 提交答对题数，其余提交正确率
			// For learn type "5" or "6" with 7 questions right, the value sent is "7"; any other
			// type sends the string from getAccuracy.
			params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
		} else {
			params.put("accuracy", testPaper.getAccuracy());
		}
		params.put("paperid", testPaper.getPaperId());
		post("http://api.exam-service.example/App/handinpaper.ashx", params, REQUEST_CONTINUE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as backing out of scoring, leaves the user on this
		// screen without handing in.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_SCORE_SUBJECT:
				handIn();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called directly when nothing needs scoring and after scoring succeeds; outside practice mode
	 * it posts state "1" with REQUEST_HAND_IN, and the ReportAct launch waits for onResponseOk.
	 */
	public void handIn() {
		if (isPracticeMode()) {
			handler.sendEmptyMessage(HAND_IN_SUCCESS);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("uid", App.getAccount(context).getUid());
			params.put("state", "1");
			if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {// 5、6 提交答对题数，其余提交正确率
				params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
			} else {
				params.put("accuracy", testPaper.getAccuracy());
			}
			params.put("paperid", testPaper.getPaperId());
			post("http://api.exam-service.example/App/handinpaper.ashx", params, REQUEST_HAND_IN);
		}
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
		// Dispatches on the action id passed to post; posts made without an id, such as the one in
		// endStudy, match neither case.
		switch (actionId) {
		case REQUEST_HAND_IN:
			startActivity(new Intent(getActivity(), ReportAct.class).putExtras(getArguments()));
			getActivity().finish();
			break;
		case REQUEST_CONTINUE:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Posts the same hand-in parameters without an action id and then calls openReport at once,
	 * without waiting for the reply.
	 */
	private void endStudy() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("state", "1");
		// This local reads App's current paper and hides the field of the same name.
		TestPaper testPaper = App.getInstance().testPaper;
		if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {// 5、6 提交答对题数，其余提交正确率
			params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
		} else {
			params.put("accuracy", testPaper.getAccuracy());
		}
		params.put("paperid", testPaper.getPaperId());

		post("http://api.exam-service.example/App/handinpaper.ashx", params);
		openReport();
	}

	/** 根据paperid获取用时 */
	private void getQuestionData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("paperid", testPaper.getPaperId());
		params.put("videosource", "blws");

		VolleyHttpUtil.post("http://api.exam-service.example/App/loadinitbylid_v2.ashx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					final int errcode = jsonObject.optInt("errcode");
					// An expired-session error code triggers a session refresh, but wastetime is
					// still set from this response.
					if (Errcode.OVERTIME_UID == errcode) {
						refreshSessionId(App.getAccount(context).getSessionid());
					}
					// optInt yields 0 when the key is missing; parse and network failures are only
					// printed and leave wastetime unchanged.
					testPaper.setWastetime(jsonObject.optInt("wastetime"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
	}
}
