/*
 * Runs the title bar of the question screen: a running clock, a collect check box, answer-sheet
 * and practice-menu buttons, and a back button. A Handler drives the clock: countRunnable adds one
 * to second, sends SHOW_TIME so the label shows mm:ss, and re-posts itself every 980 ms. Tapping
 * the time area or receiving the COUNT_PASUE broadcast pauses the clock and shows a PauseDialog.
 * Dismissing the dialog restarts the clock, and each pause or resume broadcasts COUNT_CHANGED with
 * the new state. Toggling collect posts the state to the server, and on success the state is
 * written into the question kept in the test paper.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.Question;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.main.BaseAct;
import cn.talnono.view.QuestionPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TitleFragment extends BaseFragment implements View.OnClickListener {
	private ImageView btn_question_menu;
	private LinearLayout lyt_time;
	private TextView  lblTime;
	private CheckBox checkCollect;
	public CheckBox checkPause;
	private Question question;
	/**
	 * Requested collect state, kept so onResponseOk knows which state was sent.
	 */
	private boolean mState;// 保存收藏状态
	/**
	 * Elapsed seconds shown in the label; onCreate starts it from the test paper's saved waste
	 * time.
	 */
	private long second = 0;// 记时
	/**
	 * Guard set while the check box is changed from code, so its listener posts no collect
	 * request.
	 */
	private boolean isSetting = false;
	/**
	 * True while the clock is running and false while paused.
	 */
	public boolean chechedFlag=true;
	/**
	 * Last time text shown when the answer sheet was opened, readable from other classes.
	 */
	public static String lbltime="";
	private static final int SHOW_TIME = 0;
	private static final int COLLECT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_title, null);
		getActivity().registerReceiver(receivers,new IntentFilter("cn.talnono.question.COUNT_PASUE"));
		initView(view);
		return view;
	}
	/**
	 * 接受暂停按钮的广播接收器
	 */
	private BroadcastReceiver receivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(chechedFlag){
				chechedFlag=false;
				CheckedFlag();
			}
		}
	};
	/**
	 * 刷新时间，只控制时间走动，不记录次数
	 */
	private Runnable countRunnable = new Runnable() {
		@Override
		public void run() {
			// 自增时间
			second++;
			// 刷新时间
			handler.sendEmptyMessage(SHOW_TIME);
			// 延时下一次执行
			handler.postDelayed(this, 980);
		}
	};
	/**
	 * When it receives screen-on, it schedules a tick after 980 ms. When it receives screen-off,
	 * it removes pending ticks and holds the count still.
	 */
	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_SCREEN_ON.equals(action)){//开屏
				handler.postDelayed(countRunnable, 980);	
			}else if(Intent.ACTION_SCREEN_OFF.equals(action)){//锁屏
				handler.removeCallbacks(countRunnable);
			}
		}
	};
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TIME: {
				lblTime.setText(formantTime(second));
				break;
			}
			case COLLECT:
				// msg.obj is the boxed Boolean mState passed to obtainMessage.
				boolean state = (Boolean) msg.obj;
				question.setCollectState(state ? "1" : "0");
				// 存到试卷中，防止还原丢失
				TestPaper paper = App.getInstance().testPaper;
				// Saved into the test paper slot at the activity's current index, so the collect
				// state is kept when the question is restored.
				paper.getQuestionList().set(((QuestionAct)getActivity()).curIndex, question);
				break;
			default:
				break;
			}
		}

		// 格式化时间，用于显示
		private String formantTime(long second) {
			// For 125 seconds this gives "2" and "5", padded to "02:05". Minutes are not capped,
			// so 6000 seconds gives "100:00".
			String mm = "" + second / 60;
			if (mm.length() < 2) {
				mm = "0" + mm;
			}
			String ss = "" + second % 60;
			if (ss.length() < 2) {
				ss = "0" + ss;
			}
			return mm + ":" + ss;
		}
	};

	/**
	 * Only the question is stored in the arguments; unit and course are not used.
	 */
	public static Fragment newInstance(Unit unit, Course course, Question quest) {
		Fragment fragment = new TitleFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", quest);
		fragment.setArguments(bundle);
		return fragment;
	}
    
	/**
	 * Syncs the check box with a new question. isSetting stays true during setChecked, so the
	 * listener sends no request.
	 */
	public void setQuestion(Question question2) {
		this.question = question2;
		this.isSetting = true;
		this.checkCollect.setChecked("1".equals(question.getCollectState()));
		this.isSetting = false;
	}
	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		question = (Question) getArguments().getSerializable("question");
		// 返回按钮
		view.findViewById(R.id.title_bar_back).setOnClickListener(this);
		// 收藏
		checkCollect = (CheckBox) view.findViewById(R.id.title_collect_btn);
		checkCollect.setChecked("1".equals(question.getCollectState()));
		checkCollect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Changes made from code skip this block. Setting isSetting first also
						// keeps the revert below from re-entering it.
						if (!isSetting) {
							isSetting = true;
							if(((QuestionAct)getActivity()).isPause){
								//暂停状态下不能收藏
								buttonView.setChecked(!isChecked);
							}else{
								collect(checkCollect.isChecked());
							}
							isSetting = false;
						}
					}
				});
		// 查看答题卡
		view.findViewById(R.id.title_select_question_btn).setOnClickListener(this);
		btn_question_menu=(ImageView)view.findViewById(R.id.btn_question_menu);
		btn_question_menu.setOnClickListener(this);
		
		lyt_time = (LinearLayout) view.findViewById(R.id.lyt_time);
		lblTime = (TextView) view.findViewById(R.id.lbl_time);
		//练习模式
		if(((QuestionAct) getActivity()).isPracticeMode()){
			btn_question_menu.setVisibility(View.VISIBLE);
		}
		//暂停
		lyt_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between running and paused.
				chechedFlag=!chechedFlag;
				CheckedFlag();
			}
		});
	}
	/**
	 * 暂停开始标志
	 */
	public void CheckedFlag(){
		if (chechedFlag) {
			handler.postDelayed(countRunnable, 980);
			
		} else {
			handler.removeCallbacks(countRunnable);
			PauseDialog pasueDialog=new PauseDialog(getActivity());
			pasueDialog.show();
			pasueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					chechedFlag=true;
					CheckedFlag();
					getActivity().sendBroadcast(new Intent("cn.talnono.question.COUNT_RESUME"));
				}
			});
		}
        // Sent on both paths. On dismissal, the recursive call sends COUNT_CHANGED with true
        // before COUNT_RESUME goes out.
        getActivity().sendBroadcast(new Intent("cn.talnono.question.COUNT_CHANGED").putExtra("countable", chechedFlag));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_question_menu://练习时菜单
			((QuestionAct)getActivity()).flag=false;
			Boolean iscansel=((QuestionAct)getActivity()).isWrongAndNotRemove();
			QuestionPopWindow popwindows = new QuestionPopWindow(getActivity(),iscansel,((QuestionAct)getActivity()).getCurrentIndex());
			popwindows.fromType=1;
		    popwindows.showAsDropDown(btn_question_menu);
		    break;
		case R.id.title_bar_back:
			getActivity().onBackPressed();
			break;
		case R.id.title_select_question_btn:
			//限制按钮点击和暂停时
			((QuestionAct)getActivity()).flag=false;
			// Opening the answer sheet is blocked while the activity is paused.
			if(!((QuestionAct)getActivity()).isPause){
				// The time text goes into this fragment's own arguments, which are handed to
				// SelectFragment, and into the static lbltime.
				getArguments().putSerializable("time",lblTime.getText().toString());
				lbltime=lblTime.getText().toString();
				// Added over the whole content area with a back-stack entry, so Back returns to
				// the questions.
				getActivity().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content,SelectFragment.newInstance(getArguments()))
				.addToBackStack(null).commit();
			 }
			break;
		}
	}
    /**
     * 收藏
     * @param state
     */
	private void collect(boolean state) {
		// Stored before posting, so the response handler uses the state that was sent.
		mState = state;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionid", App
				.getAccount(getActivity()).getSessionid()));
		params.add(new BasicNameValuePair("uid", App.getAccount(getActivity())
				.getUid()));
		//模拟试卷 courseid传-1，章节练习uinitid传-3，courseid正常传
		if(App.getInstance().unit==null){
			params.add(new BasicNameValuePair("unitid", "-3"));
		}else{
			params.add(new BasicNameValuePair("unitid", ""+App.getInstance().unit.getUnitid()));
		}
		params.add(new BasicNameValuePair("courseid", ""+App.getInstance().curCourse.getCourseId()));
		params.add(new BasicNameValuePair("qid", question.getqId()));
		params.add(new BasicNameValuePair("state", state ? "1" : "0"));
        // Posted with action id 0; the reply arrives in onResponseOk.
        post("https://api.quizapp.example/App/collect.ashx", params, 0);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId)
			throws Exception {
		super.onResponseOk(jsonObject, actionId);
		// The collect state is written into the question on the handler. Only a successful
		// collect, not an uncollect, sends message 1000 with a success text to the activity's
		// handler.
		handler.obtainMessage(COLLECT, mState).sendToTarget();
		// 收藏试题成功
		if (mState) {
			((BaseAct) getActivity()).handler.obtainMessage(
					1000, "收藏试题成功").sendToTarget();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 计时
		second = App.getInstance().testPaper.getWastetime();
		handler.postDelayed(countRunnable, 980);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the tick chain and unregisters the pause receiver that onCreateView registered.
		handler.removeCallbacks(countRunnable);
		getActivity().unregisterReceiver(receivers);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
