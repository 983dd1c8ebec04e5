/*
 * Shows the worked solution for one question of a test paper inside a SolutionAct. onAttach reads
 * the question index and shared course, unit and paper state. onCreateView fills the header labels
 * and then calls getData. getData renders the question at once if its details are already loaded.
 * Otherwise loadQuestion posts to the server, fills the shared Question object in place, and sends
 * SHOW_QUESTION to the handler, which renders it through showQuesiton and refreshQuestionPanel.
 * Note edits go out to NoteEditAct and come back through onActivityResult into the same Question
 * object.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.MainAct;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.util.LogUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.util.XmlUtil;
import cn.talnono.view.MyScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only to handle the note-edit button registered in onCreateView.
 */
public class SolutionFragment extends BaseFragment implements View.OnClickListener {
	/* ================变量================ */
	private static final int REQUEST_PUSH_COMMENT = 0;
	
	private static final String TAG = "SolutionFragment";
	/**
	 * Handler message code; arg1 carries the list index of the question to render.
	 */
	private static final int SHOW_QUESTION = 2;
	/**
	 * Handler message code whose obj is shown as a toast through String.valueOf.
	 */
	private static final int SHOW_TOAST = 1;
	/**
	 * Index into mActivity.testPaper's question list; showQuesiton can reassign it.
	 */
	private int curQuestionIndex;// 当前题目
	private Unit curUnit;// 当前章节
	private Course curCourse;// 当前课程

	/* ================控件================ */
	private SolutionAct mActivity;
	private View view;
	private TextView lblUnitName;
	private TextView lblCurQuestionIndex;
	private TextView lblTotalQuestion;
	private TextView lblKnowledgePoint;
	private TextView lblExplanation;
	private TextView lblAnswer;
	private TextView lblNote;
	private MyScrollView myScrollView;
	private LinearLayout layoutExplain;
	/**
	 * Zero-based position among the wrong-question subset, used only for the counter in isWrong
	 * mode.
	 */
	private int realIndexs;
	private TestPaper testPaper;
	/**
	 * Reused for each branch sub-question while a response is parsed, so afterwards it holds the
	 * last one built.
	 */
	private Question addQuestion;
	/**
	 * Replaced by a new list on every response that has a non-empty branch array.
	 */
	private List<Question> branchque;
	private ViewGroup solution_explain_layout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SolutionAct, or this cast throws ClassCastException.
		mActivity = (SolutionAct) activity;
		// Needs arguments set before attach; getInt returns 0 when a key is missing.
		curQuestionIndex = getArguments().getInt("index");
		realIndexs=getArguments().getInt("realIndexs");
		// Snapshots the App singleton at attach time, so later changes there are not seen.
		// testPaper is used only for the unit name; question data always comes from
		// mActivity.testPaper.
		curCourse = App.getInstance().curCourse;
		curUnit = App.getInstance().unit;
		testPaper = App.getInstance().testPaper;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params from XML are not applied.
		view = inflater.inflate(R.layout.fragment_question_solution, null);
		lblUnitName = (TextView) view.findViewById(R.id.unit_name);
		lblUnitName.setText(testPaper.getUnitname());
		lblCurQuestionIndex = (TextView) view.findViewById(R.id.cur_question);
		lblTotalQuestion = (TextView) view.findViewById(R.id.total_question);
		lblAnswer = (TextView) view.findViewById(R.id.lbl_answer);
		lblExplanation = (TextView) view.findViewById(R.id.lbl_explanation);
		solution_explain_layout = (ViewGroup) view.findViewById(R.id.solution_explain_layout);

		lblNote = (TextView) view.findViewById(R.id.lbl_note);
		view.findViewById(R.id.btn_edit_note).setOnClickListener(this);
		// In isWrong mode, realIndexs 2 with five entries in indexs shows "3" of "5". Otherwise
		// the counter is curQuestionIndex + 1 over the full list size.
		boolean isWrong = getArguments().getBoolean("isWrong");
		if (isWrong) {
			lblCurQuestionIndex.setText(String.valueOf(realIndexs + 1));
			lblTotalQuestion.setText(String.valueOf(mActivity.indexs.size()));
		} else {
			lblCurQuestionIndex.setText(String.valueOf(curQuestionIndex + 1));
			lblTotalQuestion.setText(""+mActivity.testPaper.getQuestionList().size());
		}

		myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
		layoutExplain = (LinearLayout) view.findViewById(R.id.fqs_explain);
		// The explanation block starts out visible; showOrHideExplainView toggles it later.
		layoutExplain.setVisibility(View.VISIBLE);		
		// Must run after every view lookup, because refreshQuestionPanel writes into those views.
		getData();		
		return view;
	}

	/** 获取数据 */
	private void getData() {
		// get throws IndexOutOfBoundsException if the index is past the list end.
		Question tempQuestion = mActivity.testPaper.getQuestionList().get(curQuestionIndex);
		if (tempQuestion != null && tempQuestion.isHasLoadDetail()) {// 已经加载过了
			try {
				refreshQuestionPanel(tempQuestion);// 刷新面板
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {// 未加载过
			// atonce is true, so a dialog shows and the handler renders the question once it
			// loads.
			loadQuestion(curQuestionIndex, true);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_note:
			Intent intent = new Intent(context, NoteEditAct.class);
			// Passes the shared Question object to the editor, cast to Serializable.
			intent.putExtra("question", (Serializable) mActivity.testPaper
					.getQuestionList().get(curQuestionIndex));
			startActivityForResult(intent, REQUEST_PUSH_COMMENT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PUSH_COMMENT:
			// Only RESULT_OK updates anything. The note goes into both the model and the label, so
			// a later re-render keeps it.
			if (resultCode == Activity.RESULT_OK) {
				String content = data.getStringExtra("content");
				mActivity.testPaper.getQuestionList().get(curQuestionIndex)
						.setNoteContent(content);
				lblNote.setText(content);
			}
			break;
		}
	}

	
	protected void refreshQuestionPanel(Question question) throws Exception {
		// Uses the child fragment manager so the analysis fragment lives inside this fragment's
		// R.id.fragment_question.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Modes 1 to 3 use the non-subjective analyzer and mode 4 the subjective one. Any other
		// mode commits an empty transaction.
		switch (question.getEnginemode()) {
		case 1:
		case 2:
		case 3:
			ft.replace(R.id.fragment_question,
					AnalyzeNotSubjectFragment.newInstance(question, curQuestionIndex));
			break;
		case 4:// 主观题
			ft.replace(R.id.fragment_question,
					AnalyzeSubjectFragment.newInstance(question,
							curQuestionIndex));
			break;
		}
		ft.commit();

		try {
			// Built only for its side effect of rendering the explanation into lblExplanation; the
			// object is not kept.
			new MyImageGetter(getActivity(), lblExplanation,
					question.getExplanation());
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String answer = question.getAnswerTxt();
		// Five segments: a label, the correct answer, a status phrase, the user's answer, and a
		// closing phrase. Slots that a case does not use stay empty.
		String[] strs = { "正确答案是：", answer, "", "", "" };
		if (TextUtils.isEmpty(question.getUseranswer())) {
			strs[2] = "，您未回答这道题";
		} else if ("1".equals(question.isRight())) {
			strs[2] = "，恭喜您，回答正确";
		} else {
			strs[2] = "，您的答案是：";
			strs[3] = question.getUserAnswerTxt();
			strs[4] = "，很遗憾，回答错误";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
		// Parallel to strs: gray label, green correct answer, gray status, red user answer, gray
		// closing phrase.
		String[] colors = { "51,51,51", "27,157,30", "51,51,51", "255,0,0",
				"51,51,51" };
		// begin is the running offset. Empty segments are skipped so the offsets stay aligned.
		// With a label of 6 characters and answer "A", the spans are 0–6 gray, 6–7 green, and the
		// status starts at 7.
		int begin = 0;
		for (int j = 0; j < colors.length; j++) {
			String s[] = colors[j].split(",");
			int color = Color.rgb(Integer.parseInt(s[0]),
					Integer.parseInt(s[1]), Integer.parseInt(s[2]));

			int textlength = strs[j].length();
			if (textlength > 0) {
				style.setSpan(new ForegroundColorSpan(color), begin, begin
						+ textlength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				begin += textlength;
			}
		}
		// Subjective questions (mode 4) hide the lyt_explain block.
		if (question.getEnginemode() == 4) {
			view.findViewById(R.id.lyt_explain).setVisibility(View.GONE);
		}
		// Unanswered questions end with "。". Otherwise the time spent is added; qwastetime 12
		// gives "，作答用时12秒。".
		if (TextUtils.isEmpty(question.getUseranswer())) {
			lblAnswer.setText(style.append("。"));
		} else {
			lblAnswer.setText(style.append("，作答用时"+ question.getQwastetime() +"秒。"));
		}
		
		// A null or whitespace-only statistics string shows a placeholder instead.
		if (question.getStatistics() == null
				|| TextUtils.isEmpty(question.getStatistics().trim())) {
			((TextView)view.findViewById(R.id.Statistic))
			.setText("本题暂无统计");
		} else {
			((TextView)view.findViewById(R.id.Statistic))
			.setText(question.getStatistics());
		}
		// The knowledge-point label is looked up only when there is text for it; otherwise its
		// section is hidden.
		if (!TextUtils.isEmpty(question.getZhishidian())) {
			lblKnowledgePoint = (TextView) view
					.findViewById(R.id.lbl_knowledge_point);
			lblKnowledgePoint.setText(question.getZhishidian());
		} else
			view.findViewById(R.id.explain_knowledge).setVisibility(View.GONE);
		lblNote.setText(question.getNoteContent());
	}
	
	private void loadQuestion(int index, final boolean atonce) {
		// Sends a request only if the details are not loaded yet; otherwise it does nothing.
		final Question question = mActivity.testPaper.getQuestionList().get(index);
		final JSONArray branchlist = mActivity.testPaper.getBranchlist();
		if (!question.isHasLoadDetail()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("courseid", "" + curCourse.getCourseId());
			// Without a current unit, the unitid sent is "-3".
			if (curUnit == null) {
				params.put("unitid", "-3");
			} else {
				params.put("unitid", "" + curUnit.getUnitid());
			}
			params.put("qid", question.getqId());
			params.put("uid", App.getAccount(context).getUid());
			params.put("paperid", mActivity.testPaper.getPaperId());
			// The rule is looked up by question type; type 2 reads key "case2".
			params.put("tixingguize", mActivity.testPaper.getTixingguize().get(
					"case" + question.getType()));
			// Sends twice the screen size in pixels.
			params.put("screenwidth", String.valueOf(MainAct.ScreenWidthPx*2));
			params.put("screenheight", String.valueOf(MainAct.ScreenHeightPx*2));
			// Shows the dialog only when atonce is set, but every response path still calls
			// dismissDialog.
			if (atonce) {
				showDialog(false);
			}
			VolleyHttpUtil.post("http://localapi.quizapp.example/App/loadquestion_v2.1.ashx", params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String ret) {
							try {
								JSONObject jsonObject = new JSONObject(ret);
								int errcode = jsonObject.optInt("errcode");
								String errmsg = jsonObject.optString("errmsg");
								// Only errcode 0 updates the question; any other code just ends at
								// dismissDialog.
								if (errcode == 0) {
									JSONArray branchqueArray = jsonObject.optJSONArray("branchque");
									// Branch sub-questions are rebuilt into a fresh list and
									// attached to the main question.
									if (branchqueArray != null && branchqueArray.length() > 0) {
										LogUtil.i(TAG, "branchque:"+branchqueArray);
										branchque = new ArrayList<Question>();
										for (int i = 0; i < branchqueArray.length(); i++) {
											JSONObject addque = branchqueArray.optJSONObject(i);
											addQuestion = new Question();
											addQuestion.setCollectState(addque.optString("collectstate"));
											addQuestion.setNoteContent(addque.optString("notecontent"));
											try {
												JSONArray zhishidian = addque.optJSONArray("zhishidian");
												if (zhishidian != null) {
													StringBuffer sb = new StringBuffer();
													int zsize = zhishidian.length();
													// Knowledge points are joined with newlines; three
													// points give "a\nb\nc" with no trailing newline.
													for (int j = 0; j < zsize; j++) {
														sb.append(zhishidian.optJSONObject(j).opt("knowpoint"));
														if (j < zsize - 1) {
															sb.append("\n");
														}
													}
													addQuestion.setZhishidian(sb.toString());
													addQuestion.setKnowcontent(zhishidian.optJSONObject(i).optString("knowpointcode"));
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											String contentStr = addque.optString("content");
											// The question content is XML turned into a map. A
											// missing key becomes the string "null" through
											// String.valueOf.
											Map<String, Object> content = XmlUtil.xml2Map(contentStr);
											LogUtil.i(TAG, "支题题干:"+ (i+1)+ content.get("Title"));
											addQuestion.setTitle(String.valueOf(content.get("Title")));// 题干
											addQuestion.setUnitId(String.valueOf(content.get("UnitId")));// 课件单元编号
											addQuestion.setqGuid(String.valueOf(content.get("QGuid")));// 文件名称
											addQuestion.setStem(String.valueOf(content.get("Stem")));// 开业语
											addQuestion.setExtent(String.valueOf(content.get("Extent")));// 难度
											addQuestion.setThisType(String.valueOf(content.get("ThisType")));// 题型
											addQuestion.setPageCode(String.valueOf(content.get("PageCode")));// 课件页面
											addQuestion.setExplanation(String.valueOf(content.get("Explanation")));// 解释说明(XML格式)
											addQuestion.setOption(String.valueOf(content.get("Option")));// 选项
											addQuestion.setqId(String.valueOf(content.get("QId")));// 题目编号
											addQuestion.setOptionID(String.valueOf(content.get("OptionID")));
											addQuestion.setVideocode(String.valueOf(content.get("videocode")));
											// Takes the branch's user answer from the paper's
											// branchlist by matching qid, and the last match wins.
											// A missing qid or useranswer throws JSONException,
											// which the outer catch turns into a toast.
											if (branchlist != null && branchlist.length() > 0) {
												for (int k = 0; k < branchlist.length(); k++) {
													String qid = branchlist.optJSONObject(k).getString("qid");
													String useranswer = branchlist.optJSONObject(k).getString("useranswer");
													if (qid.equals(content.get("QId"))) {
														addQuestion.setUseranswer(useranswer);
													}
												}
											}
												branchque.add(addQuestion);
										}
										question.setBranchque(branchque);
									}
									
									// Main question data comes from the first element of the
									// mainque array.
									JSONObject mainque = jsonObject.optJSONArray("mainque").optJSONObject(0);
									JSONArray zhishidian = mainque.optJSONArray("zhishidian");
									if (zhishidian != null) {
										StringBuffer sb = new StringBuffer();
										int zsize = zhishidian.length();
										for (int i = 0; i < zsize; i++) {
											sb.append(zhishidian.optJSONObject(i).opt("knowpoint"));
											// knowcontent is overwritten on each pass, so the last
											// point's code remains.
											question.setKnowcontent((String) zhishidian.optJSONObject(i).opt("knowpointcode"));
											if (i < zsize - 1) {
												sb.append("\n");
											}
										}
										question.setZhishidian(sb.toString()); // 知识点
									}
									question.setNoteContent(mainque.optString("notecontent")); //笔记
									question.setCollectState(mainque.optString("collectstate")); //收藏
									question.setStatistics(mainque.optString("statistics")); //统计
									String contentStr = mainque.optString("content");
									Map<String, Object> content = XmlUtil.xml2Map(contentStr);
									question.setUnitId(String.valueOf(content.get("UnitId")));
									question.setqGuid(String.valueOf(content
											.get("QGuid")));
									question.setStem(String.valueOf(content
											.get("Stem")));
									question.setTitle(String.valueOf(content
											.get("Title")));
									question.setExtent(String.valueOf(content
											.get("Extent")));
									question.setThisType(String.valueOf(content
											.get("ThisType")));
									question.setPageCode(String.valueOf(content
											.get("PageCode")));
									question.setExplanation(String
											.valueOf(content.get("Explanation")));
									question.setOption(String.valueOf(content
											.get("Option")));
									question.setOptionID(String.valueOf(content
											.get("OptionID")));
									// Marks the question as loaded, so later getData or
									// showQuesiton calls render without the network.
									question.setHasLoadDetail(true);
									// Stores the same, now filled, object back in its slot.
									mActivity.testPaper.getQuestionList().set(index, question);
									if (atonce) {
										// Rendering goes through the handler, with the index in
										// arg1.
										handler.obtainMessage(SHOW_QUESTION, index, -1).sendToTarget();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A JSON failure shows a toast and then still falls through to
								// dismissDialog.
								showToast(R.string.unknown_json);
							}
							dismissDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							arg0.printStackTrace();
							// A network failure shows a toast and closes the dialog; the question
							// stays unloaded, so a later call retries.
							showToast(R.string.network_error);
							dismissDialog();
						}
					});
		}
	}
	
	/**
	 * Created with the fragment on the main thread, so handleMessage runs on the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			case SHOW_QUESTION:
				showQuesiton(msg.arg1);
				break;
			}

		}
	};
	
	/** 跳转到指定题目 */
	public void showQuesiton(int position) {
		// Updates the current index first, so note edits and results then target the new question.
		curQuestionIndex = position;
		Question tempQuestion = mActivity.testPaper.getQuestionList().get(curQuestionIndex);
		if (tempQuestion != null && tempQuestion.isHasLoadDetail()) {// 已经加载过了
			try {
				refreshQuestionPanel(tempQuestion);// 刷新面板
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {// 未加载过
			loadQuestion(curQuestionIndex, true);
		}

	}

	/**
	 * isShown is also false when an ancestor is hidden; in that case this call makes the block
	 * visible. The scroll runs only when the block is shown.
	 */
	public void showOrHideExplainView() {
		if (layoutExplain.isShown()) {
			layoutExplain.setVisibility(View.GONE);
		} else {
			layoutExplain.setVisibility(View.VISIBLE);
			scrollToBottom();
		}
	}

	/**
	 * Re-renders only the explanation text, leaving the rest of the panel unchanged.
	 */
	public void refreshExplainView(Question question) {
		new MyImageGetter(getActivity(), lblExplanation,
				question.getExplanation());
	}

	/** 滑动到底部 */
	public void scrollToBottom() {
		// Bound to the calling thread's looper, so this method must be called from a thread that
		// has one, such as the main thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 100 ms so layout can finish before fullScroll measures the content. An
					// interrupt is ignored and the scroll is still posted.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the handler's thread, scrolling to the newly shown explanation
						// at the bottom.
						myScrollView.fullScroll(MyScrollView.FOCUS_DOWN);
					}
				});
			}
		}).start();
	}
	
}
