/*
 * Builds the left sliding menu of the main screen: a list whose first row shows the current exam
 * category with a switch button, followed by that category's courses with bought ones first, plus
 * entries for the personal center, settings and logout. When attached, it restores the exam,
 * cached course list and current course from a per-user preference file, and fetches courses by
 * category when no cached list exists. Picking a course pushes it into the host MainAct's
 * homeFragment and App.getInstance().curCourse, rebuilds the home button grid through onChange,
 * and saves it under "curCourse". Network results come back on Volley callbacks or the inherited
 * response hooks, and some are routed through a private Handler.
 */
package cn.talnono.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.account.LoginAct;
import cn.talnono.course.SwitchClassAct;
import cn.talnono.domain.Course;
import cn.talnono.domain.Exam;
import cn.talnono.pc.ClassesListAct;
import cn.talnono.pc.ExamTypeListAct;
import cn.talnono.pc.MyCourseFragment1;
import cn.talnono.question.BaseFragment;
import cn.talnono.util.LogUtil;
import cn.talnono.util.SignatureUtil;
import cn.talnono.util.SystemUtil;
import cn.talnono.util.ViewHelper;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work reaches into the host activity, so the fragment must be attached to a MainAct, which
 * is also a BaseAct, whose homeFragment already exists.
 */
public class LeftSlidingMenuFragment extends BaseFragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Request code for SwitchClassAct. onActivityResult compares against the literal 0, which
	 * matches this value and also the ExamTypeListAct launch.
	 */
	public static final int REQUEST_SWITCH_CLASS = 0;
	/**
	 * Action id for the logout post, so the inherited onResponseOk, onResponseFail and
	 * onResponseError can recognise the logout reply.
	 */
	private static final int REQ_LOGOUT = 3;
	/**
	 * Used only as a Handler message code and as a post action id. It shares the value 0 with
	 * REQUEST_SWITCH_CLASS, but the two are never compared with each other.
	 */
	protected  static final int GET_CATEGORY_SUCCESS = 0;
	/**
	 * Message code that ends the app. It is also a case label in onResponseOk, where it acts as an
	 * action id.
	 */
	public static final int QUIT_SUCCESS = 1;
	private ListView listCourse;
	private ListCourseAdapter listCourseAdapter;
	/**
	 * Backing list handed to ListCourseAdapter. It is cleared and refilled in place by
	 * refreshCourseList, so the adapter keeps seeing the same instance.
	 */
	private List<Course> courseList = new ArrayList<Course>();
	/**
	 * Courses of the current exam category, parsed from the cached "courseList" JSON or from the
	 * getcoursebycategory reply. Each entry carries only categoryid, id and title.
	 */
	private List<Course> examCourseList = new ArrayList<Course>();
	List<Course> availableCourses;
	private SharedPreferences preferences;
	/**
	 * Current exam category. It is static, so every instance shares it. The header row and
	 * getcategory read it, and onActivityCreated and onActivityResult replace it.
	 */
	public static Exam mExam;
	private SharedPreferences examePreferences;
	/**
	 * Set to true once the logout request succeeds and LoginAct has been started.
	 */
	public static boolean quitflag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_left_fragment, container, false);

		listCourse = (ListView) view.findViewById(R.id.course_list);
		listCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter holds Course objects, including the type-2 header row added by
				// refreshCourseList.
				Course curCourse = (Course) parent.getItemAtPosition(position);
				// Only course rows (type 0) react to a tap. The header row handles switching
				// through its own image_switch button.
				if(curCourse.getType() == 0){
					if(hasBuy(curCourse)){
						// For a bought course, the account's own Course object with the same id
						// becomes current rather than the list entry, whose video and past-paper
						// flags are never filled.
						for(int i = 0;i <App.getAccount(getActivity()).getAvailableCourses().size();i++){
							if(curCourse.getCourseId() == App.getAccount(getActivity()).getAvailableCourses().get(i).getCourseId()){//已经购买所选的科目
								((MainAct)getActivity()).homeFragment.curCourse = App.getInstance().curCourse = App.getAccount(getActivity()).getAvailableCourses().get(i);
								((MainAct)getActivity()).homeFragment.lblTitle.setText(App.getAccount(getActivity()).getAvailableCourses().get(i).getCourseName());
								// Repaints the rows so getView moves the selected marker to the
								// new curCourse.
								listCourseAdapter.notifyDataSetChanged();
								((MainAct)getActivity()).homeFragment.showText = false;
								((MainAct)getActivity()).showText = false; 
								// onChange reads showText, which is set just above, to decide
								// whether the grid keeps its first button. Calling it earlier
								// would build the grid for the previous course.
								onChange(App.getAccount(getActivity()).getAvailableCourses().get(i));
								((MainAct)getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
								((MainAct) getActivity()).leftSlidingMenu.showContent();
								// Saved as JSON so onActivityCreated can restore the same course
								// the next time the menu is created.
								preferences.edit().putString("curCourse", new Gson().toJson(App.getAccount(getActivity()).getAvailableCourses().get(i), Course.class)).commit();
							}
						}
					}else{//未购买,但是有科目
						((MainAct)getActivity()).homeFragment.curCourse = App.getInstance().curCourse = curCourse;
						((MainAct)getActivity()).homeFragment.lblTitle.setText(curCourse.getCourseName());
						// Unbought branch: the list entry itself becomes current, and showText is
						// set to true so the grid shows every button and the buy banner.
						listCourseAdapter.notifyDataSetChanged();
						((MainAct)getActivity()).homeFragment.showText = true;
						((MainAct)getActivity()).showText = true; 
						onChange(curCourse);
						((MainAct)getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
						((MainAct) getActivity()).leftSlidingMenu.showContent();
						// Saved under the same key as a bought course, so the restore path treats
						// both alike and re-checks ownership with hasBuy.
						preferences.edit().putString("curCourse", new Gson().toJson(curCourse, Course.class)).commit();
					}
				}

			}
		});
		listCourseAdapter = new ListCourseAdapter(getActivity(), 0, courseList);
		listCourse.setAdapter(listCourseAdapter);

		view.findViewById(R.id.lbl_person_center).setOnClickListener(this);
		view.findViewById(R.id.lbl_safe_exit).setOnClickListener(this);
		view.findViewById(R.id.lbl_software_set).setOnClickListener(this);
		view.findViewById(R.id.lbl_find_change).setOnClickListener(this);
		view.findViewById(R.id.lbl_find_change).setVisibility(View.GONE);
		return  view;
	}
	@Override
	public void handleMessage(Message msg) {
		// Override of the inherited message hook. Whatever the code, it ends by closing every
		// activity and exiting the app.
		super.handleMessage(msg);
		switch (msg.what) {
		case QUIT_SUCCESS:
			// QUIT_SUCCESS and 1000 first show msg.obj as a toast. Every other code exits without
			// a message.
			showToast(String.valueOf(msg.obj));
			App.closeAllActivity();
			SystemUtil.appExit();
			break;
		case 1000:
			showToast(String.valueOf(msg.obj));
			App.closeAllActivity();
			SystemUtil.appExit();
			break;
		default:
			App.closeAllActivity();
			SystemUtil.appExit();
			break;
		}
	}
	/**
	 * A separate Handler from the inherited hook above. The Volley callbacks, getcategory and the
	 * logout response hooks post to this one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case GET_CATEGORY_SUCCESS:
				// Relies on buyId being set before GET_CATEGORY_SUCCESS is sent. getcategory
				// always assigns it first, or leaves the previous value when no title matches.
				getCourseCategory(buyId);
				break;
			case QUIT_SUCCESS:
				App.closeAllActivity();
				SystemUtil.appExit();
				break;
			// SHOW_TOAST comes from the base class. msg.obj holds the text.
			case SHOW_TOAST:
				showToast(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
			// Passed on to the base Handler after the switch, for every code.
			super.handleMessage(msg);
		};
	};

	/**
	 * Category id whose courses are offered for purchase. It is written by getcategory and read
	 * when the handler gets GET_CATEGORY_SUCCESS.
	 */
	private String buyId;
	/**
	 * Ownership test that compares course ids against the account's available courses one by one.
	 * It returns false when the account has none, and it runs for every course row getView draws.
	 */
	public boolean hasBuy(Course curCourse){
		for(Course course : App.getAccount(getActivity()).getAvailableCourses()){
			if(curCourse.getCourseId() ==course.getCourseId()){
				return true;
			}
		}
		return false;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each uid gets its own preference file, so the default exam, cached course list and
		// current course are kept apart for each account.
		String preferencesName = "user_" + App.getAccount(getActivity()).getUid();
		examePreferences = getActivity().getSharedPreferences("exameTitle", 0);
		preferences = getActivity().getSharedPreferences(preferencesName, 0);
		// After registration, every commit to this file, including the ones this fragment makes
		// below, reaches onSharedPreferenceChanged. Only the "mycourse" key does anything there.
		preferences.registerOnSharedPreferenceChangeListener(this);
		String default_exam = preferences.getString("default_exam", null);
		LogUtil.i("default_examdefault_exam",default_exam);
		// First entry after login: a built-in default exam is used, and the stored default exam
		// and course list are blanked. courseListStr is then empty, so courses are fetched from
		// the server. The flag is cleared so this happens once.
		if(LogInActivity.FirstFlag){
			default_exam = "{\'id\':\'5\',\'smallclass\':[],\'title\':\'证券从业资格考试\'}";
			preferences.edit().putString("default_exam", "").commit();
			preferences.edit().putString("courseList", "").commit();
			examePreferences.edit().putString("exameTitle","证券从业资格考试").commit();
			LogInActivity.FirstFlag = false;
		}else{
			// No saved exam: the same built-in default is used and the cached list is blanked. The
			// default itself is not written back here; onActivityResult is where a chosen exam
			// gets saved.
			if(TextUtils.isEmpty(default_exam)){
				default_exam = "{\'id\':\'5\',\'smallclass\':[],\'title\':\'证券从业资格考试\'}";
				preferences.edit().putString("courseList", "").commit();
				examePreferences.edit().putString("exameTitle","证券从业资格考试").commit();
			}
		}

		// Both branches above leave default_exam non-empty, so in practice the category path below
		// always runs.
		if(!TextUtils.isEmpty(default_exam)){
			// Gson's fromJson reads leniently, which lets the single-quoted default literal parse.
			mExam = new Gson().fromJson(default_exam, Exam.class);
			String courseListStr = preferences.getString("courseList", null);
			// With a cached list the network is skipped entirely. Each entry is rebuilt with only
			// categoryid, id and title, the same fields the server path fills.
			if(!TextUtils.isEmpty(courseListStr)){
				try {
					JSONArray courselistArray = new JSONArray(courseListStr);
					// Entries are added to examCourseList without clearing it first, so it is
					// expected to be empty when the menu is created.
					if(courselistArray !=null && courselistArray.length() >0){
						for (int i = 0; i < courselistArray.length(); i++) {
							Course Course = new Course();
							JSONObject courseObject = courselistArray.optJSONObject(i);
							Course.setCategoryid(courseObject.optString("categoryid"));
							Course.setCourseId(courseObject.optInt("id"));
							Course.setCourseName(courseObject.optString("title"));
							examCourseList.add(Course);
						}
						preferences.edit().putString("courseList", courselistArray.toString()).commit();
						((BaseAct) getActivity()).dismissDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when parsing threw, so the header row is always present.
				refreshCourseList();
			}else{
				// No cache: getCourseByCategory shows a dialog, fills examCourseList, and calls
				// refreshCourseList from its callback.
				getCourseByCategory(mExam.getId());
			}
		}else{
			refreshCourseList();
		}
		//cur course
		String curCourseStr = preferences.getString("curCourse", null);
		try {
			if(!TextUtils.isEmpty(curCourseStr)){
				Course curCourse = new Gson().fromJson(curCourseStr, Course.class);
				if(MyCourseFragment1.AvailableCouser != null){
					curCourse  = MyCourseFragment1.AvailableCouser;
				}
				((MainAct)getActivity()).homeFragment.curCourse = App.getInstance().curCourse = curCourse;
				// homeFragment's title view may not exist yet, so it is null-checked here. The
				// later assignments assume homeFragment itself does exist.
				if(((MainAct)getActivity()).homeFragment.lblTitle != null && curCourse != null){
					((MainAct)getActivity()).homeFragment.lblTitle.setText(curCourse.getCourseName());
				}
				// Ownership decides showText. An unbought course gets the full grid, including its
				// first button, and the buy banner.
				if(hasBuy(curCourse)){
					((MainAct)getActivity()).homeFragment.showText = false;
					((MainAct)getActivity()).showText = false; 
				}else{
					((MainAct)getActivity()).homeFragment.showText = true;
					((MainAct)getActivity()).showText = true; 
				}
				onChange(curCourse);
				((MainAct)getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
				// The choice is written back only when the override replaced the stored value.
				// Otherwise the saved JSON already matches.
				if(MyCourseFragment1.AvailableCouser != null){
					listCourseAdapter.notifyDataSetChanged();
					preferences.edit().putString("curCourse", new Gson().toJson(curCourse, Course.class)).commit();
				}
			}else if(MyCourseFragment1.AvailableCouser != null){
				// No saved course but an override exists: it is treated as bought (showText false)
				// without calling hasBuy.
				Course curCourse  = MyCourseFragment1.AvailableCouser;
				((MainAct)getActivity()).homeFragment.curCourse = App.getInstance().curCourse = curCourse;
				((MainAct)getActivity()).homeFragment.lblTitle.setText(curCourse.getCourseName());
				((MainAct)getActivity()).homeFragment.showText = false;
				((MainAct)getActivity()).showText = false; 
				onChange(curCourse);
				((MainAct)getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
				listCourseAdapter.notifyDataSetChanged();
				preferences.edit().putString("curCourse", new Gson().toJson(curCourse, Course.class)).commit();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled or otherwise returned activity leaves the exam
		// unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if(requestCode == 0){
				// The chosen Exam comes back as the serializable extra "exam". An exam without a
				// title is ignored.
				mExam = (Exam) data.getSerializableExtra("exam");
				if(mExam !=null && !TextUtils.isEmpty(mExam.getTitle())){
					// The new exam is saved before fetching, and the fetch then replaces the
					// cached course list and the current course.
					preferences.edit().putString("default_exam", new Gson().toJson(mExam)).commit();
					getCourseByCategory(mExam.getId());
				}
			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// image_switch lives in the header row. getView attaches this fragment as its click
		// listener.
		case R.id.image_switch:
			startActivityForResult(new Intent(getActivity(),SwitchClassAct.class), REQUEST_SWITCH_CLASS);
			((MainAct)getActivity()).homeFragment.notClass.setVisibility(View.GONE);
			break;
		// Closes the menu, asks MainAct to show view index 3, and sets MainAct.mainflag.
		case R.id.lbl_person_center:
			((MainAct) getActivity()).leftSlidingMenu.showContent();
			((MainAct) getActivity()).getContextView(3);
			MainAct.mainflag = true;
			break;
		case R.id.lbl_find_change:
			// This label is hidden in onCreateView, so this case runs only if the view is made
			// visible elsewhere.
			getActivity().startActivityForResult(new Intent(context,ExamTypeListAct.class).putExtra("type", 0), 0);
			break;
		case R.id.lbl_software_set:
			((MainAct) getActivity()).leftSlidingMenu.showContent();
			((MainAct) getActivity()).getContextView(4);
			MainAct.mainflag = true;
			break;
		case R.id.lbl_safe_exit:
			((BaseAct) getActivity()).showAlertDialog(getString(R.string.app_alert), "确认退出？", getString(R.string.app_confirm), new BaseDialog.ButtonClickListener() {
				@Override
				public void onButtonClick(int button, View v) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					// Login flags are cleared in the default preferences before the request, so
					// the stored login state is off even if the logout call fails.
					preferences.edit().putBoolean("login_state", false).commit();
					preferences.edit().putBoolean("weixinlogin", false).commit();

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("sessionid", App.getAccount(context).getSessionid());
					// The shared signature parameters from SignatureUtil are sent along with the
					// session id.
					params.putAll(SignatureUtil.getComMaps());
					// The outcome arrives through onResponseOk, onResponseFail or onResponseError
					// tagged with REQ_LOGOUT.
					post("http://api.edu-app.example/App/loginout.ashx", params, REQ_LOGOUT);
				}
			}, getString(R.string.app_cancel), null);
		default:
			break;
		}
	}
	@Override
	protected void onResponseError(int actionId) {
		super.onResponseError(actionId);
		// A logout request that errors still ends the app, through the handler's QUIT_SUCCESS
		// case.
		if(actionId == REQ_LOGOUT){
			handler.obtainMessage(QUIT_SUCCESS).sendToTarget();
		}
	}
	@Override
	protected void onResponseFail(int actionId) {
		super.onResponseFail(actionId);
		// A logout reply that fails also exits, so the user is never left signed in locally after
		// confirming.
		if(actionId == REQ_LOGOUT){
			handler.obtainMessage(QUIT_SUCCESS).sendToTarget();
		}
	}
	/**
	 * Row type selects the layout: 0 is a course, 1 is a bare layout, and anything else is the
	 * exam header with the switch button. Every call inflates a fresh view without reusing
	 * convertView.
	 */
	public class ListCourseAdapter extends ArrayAdapter<Course>{

		public ListCourseAdapter(Context context, int textViewResourceId,
				List<Course> Objects) {
			super(context, textViewResourceId, Objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			Course course = getItem(position);

			int type = course.getType();
			if(type == 0){//科目

				view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_menu, null);
				TextView title = (TextView) view.findViewById(R.id.itemMenuTitle);
				ImageView img = (ImageView) view.findViewById(R.id.itemImage);
				// The selected image marks the course whose id equals homeFragment.curCourse. Text
				// colour marks ownership on its own. A bought course that is not current gets the
				// selected colour with the default image.
				if(((MainAct)getActivity()).homeFragment.curCourse != null && course.getCourseId()==((MainAct)getActivity()).homeFragment.curCourse.getCourseId()){
					if(hasBuy(course)){
						title.setTextColor(getResources().getColor(R.color.menu_item_text_color_selected));
						img.setImageResource(R.drawable.item_left_selected);
					}else{
						title.setTextColor(getResources().getColor(R.color.menu_item_text_color_default));
						img.setImageResource(R.drawable.item_left_selected);
					}
				}else{
					if(hasBuy(course)){
						title.setTextColor(getResources().getColor(R.color.menu_item_text_color_selected));
						img.setImageResource(R.drawable.item_left_default);
					}else{
						title.setTextColor(getResources().getColor(R.color.menu_item_text_color_default));
						img.setImageResource(R.drawable.item_left_default);
					}
				}
				title.setText(course.getCourseName());


			}else if(type == 1){
				// Type-1 rows are inflated with no data bound to them.
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_menu_1, null);
			}else {//考试门类+切换
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_menu_2, null);

				TextView lblParent = (TextView) view.findViewById(R.id.lbl_parent);
				ImageView imageSwitch = (ImageView) view.findViewById(R.id.image_switch);
				// With no exam loaded yet, the header falls back to the same default title used in
				// onActivityCreated.
				if(mExam ==null){
					lblParent.setText("证券从业资格考试");
				}else{
					lblParent.setText(mExam.getTitle());
				}

				imageSwitch.setOnClickListener(LeftSlidingMenuFragment.this);
			}
			return view;
		}

	}
	/**
	 * Rebuilds the list as the header row, then the category's bought courses, then the rest. For
	 * example, [A unbought, B bought, C unbought] becomes [header, B, A, C]. The same objects go
	 * into both loops, so contains finds the bought ones already added.
	 */
	public void refreshCourseList(){
		courseList.clear();
		Course Course;
		Course = new Course();
		availableCourses = App.getAccount(getActivity()).getAvailableCourses();
		// An account with no courses gets a notice in the home title. The title view is
		// null-checked because the home view may not exist yet.
		if(availableCourses.isEmpty()){
			HomeFragment homeFragment = ((MainAct)getActivity()).homeFragment;
			if(homeFragment.lblTitle != null){
				homeFragment.lblTitle.setText("您还没有购买课程");
			}
		}

		//当前科目的分类
		Course = new Course();
		// Type 2 makes getView draw this row as the exam header.
		Course.setType(2);
		courseList.add(Course);

		for(Course c : examCourseList){
			if(hasBuy(c)){
				courseList.add(c);
			}
		}
		for(Course c : examCourseList){
			if(!courseList.contains(c)){
				courseList.add(c);
			}
		}


		// courseList is the adapter's own backing list, so a notify is enough to redraw.
		listCourseAdapter.notifyDataSetChanged();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		LogUtil.i(getClass().getSimpleName(), "onSharedPreferenceChanged, key is " + key);
		// Only the "mycourse" key triggers a reload. Writes such as curCourse or courseList are
		// only logged.
		if("mycourse".equals(key)){
			//更新课程
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid", App.getAccount(context).getSessionid());
			params.put("uid", App.getAccount(context).getUid());
			// Requests the first page with a page size of 100.
			params.put("pagesize", "100");
			params.put("pagecurrent", "1");

			VolleyHttpUtil.post("http://api2.edu-app.example/Api/mycourse.ashx", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						// Replies from these endpoints are URL-decoded as UTF-8 before JSON
						// parsing, here and in every callback below.
						JSONObject jsonObject = new JSONObject(URLDecoder.decode(response, "utf-8"));

						int errcode = jsonObject.optInt("errcode");
						if(errcode == 0){
							// ViewHelper.getMyCourse handles the reply, and the list is then
							// rebuilt so the bought-first order follows whatever the account now
							// reports as available.
							ViewHelper.getMyCourse(getActivity(), jsonObject);
							refreshCourseList();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors are only logged, and the menu keeps its old contents.
					error.printStackTrace();

				}
			});
		}

	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId)
			throws Exception {
		super.onResponseOk(jsonObject, actionId);
		switch (actionId) {
		case QUIT_SUCCESS:
			handler.obtainMessage(QUIT_SUCCESS).sendToTarget();
			break;
		case REQ_LOGOUT:
			startActivity(new Intent(context, LoginAct.class));
			quitflag=true;
			break;
		}
	}
	/**
	 * Chooses homeFragment's parallel texts and images arrays from the isvideo and isyearsquestion
	 * flags. Four "yes"/"no" combinations and the both-null case have their own arrays. Any other
	 * mix matches no branch and leaves the previous arrays in place. For example, yes and yes
	 * gives 10 buttons, and no and no gives 8.
	 */
	private void onChange(Course curCourse){
		//切换科目时，改变button上的图片和文字
		try{
			//区分隐藏的按钮
			if("yes".equals(curCourse.getIsvideo()) && "yes".equals(curCourse.getIsyearsquestion())){//有历年真题，有视频课程
				((MainAct)getActivity()).homeFragment.texts = new String[]{"免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "历年真题", "考前押题", "观看视频", "考点精讲"};
				((MainAct)getActivity()).homeFragment.images =  new int[]{R.drawable.main_menu_freepractice_selector, R.drawable.main_menu_practice_selector,  R.drawable.main_menu_mode_selector,  R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector, R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector, R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_video_selector, R.drawable.main_menu_knowledge_selector};			
			}else if("yes".equals(curCourse.getIsvideo()) && "no".equals(curCourse.getIsyearsquestion())){//无历年真题，有视频课程
				((MainAct)getActivity()).homeFragment.texts = new String[]{"免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题", "观看视频", "考点精讲"};
				((MainAct)getActivity()).homeFragment.images =  new int[]{R.drawable.main_menu_freepractice_selector, R.drawable.main_menu_practice_selector,  R.drawable.main_menu_mode_selector,  R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector, R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_video_selector, R.drawable.main_menu_knowledge_selector};
			}else if("no".equals(curCourse.getIsvideo()) && "yes".equals(curCourse.getIsyearsquestion())){//有历年真题，无视频课程
				((MainAct)getActivity()).homeFragment.texts = new String[]{"免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "历年真题", "考前押题", "考点精讲"};
				((MainAct)getActivity()).homeFragment.images =  new int[]{R.drawable.main_menu_freepractice_selector, R.drawable.main_menu_practice_selector,  R.drawable.main_menu_mode_selector,  R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector, R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_test_selector, R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_knowledge_selector};
			}else if("no".equals(curCourse.getIsvideo()) && "no".equals(curCourse.getIsyearsquestion())){//无历年真题，无视频课程
				((MainAct)getActivity()).homeFragment.texts = new String[]{"免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题", "考点精讲"};
				((MainAct)getActivity()).homeFragment.images =  new int[]{R.drawable.main_menu_freepractice_selector, R.drawable.main_menu_practice_selector,  R.drawable.main_menu_mode_selector,  R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector, R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_knowledge_selector};
			}else if(curCourse.getIsvideo()==null && curCourse.getIsyearsquestion()==null){//无历年真题，无视频课程
				((MainAct)getActivity()).homeFragment.texts = new String[]{"免费试用", "随手练一练", "章节练习", "章节测试", "错题回顾", "模拟测试", "考前押题", "考点精讲"};
				((MainAct)getActivity()).homeFragment.images =  new int[]{R.drawable.main_menu_freepractice_selector, R.drawable.main_menu_practice_selector,  R.drawable.main_menu_mode_selector,  R.drawable.main_menu_self_test_selector, R.drawable.main_menu_question_selector, R.drawable.main_menu_simulation_test_selector, R.drawable.main_menu_inscribe_selector, R.drawable.main_menu_knowledge_selector};
			}
		}catch(Exception e){
			// Any exception while choosing the arrays is logged, and the grid is still built from
			// whatever arrays homeFragment holds.
			e.printStackTrace();
		}
		// Each grid cell is a map whose keys "itemImage" and "itemText" match the from-array of
		// the SimpleAdapter built below.
		final ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// showText true means the course is not bought, so every entry is kept, including index 0,
		// "免费试用".
		if(((MainAct)getActivity()).homeFragment.showText){//如果未购买该科目，显示全部按钮，包括“免费试用”
			for(int i=0;i<((MainAct)getActivity()).homeFragment.texts.length;i++)
			{
				HashMap<String, Object> map =new HashMap<String, Object>();
				map.put("itemImage", ((MainAct)getActivity()).homeFragment.images[i]);
				map.put("itemText", ((MainAct)getActivity()).homeFragment.texts[i]);
				lstImageItem.add(map);
			}
		}else{
			// Starting at 1 drops the first entry. For example, the 10-button yes and yes set
			// shows 9 buttons, beginning with "随手练一练".
			for(int i=1;i<((MainAct)getActivity()).homeFragment.texts.length;i++)//如果购买了该科目，不显示“免费试用”
			{
				HashMap<String, Object> map =new HashMap<String, Object>();
				map.put("itemImage", ((MainAct)getActivity()).homeFragment.images[i]);
				map.put("itemText", ((MainAct)getActivity()).homeFragment.texts[i]);
				lstImageItem.add(map);
			}
		}

		((MainAct)getActivity()).homeFragment.saImageItems = new SimpleAdapter(context, lstImageItem, R.layout.item_homebtn, new String[]{"itemImage","itemText"},new int[]{R.id.itemImage,R.id.itemText});
		((MainAct)getActivity()).homeFragment.gridView.setAdapter(((MainAct)getActivity()).homeFragment. saImageItems);
		// For an unbought course, the notClass banner is shown and its buy button starts
		// getcategory. For a bought course, the banner is hidden.
		if(((MainAct)getActivity()).homeFragment.showText){
			((MainAct)getActivity()).homeFragment.notClass.setVisibility(View.VISIBLE);
			((MainAct)getActivity()).homeFragment.goBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A new listener is attached on every onChange, replacing the previous one.
					getcategory();
				}
			});
		}else{
			((MainAct)getActivity()).homeFragment.notClass.setVisibility(View.GONE);
		}
	}


	/**
	 * Finds the category id to buy from and hands it to getCourseCategory through the handler. A
	 * non-empty exam id is used directly. Otherwise the whole category tree is fetched and
	 * searched for a small class whose title equals mExam's title.
	 */
	private void getcategory(){

		if(!TextUtils.isEmpty(mExam.getId())){
			buyId = mExam.getId();
			handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
		}else{
			// The inherited post is tagged GET_CATEGORY_SUCCESS, which onResponseOk's switch has
			// no case for. The Volley request below does the parsing and sends the handler
			// message.
			post("http://api.edu-app.example/App/getcategory.ashx", new ArrayList(), GET_CATEGORY_SUCCESS);
			VolleyHttpUtil.post("http://api.edu-app.example/App/getcategory.ashx", (HashMap<String, String>) null, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(URLDecoder.decode(response, "utf-8"));
						int errcode = jsonObject.optInt("errcode");
						if (errcode == 0) {
							JSONArray bigclassArray = jsonObject.optJSONArray("bigclass");
							if (bigclassArray != null && bigclassArray.length() > 0) {
								for (int i = 0; i < bigclassArray.length(); i++) {
									Exam bigClass = new Exam();
									JSONObject bigclass = bigclassArray.optJSONObject(i);
									bigClass.setId(bigclass.optString("id"));
									bigClass.setTitle(bigclass.optString("title"));

									JSONArray smallclassArray = bigclass.optJSONArray("smallclass");
									if (smallclassArray != null && smallclassArray.length() > 0) {
										for (int j = 0; j < smallclassArray.length(); j++) {
											JSONObject smallclass = smallclassArray.optJSONObject(j);
											// break leaves only the inner loop, so the outer loop
											// keeps scanning, and a match in a later big class
											// overwrites buyId.
											if(smallclass.optString("title").equals(mExam.getTitle())){//拿到当前选中的科目的ID
												buyId = smallclass.optString("id");
												break;
											}
										}

									}

								}
								// Sent whenever the big-class array is non-empty, even if no title
								// matched. In that case buyId keeps its earlier value.
								handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
							} else {
								// An empty category tree shows a toast through the private
								// handler's SHOW_TOAST case.
								handler.obtainMessage(SHOW_TOAST,"获取考试门类为空").sendToTarget();
							}
						}
					} catch (JSONException e) {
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
	 * Loads a category's courses behind a blocking dialog, replaces examCourseList, and picks the
	 * current course. The first course in category order that the account owns becomes current. If
	 * none is owned, the current course is cleared and the menu is opened. The dialog is dismissed
	 * on both success and error.
	 */
	private void getCourseByCategory(String categoryid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", categoryid);
		((BaseAct)getActivity()).showDialog(false);
		VolleyHttpUtil.post("http://api.edu-app.example/App/getcoursebycategory.ashx", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String ret) {
				// Cleared before parsing, so a malformed reply leaves the category with no
				// courses.
				examCourseList.clear();
				try {
					String response = URLDecoder.decode(ret, "utf-8");
					LogUtil.i(getClass().getSimpleName(), "URLDecoder:" + response);
					JSONObject jsonObject = new JSONObject(response);
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");
					if(errcode == 0){
						JSONArray courselistArray = jsonObject.optJSONArray("courselist");
						if (courselistArray != null) {
							for (int i = 0; i < courselistArray.length(); i++) {
								Course Course = new Course();
								JSONObject courseObject = courselistArray.optJSONObject(i);
								Course.setCategoryid(courseObject.optString("categoryid"));
								Course.setCourseId(courseObject.optInt("id"));
								Course.setCourseName(courseObject.optString("title"));
								examCourseList.add(Course);
							}

							// hasBuyIndex is a position in examCourseList, and index is the
							// position of the same course id in the account's list.
							int hasBuyIndex= -1,index= -1;
							for(int i = 0;i <examCourseList.size();i++){
								if(hasBuy(examCourseList.get(i))){
									hasBuyIndex = i;
									break;
								}
							}
							// Example: the category lists [X, Y, Z] and the account owns [Z, Y].
							// hasBuyIndex is 1 for Y, index is 1 in the account list, and the
							// account's Y becomes current.
							if(hasBuyIndex != -1){//购买科目
								for(int i = 0;i <App.getAccount(getActivity()).getAvailableCourses().size();i++){
									if(examCourseList.get(hasBuyIndex).getCourseId() == App.getAccount(getActivity()).getAvailableCourses().get(i).getCourseId()){
										index = i;
										break;
									}
								}
								((MainAct)getActivity()).homeFragment.lblTitle.setText(App.getAccount(getActivity()).getAvailableCourses().get(index).getCourseName());
								((MainAct)getActivity()).homeFragment.curCourse = App.getInstance().curCourse = App.getAccount(getActivity()).getAvailableCourses().get(index);
								((MainAct)getActivity()).homeFragment.showText = false;
								((MainAct)getActivity()).showText = false; 
								listCourseAdapter.notifyDataSetChanged();
								onChange(App.getAccount(getActivity()).getAvailableCourses().get(index));
								((MainAct)getActivity()).homeFragment.saImageItems.notifyDataSetChanged();
								preferences.edit().putString("curCourse", new Gson().toJson(App.getAccount(getActivity()).getAvailableCourses().get(index), Course.class)).commit();
								// The course list is cached only after a successful parse, so
								// onActivityCreated can skip the network next time.
								preferences.edit().putString("courseList", courselistArray.toString()).commit();
							}else{
								((MainAct)getActivity()).homeFragment.showText = false;
								((MainAct)getActivity()).showText = false;
								((MainAct)getActivity()).homeFragment.lblTitle.setText("您尚未选择课程，请选择课程！");
								((MainAct)getActivity()).homeFragment.curCourse = null;
								// Storing null clears the saved course, so the next restore skips
								// the current-course block.
								preferences.edit().putString("curCourse", null).commit();
								preferences.edit().putString("courseList", courselistArray.toString()).commit();
								((MainAct)getActivity()).leftSlidingMenu.showMenu();
							}
						}else{
							((BaseAct) getActivity()).handler.obtainMessage(BaseAct.SHOW_TOAST, errmsg).sendToTarget();
						}
					}else if(errcode == Errcode.OVERTIME_UID){
						// An expired session is refreshed through the inherited refreshSessionId.
						// No retry of this request is made here.
						refreshSessionId(App.getAccount(context).getSessionid());
					}else{
						((BaseAct) getActivity()).handler.obtainMessage(BaseAct.SHOW_TOAST,"获取课程为空").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					((BaseAct) getActivity()).handler.obtainMessage(BaseAct.SHOW_TOAST,e.getMessage()).sendToTarget();
				}

				((BaseAct)getActivity()).dismissDialog();
				// Runs after every reply the success listener receives, parsed or not. The error
				// listener below does not rebuild the list.
				refreshCourseList();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				((BaseAct) getActivity()).handler.obtainMessage(BaseAct.SHOW_TOAST,e.getMessage()).sendToTarget();
				((BaseAct)getActivity()).dismissDialog();
			}
		});
	}
	/**
	 * Queries the same endpoint as getCourseByCategory but leaves the menu untouched. When the
	 * category has courses, it opens ClassesListAct and passes the whole reply JSON as the string
	 * extra "exam". When it has none, it shows a toast.
	 */
	private void getCourseCategory(String categoryid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", categoryid);
		VolleyHttpUtil.post("http://api.edu-app.example/App/getcoursebycategory.ashx", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(URLDecoder.decode(response, "utf-8"));
					int errcode = jsonObject.optInt("errcode");
					if(errcode == 0){
						JSONArray courselistArray = jsonObject.optJSONArray("courselist");
						if (courselistArray != null && courselistArray.length() >0) {

							Intent intent = new Intent(context,ClassesListAct.class);
							intent.putExtra("exam", jsonObject.toString());
							startActivity(intent);
						}else{
							showToast("暂无课程");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are only logged, and the buy button simply does nothing visible.
				error.printStackTrace();
			}
		});
	}

}
