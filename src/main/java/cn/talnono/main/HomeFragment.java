/*
 * Builds the home screen's grid of study modes for the current course and sends each tap to a unit
 * picker, a question screen, a purchase flow, or a prompt to pick a course. onCreateView uses
 * curCourse and showText to decide which tiles appear. For a purchased course, getValue may first
 * replace the paired texts and images arrays. The click listener maps a grid position back into
 * images to choose the action. Paper requests store the parsed TestPaper in App.getInstance()
 * before QuestionAct starts. Buying runs getcategory, which sets buyId and posts
 * GET_CATEGORY_SUCCESS to the handler, which then calls getCourseCategory.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Exam;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.pc.ClassesListAct;
import cn.talnono.question.BaseFragment;
import cn.talnono.question.KnowledgePointUnitAct;
import cn.talnono.question.QuestionAct;
import cn.talnono.question.SelectUnitAct;
import cn.talnono.util.StringUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.talnono.view.HomePopWindow;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * App首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Message code for handler: when handled it calls getCourseCategory with whatever buyId holds
	 * at that moment, not when the message was sent.
	 */
	protected static final int GET_CATEGORY_SUCCESS = 0;
	public static final int GET_HISTORY_PAPER = 1;
	/**
	 * Static, so every instance shares it; each branch of the click listener writes the chosen
	 * mode's label here around the point it navigates.
	 */
	public static String LearnTypeName = "";

	public TextView goBuy;
	public GridView gridView;
	private ImageView btn_home_menu;
	/**
	 * Most recently parsed paper; each parse also writes the same object to
	 * App.getInstance().testPaper.
	 */
	private TestPaper testPaper;
	public LinearLayout notClass;

	/**
	 * Grid rows, one map per tile with keys itemImage and itemText; these keys must match the
	 * from-array given to SimpleAdapter in onCreateView.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	public SimpleAdapter saImageItems;

	/** true时显示未购买提示并显示全部菜单 */
	public boolean showText = false;
	/** 课程类型 */
	public int courseType = 0;

	/** 左上角textView */
	public TextView lblTitle;
	/** 当前课程 */
	public Course curCourse;

	/**
	 * 图片
	 */
	public int[] images = new int[] { R.drawable.main_menu_freepractice_selector,
		R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
		R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
		R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector,
		R.drawable.main_menu_knowledge_selector };

	/**
	 * 标题
	 */
	public String[] texts = { "免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试",
		"历年真题", "考点精讲"};

	/**
	 * Action id passed to the inherited post in loadInit and matched in onResponseOk to recognise
	 * that response.
	 */
	public static final int REQUEST_LOAD_INIT = 0;
	/**
	 * Action id sent with the course-list request in getMycourse.
	 */
	private static final int MYCOURSESTYLE = 11;
	private static final int REQUEST_CHECKCOURSE = 22;

	/**
	 * curCourse, showText and the arrays must be set before this runs, because the title, the
	 * banner and the tiles are all read here once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		lblTitle = (TextView) view.findViewById(R.id.title_bar_name);
		lblTitle.setText("请选择课程");
		// Only a purchased course gets getValue, which can swap texts and images for a longer menu
		// before the adapter below reads them; an unpurchased course shows its name with the
		// default arrays.
		if (curCourse != null
			&& new LeftSlidingMenuFragment().hasBuy(curCourse)) {
			lblTitle.setText(curCourse.getCourseName());
			getValue(curCourse);
		} else if (curCourse != null) {
			lblTitle.setText(curCourse.getCourseName());
		}
		notClass = (LinearLayout) view.findViewById(R.id.not_have_class);
		goBuy = (TextView) view.findViewById(R.id.now_to_buy);
		// The "not purchased" banner and its buy link are wired only when showText is true;
		// otherwise the banner is hidden and the link gets no listener.
		if (showText) {
			notClass.setVisibility(View.VISIBLE);
			goBuy.setOnClickListener(this);
		} else {
			notClass.setVisibility(View.GONE);
		}

		view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		btn_home_menu = (ImageView) view.findViewById(R.id.btn_home_menu);
		btn_home_menu.setOnClickListener(this);
		gridView = (GridView) view.findViewById(R.id.homegGridView);
		gridView.setFocusable(false);
		// A transparent selector removes the grid's default press and selection highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//生成动态数组，并且转载数据
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// With showText every entry is added, including index 0 (free trial); otherwise the loop
		// starts at 1 and skips it. With the default 8-entry arrays that gives 8 tiles against 7.
		if (showText) {
			for (int i = 0; i < texts.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", images[i]);
				map.put("itemText", texts[i]);
				lstImageItem.add(map);
			}
		} else {
			for (int i = 1; i < texts.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", images[i]);
				map.put("itemText", texts[i]);
				lstImageItem.add(map);
			}
		}
		//生成适配器的ImageItem	<====>	动态数组的元素，两者一一对应
		saImageItems = new SimpleAdapter(context, lstImageItem, //数据源	
			R.layout.item_homebtn,	//ImageItem的XML实现
			new String[] { "itemImage", "itemText" }, //动态数组与ImageItem对应的子项		
			new int[] { R.id.itemImage, R.id.itemText });
		//添加并且显示
		gridView.setAdapter(saImageItems);
		//添加消息处理
		gridView.setOnItemClickListener(new ItemClickListener());

		return view;
	}

	@Override
	public void onClick(View v) {
		// The cast to MainAct requires that this fragment is hosted by MainAct.
		switch (v.getId()) {
			case R.id.title_bar_menu_btn:
				((MainAct) getActivity()).leftSlidingMenu.showMenu();
				break;
			case R.id.btn_home_menu:
				// The popup needs a course to show options for; with none, the user is asked to
				// pick one from the side menu.
				if (curCourse != null) {
					HomePopWindow popWindow = new HomePopWindow(getActivity());
					popWindow.curCourse = curCourse;
					popWindow.showAsDropDown(btn_home_menu);
				} else {
					showLeft();
				}
				break;
			case R.id.now_to_buy://点击购买
				getcategory();
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the response to loadInit. A non-empty paper opens QuestionAct with learnType "5". An
	 * empty paper gives a toast only when showText is false.
	 */
	@Override
	protected void onResponseOk(org.json.JSONObject jsonObject, int actionId)
		throws Exception {
		switch (actionId) {
			case REQUEST_LOAD_INIT:
				testPaper = TestPaper.parse(jsonObject);
				App.getInstance().testPaper = testPaper;
				if (testPaper.getQuestionList().size() > 0) {
					Intent intent = new Intent(context, QuestionAct.class);
					Unit unit = new Unit();
					// Replaces the global unit with a new Unit whose id is -1 before QuestionAct
					// starts, so no earlier unit choice stays in App.
					unit.setUnitid(-1);
					App.getInstance().unit = unit;
					intent.putExtra("learnType", "5");
					startActivity(intent);
				} else {
					if (!showText) {
						showToast("当前章节暂无试题");
					}
				}
				break;
		}
	}

	/**
	 * 加载模拟测试
	 *
	 * @param learnType 学习类型
	 */
	private void loadInit(String learnType) {
		// Sends session id, uid, the current course id, an empty unitid and the given type;
		// curCourse must be non-null. The result arrives in onResponseOk under REQUEST_LOAD_INIT.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		params.put("unitid", "");
		params.put("type", learnType);
		params.put("videosource", "blws");
		post("http://api.app.example/App/loadinit_v2.ashx", params, REQUEST_LOAD_INIT);
	}

	/**
	 * Loads one earlier paper by its id and opens it in QuestionAct. Unlike the loadInit path,
	 * App.unit is left as it is, and the empty-paper toast appears whatever showText holds.
	 */
	private void loadHistoryInit(String paperid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("paperid", paperid);
		params.put("videosource", "blws");
		VolleyHttpUtil.post("http://api.app.example/App/loadinitbylid_v2.ashx",
			params,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String ret) {
					try {
						org.json.JSONObject jsonObject = new org.json.JSONObject(ret);
						int errcode = jsonObject.optInt("errcode");
						// On a session-timeout code, refreshSessionId is called with the current
						// session id; the same response is still parsed below in this pass.
						if (Errcode.OVERTIME_UID == errcode) {//重新登录
							refreshSessionId(App.getAccount(context).getSessionid());
						}
						testPaper = TestPaper.parse(jsonObject);
						App.getInstance().testPaper = testPaper;
						if (testPaper.getQuestionList().size() > 0) {
							Intent intent = new Intent();
							intent.setClass(context, QuestionAct.class);
							intent.putExtra("learnType", "5");
							startActivity(intent);
						} else {
							showToast("当前章节暂无试题");
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
						// JSON failures are shown by posting SHOW_TOAST to handler, which shows
						// msg.obj as the toast text.
						handler.obtainMessage(SHOW_TOAST, "Json格式错误").sendToTarget();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError ve) {
					// Network errors here are only logged; the user sees nothing.
					ve.printStackTrace();
				}
			}
		);
	}

	/**
	 * Asks the server whether a previous paper of this type exists for the current course, with
	 * unitid "-1". A paperid of "0" means none, so a fresh paper is loaded at once. Any other id
	 * opens a dialog where Confirm imports that paper through loadHistoryInit and Cancel loads a
	 * fresh one. A nonzero errcode does nothing.
	 */
	private void getLastPaper(final String learnType) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		params.put("unitid", "-1");
		params.put("type", learnType);
		VolleyHttpUtil.post("http://api.app.example/App/getlastpaper.ashx",
			params,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						org.json.JSONObject jsonObject = new org.json.JSONObject(response);
						int errcode = jsonObject.optInt("errcode");
						if (errcode == 0) {
							final String paperid = jsonObject.optString("paperid");
							if (paperid.equals("0")) {
								loadInit("5");
							} else {
								// When StringUtil.isFastClick reports a rapid repeat, no dialog is
								// shown and nothing is loaded for this response.
								if (!StringUtil.isFastClick()) {
									((BaseAct) getActivity())
										.showAlertDialog(
											getString(R.string.app_alert),
											"是否导入最近一次的学习记录？",
											getString(R.string.app_confirm),
											new BaseDialog.ButtonClickListener() {
												@Override
												public void onButtonClick(int button,
																		  View v) {
													loadHistoryInit(paperid);
												}
											}, getString(R.string.app_cancel),
											new BaseDialog.ButtonClickListener() {
												@Override
												public void onButtonClick(int button,
																		  View v) {
													loadInit("5");
												}
											}
										);
								}
							}
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Any network failure here is shown as the same "no questions" toast used for
					// an empty paper.
					showToast("当前章节暂无试题");
					error.printStackTrace();
				}
			});
	}

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that constructs the
	 * fragment; network callbacks post here to show toasts or continue the purchase flow.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_CATEGORY_SUCCESS://成功
					getCourseCategory(buyId);
					break;
				case SHOW_TOAST:
					showToast(String.valueOf(msg.obj));
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Routes a tile tap to an action. Purchase-only modes show the buy dialog when showText is
	 * true, and every mode needs curCourse, otherwise showLeft prompts for a course.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened
								View view, //The view within the AdapterView that was clicked
								int position, //The position of the view in the adapter
								long rowid //The row id of the item that was clicked
		) {
			// Without showText the grid left out images[0], so position is shifted by one. For
			// example, tapping the first tile (position 0) gives i = 1, the practice drawable.
			int i = position;
			if (!showText) {
				i += 1;
			}
			// Dispatch uses the drawable id, not the position, so the tiles still route correctly
			// after getValue changes the arrays' length and order.
			switch (images[i]) {
				// Free trial is the only mode reachable without buying, which is why it has no
				// showText check.
				case R.drawable.main_menu_freepractice_selector://免费试用
					if (curCourse != null) {
						Intent intent = new Intent(context,
							SelectUnitAct.class);
						intent.putExtra("title", "免费试用");
						intent.putExtra("LearnType", "15");
						LearnTypeName = "免费试用";
						startActivity(intent);
					} else {
						showLeft();
					}
					break;
				// The exam-tips mode is not opened directly; checkcourse first asks the server
				// whether it is available for this course.
				case R.drawable.main_menu_inscribe_selector://考前押题
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							checkcourse();
						} else {
							showLeft();
						}
					}
					break;
				// This mode opens KnowledgePointUnitAct, not SelectUnitAct, with LearnType "17".
				case R.drawable.main_menu_knowledge_selector://考点精讲
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							Intent intent = new Intent(context,
								KnowledgePointUnitAct.class);
							intent.putExtra("title", "考点精讲");
							intent.putExtra("LearnType", "17");
							LearnTypeName = "考点精讲";
							startActivity(intent);
						} else {
							showLeft();
						}
					}
					break;
				case R.drawable.main_menu_mode_selector://章节练习
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							Intent intent = new Intent(context,
								SelectUnitAct.class);
							intent.putExtra("title",
								getString(R.string.practice_mode));
							intent.putExtra("LearnType", "2");
							LearnTypeName = "章节练习";
							startActivity(intent);
						} else {
							showLeft();
						}
					}
					break;
				case R.drawable.main_menu_practice_selector://随手练一练
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							Intent intent = new Intent(context,
								SelectUnitAct.class);
							intent.putExtra("title", "随手练一练");
							intent.putExtra("LearnType", "16");
							LearnTypeName = "随手练一练";
							startActivity(intent);
						} else {
							showLeft();
						}
					}
					break;
				case R.drawable.main_menu_question_selector://错题回顾
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							Intent intent = new Intent(context,
								SelectUnitAct.class);
							intent.putExtra("title", "错题回顾");
							intent.putExtra("LearnType", "7");
							LearnTypeName = "错题回顾";
							startActivity(intent);
						} else {
							showLeft();
						}
					}
					break;
				case R.drawable.main_menu_self_test_selector://章节测试
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							Intent intent = new Intent(context,
								SelectUnitAct.class);
							intent.putExtra("title", "章节测试");
							intent.putExtra("LearnType", "3");
							LearnTypeName = "章节测试";
							startActivity(intent);
						} else {
							showLeft();
						}
					}
					break;
				// The mock test has no unit picker; getLastPaper decides between resuming the last
				// paper and loading a new one.
				case R.drawable.main_menu_simulation_test_selector://模拟测试
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							getLastPaper("5");
							LearnTypeName = "模拟测试";
						} else {
							showLeft();
						}
					}
					break;
				case R.drawable.main_menu_test_selector://历年真题
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							Intent intent = new Intent(context,
								SelectUnitAct.class);
							intent.putExtra("title", "历年真题");
							intent.putExtra("LearnType", "11");
							LearnTypeName = "历年真题";
							startActivity(intent);
						} else {
							showLeft();
						}
					}
					break;
				case R.drawable.main_menu_video_selector://观看视频
					if (showText) {
						ShowBuyDialog();
					} else {
						if (curCourse != null) {
							Intent intent = new Intent(context,
								SelectUnitAct.class);
							intent.putExtra("title", "观看视频");
							intent.putExtra("LearnType", "14");
							LearnTypeName = "观看视频";
							startActivity(intent);
						} else {
							showLeft();
						}
					}
					break;
			}
		}

		/**
		 * Confirm starts the purchase flow through getcategory; Cancel is given a null listener,
		 * so it only closes the dialog.
		 */
		private void ShowBuyDialog() {
			((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert),
				"您尚未购买此课程，马上购买？", getString(R.string.app_confirm),
				new BaseDialog.ButtonClickListener() {
					@Override
					public void onButtonClick(int button, View v) {
						getcategory();
					}
				}, getString(R.string.app_cancel), null);
		}
	}

	/**
	 * Chooses one of four tile layouts from the course's isvideo and isyearsquestion flags, each
	 * "yes" or "no". For example, "no" and "yes" give 9 entries: past papers included, video left
	 * out. Any other pair, such as a null flag, leaves the arrays unchanged. texts and images must
	 * keep the same length and order, since both are read by the same index.
	 */
	public void getValue(Course course) {
		if ("yes".equals(course.getIsvideo())
			&& "yes".equals(course.getIsyearsquestion())) {
			texts = new String[] { "免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试",
				"历年真题", "考前押题", "观看视频", "考点精讲"};
			images = new int[] { R.drawable.main_menu_freepractice_selector,
				R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
				R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
				R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector,
				R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_video_selector,
				R.drawable.main_menu_knowledge_selector };
		} else if ("yes".equals(course.getIsvideo())
			&& "no".equals(course.getIsyearsquestion())) {
			texts = new String[] { "免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试",
				"考前押题", "观看视频", "考点精讲"};
			images = new int[] { R.drawable.main_menu_freepractice_selector,
				R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
				R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
				R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_inscribe_selector,
				R.drawable.main_menu_video_selector, R.drawable.main_menu_knowledge_selector };
		} else if ("no".equals(course.getIsvideo())
			&& "yes".equals(course.getIsyearsquestion())) {
			texts = new String[] { "免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试",
				"历年真题", "考前押题", "考点精讲"};
			images = new int[] { R.drawable.main_menu_freepractice_selector,
				R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
				R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
				R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector,
				R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_knowledge_selector };
		} else if ("no".equals(course.getIsvideo())
			&& "no".equals(course.getIsyearsquestion())) {
			texts = new String[] { "免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试",
				"考前押题", "考点精讲"};
			images = new int[] { R.drawable.main_menu_freepractice_selector,
				R.drawable.main_menu_practice_selector, R.drawable.main_menu_mode_selector,
				R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector,
				R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_inscribe_selector,
				R.drawable.main_menu_knowledge_selector };
		}

	}

	/**
	 * 选择课程
	 */
	private void showLeft() {
		// Shows a message whose button opens the side menu, where a course can be chosen; this
		// needs MainAct as host.
		showToast("请选择要学习的课程", new BaseDialog.ButtonClickListener() {
			@Override
			public void onButtonClick(int button, View v) {
				((MainAct) getActivity()).leftSlidingMenu.showMenu();
			}
		});
	}

	/**
	 * 判断是否可以押题
	 */
	private void checkcourse() {
		// Shows a progress dialog that is dismissed on both success and error. The response is
		// URL-decoded as UTF-8 before JSON parsing. An openyati of "0" or "2" shows a message and
		// "1" opens the unit picker with LearnType "6". Any other value does nothing.
		final ProgressDialog progressDialog = ProgressDialog.show(context, null,
			"正在加载......");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("courseid", String.valueOf(curCourse.getCourseId()));
		VolleyHttpUtil.post("http://localapi.app.example/app/checkcourse.ashx",
			params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// The dialog is dismissed before parsing, so it still closes if decoding
						// or parsing throws.
						progressDialog.dismiss();
						org.json.JSONObject jsonObject = new org.json.JSONObject(
							URLDecoder.decode(response, "utf-8"));
						int errcode = jsonObject.optInt("errcode");
						if (errcode == 0) {
							String checkCourse = jsonObject
								.optString("openyati");
							if (TextUtils.equals(checkCourse, "0")) {
								showToast("未到押题开放时间，详情请咨询您的私人学习顾问",
									new BaseDialog.ButtonClickListener() {
										@Override
										public void onButtonClick(
											int button, View v) {
											dismissDialog();
										}
									});
							} else if (TextUtils.equals(
								checkCourse, "1")) {
								Intent intent = new Intent(
									context,
									SelectUnitAct.class);
								intent.putExtra("title", "考前押题");
								intent.putExtra("LearnType", "6");
								LearnTypeName = "考前押题";
								startActivity(intent);
							} else if (TextUtils.equals(
								checkCourse, "2")) {
								showToast(
									"您选购的班型没有考前押题，详情请咨询您的私人学习顾问",
									new BaseDialog.ButtonClickListener() {
										@Override
										public void onButtonClick(
											int button, View v) {
											dismissDialog();
										}
									});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					error.printStackTrace();
				}
			});

	}
	/**
	 * Category id for getCourseCategory. getcategory writes it either at once or inside a network
	 * callback, and handler reads it later when GET_CATEGORY_SUCCESS is processed.
	 */
	private String buyId;
	/**
	 * 获取课程第一级目录
	 */
	private void getcategory() {
		// When the selected exam already carries an id, that id is used directly and no category
		// request is made.
		if (!TextUtils.isEmpty(LeftSlidingMenuFragment.mExam.getId())) {
			buyId = LeftSlidingMenuFragment.mExam.getId();
			handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
		} else {
			post("http://api.app.example/App/getcategory.ashx", new ArrayList(), 0);
			VolleyHttpUtil.post("http://api.app.example/App/getcategory.ashx", null,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							final org.json.JSONObject jsonObject = new org.json.JSONObject(
								URLDecoder.decode(response, "utf-8"));
							int errcode = jsonObject.optInt("errcode");
							if (errcode == 0) {
								org.json.JSONArray bigclassArray = jsonObject
									.optJSONArray("bigclass");
								if (bigclassArray != null
									&& bigclassArray.length() > 0) {
									// Each bigclass's smallclass list is scanned for a title equal
									// to the selected exam's title. The break leaves only the
									// inner loop, so a match in a later bigclass overwrites an
									// earlier one. If two bigclasses both match, buyId ends as the
									// second one's id.
									for (int i = 0; i < bigclassArray
										.length(); i++) {
										Exam bigClass = new Exam();
										org.json.JSONObject bigclass = bigclassArray
											.optJSONObject(i);
										bigClass.setId(bigclass
											.optString("id"));
										bigClass.setTitle(bigclass
											.optString("title"));

										org.json.JSONArray smallclassArray = bigclass
											.optJSONArray("smallclass");
										if (smallclassArray != null
											&& smallclassArray.length() > 0) {
											
											for (int j = 0; j < smallclassArray.length(); j++) {

												org.json.JSONObject smallclass = smallclassArray
														.optJSONObject(j);
												if (smallclass.optString(
														"title").equals(
														LeftSlidingMenuFragment.mExam
																.getTitle())) {
													buyId = smallclass.optString("id");
													break;
												}
											}
										}
									}
									// Sent after the scan whether or not any title matched; with
									// no match, buyId keeps its earlier value.
									handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
								}else{
									// Shown when errcode is 0 but the category list is missing or
									// empty; a nonzero errcode shows nothing.
									handler.obtainMessage(SHOW_TOAST,
										"获取考试门类为空").sendToTarget();
								}
							}
						} catch (org.json.JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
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

	/**
	 * Fetches the courses in one category. A non-empty courselist passes the whole response
	 * object, serialized to a string under the extra "exam", to ClassesListAct. An empty or
	 * missing list shows a toast, and a nonzero errcode does nothing.
	 */
	private void getCourseCategory(String categoryid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", categoryid);
		VolleyHttpUtil.post("http://api.app.example/App/getcoursebycategory.ashx", params,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						org.json.JSONObject jsonObject = new org.json.JSONObject(
							URLDecoder.decode(response, "utf-8"));
						int errcode = jsonObject.optInt("errcode");
						if (errcode == 0) {
							org.json.JSONArray array = jsonObject
								.optJSONArray("courselist");
							jsonObject.optString("coursetype");
							if (array != null && array.length() > 0) {
								Intent intent = new Intent(
									context,
									ClassesListAct.class);
								intent.putExtra("exam",
									jsonObject.toString());
								startActivity(intent);
							} else {
								showToast("暂无课程");
							}
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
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

	/**
	 * Requests the first page of the account's courses with a page size of 100, and tags the
	 * response with MYCOURSESTYLE.
	 */
	private void getMycourse() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");
		post("http://api2.app.example/Api/mycourse.ashx", params, MYCOURSESTYLE);

	}

}
