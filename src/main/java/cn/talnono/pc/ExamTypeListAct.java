/*
 * Loads the exam categories from the server and lists them so the user can pick one. The chosen
 * item is handed to SelectExamAct, and its result is passed back to whoever started this screen.
 * onCreate reads the "type" extra and builds the list before it posts the request. onResponseOk
 * then refills the shared exams list in place, nested subcategories included, and asks handler to
 * redraw. When type is 1 the bottom title is hidden and the top text changes, and the value is
 * always forwarded to SelectExamAct.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.course.SelectExamAct;
import cn.talnono.domain.Exam;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamTypeListAct extends BaseAct implements View.OnClickListener {

	/**
	 * Message code sent once exams has been refilled from a non-empty response.
	 */
	protected static final int GET_CATEGORY_SUCCESS = 1;
	
	protected static final int REQUEST_SELECT_EXAM = 0;
	protected ListView listExam;
	protected ListExamAdapter listExamAdapter;
	/**
	 * The same list object is the adapter's backing data, so it is cleared and refilled in place
	 * rather than replaced; notifyDataSetChanged then makes the adapter show the new items.
	 */
	protected List<Exam> exams = new ArrayList<Exam>();
	
	/**
	 * Read from the "type" extra and 0 when absent; only 1 changes the titles, but every value is
	 * passed on to SelectExamAct.
	 */
	private int type;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CATEGORY_SUCCESS:
				//刷新listview显示查询到的新数据
				listExam.setVisibility(View.GONE);
				listExamAdapter.notifyDataSetChanged();
				listExam.setVisibility(View.VISIBLE);
				break;
				
			case SHOW_TOAST:
				// msg.obj is shown as text, for example the empty-category notice from
				// onResponseOk.
				showToast(String.valueOf(msg.obj));
				break;
			}
			
			super.handleMessage(msg);
		};
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		type = getIntent().getIntExtra("type",0);
		// initView has to run before getcategory so that listExamAdapter exists before any
		// response can trigger GET_CATEGORY_SUCCESS.
		initView();
		
		getcategory();
	}

	protected void initView() {
		setContentView(R.layout.activity_exam_type_list);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		if(type==1){
			findViewById(R.id.bottom_title).setVisibility(View.GONE);
			((TextView) findViewById(R.id.top_title)).setText("请选择您要购买课程的考试");
		}
		
		listExam = (ListView) findViewById(R.id.list_exam);
		listExamAdapter = new ListExamAdapter(context, R.layout.item_select_units, exams);
		listExam.setAdapter(listExamAdapter);
		listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the Exam from exams, and its smallclass children travel with it
				// inside the extra.
				Exam curExam = (Exam) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, SelectExamAct.class);
				intent.putExtra("exam", curExam);
				intent.putExtra("type", type);
				// The answer arrives in onActivityResult under REQUEST_SELECT_EXAM.
				startActivityForResult(intent , REQUEST_SELECT_EXAM);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result that carries data is relayed: the same Intent is returned to
		// this screen's caller and the screen closes. A cancel or null data leaves the list open.
		if (RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
			case REQUEST_SELECT_EXAM:
				setResult(RESULT_OK , data);
				finish();
				break;

			default:
				break;
			}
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
	
	private void getcategory() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The request is posted with no parameters and action id 0; onResponseOk does not check
		// the id.
		post("http://api.app.example/App/getcategory.ashx",params, 0);
	}
	
	protected void onResponseOk(JSONObject jsonObject , int actionId) {
		super.onResponseOk(jsonObject, actionId);
		
		JSONArray bigclassArray = jsonObject.optJSONArray("bigclass");
		// If "bigclass" is missing or empty, a toast is shown and exams keeps its previous
		// contents, because clear only runs on the non-empty path.
		if(bigclassArray != null && bigclassArray.length() > 0){
			exams.clear();
			// Example: [{"id":"1","title":"A","smallclass":[{"id":"2","title":"B"}]}] gives one
			// Exam A whose smallclass list holds B. A category with no smallclass is still added,
			// only without children.
			for(int i = 0; i < bigclassArray.length(); i++){
				
				Exam bigClass = new Exam();
				JSONObject bigclass = bigclassArray.optJSONObject(i);
				bigClass.setId(bigclass.optString("id"));
				bigClass.setTitle(bigclass.optString("title"));
				
				JSONArray smallclassArray = bigclass.optJSONArray("smallclass");
				if(smallclassArray != null && smallclassArray.length() > 0){
					for(int j = 0; j < smallclassArray.length(); j++){
						JSONObject smallclass = smallclassArray.optJSONObject(j);
						Exam smallClass = new Exam();
						smallClass.setId(smallclass.optString("id"));
						smallClass.setTitle(smallclass.optString("title"));
						
						bigClass.getSmallclass().add(smallClass);
					}
				}
				exams.add(bigClass);
			}
			
			// The list is refreshed once, after all categories are built.
			handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
		}else{
			handler.obtainMessage(SHOW_TOAST, "获取考试门类为空").sendToTarget();
		}
	}
	
	public class ListExamAdapter extends ArrayAdapter<Exam> {

		int resId;

		public ListExamAdapter(Context context, int textViewResourceId, List<Exam> objects) {
			super(context, textViewResourceId, objects);
			resId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Rows are inflated with no parent and then reused through the ViewHolder stored
				// as the view's tag.
				convertView = LayoutInflater.from(getContext()).inflate(resId, null);

				holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
				holder.child_title = (TextView) convertView.findViewById(R.id.child_itemTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The subtitle comes from matching the title against six fixed category names. Any
			// other title gets an empty subtitle, so a recycled row never keeps the previous row's
			// text.
			if("金融类".equals(getItem(position).getTitle())){
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("证券从业、银行从业、期货从业");
			}else if("财会类".equals(getItem(position).getTitle())){
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("经济师、会计从业");
			}else if("法律类".equals(getItem(position).getTitle())){
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("国家司法");
			}else if("工程类".equals(getItem(position).getTitle())){
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("建造师、造价工程师");
			}else if("其它类".equals(getItem(position).getTitle())){
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("人力资源、心理咨询师");
			}else if("医药类".equals(getItem(position).getTitle())){
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("临床医师、护士、护师");
			}else{
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView child_title;
		}

	}
	
}
