/*
 * Shows a list of examination points that arrives as JSON in the launching intent. Each row shows
 * the point's description, how many times it was studied, its sign label, and a tick or cross for
 * mastery. Tapping a row opens KnowledgePointContentAct for a result, and the returned sign is
 * written back into the matching row. Tapping the tick or cross posts a mastery change; on success
 * the item's master value flips, the activity result carries the running count and nodeid, and the
 * adapter redraws. The adapter wraps the same list object that getData fills, so getData must run
 * before initView.
 */
package cn.talnono.question;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.domain.ExaminationPoint;
import cn.talnono.domain.Knowledge;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleHomeFragment;
import cn.talnono.util.VolleyHttpUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeExaminationPointAct extends BaseAct {
	private List<ExaminationPoint> ExaminationPoinlist = new ArrayList<ExaminationPoint>();
	private Course curCourse;
	private TextView knowledgepoint, select_unit_no_data;
	private String title, point,nodeid;
	private String Knowledgelist;
	private Knowledge knowledge;
	private ListView listUnit;
	private ListKnowledgeAdapter listKnowledgeAdapter;
	private ProgressDialog progressDialog;
	private ExaminationPoint itemClickKnowledge;
	private View currentrue,currenfalse;
	private int count = 0;// 本页"已掌握"数量的增减
	private static final int REQUEST_GET_biaoji = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		// getData must come first because initView hands ExaminationPoinlist to the adapter and
		// reads title and point.
		getData(getIntent());
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the row-click launch (request code 1) with RESULT_OK are handled, and
		// data is read without a null check, so the returning activity has to supply an intent.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String mastervalue = data.getStringExtra("mastervalue");
			String kpid = data.getStringExtra("kpid");
			int  list=listUnit.getAdapter().getCount();
			// This is a linear search by kpid that stops at the first match, so with duplicate
			// kpids only the first row gets the new sign. For example, if the returned kpid
			// matches index 3, that item's sign is set and the list redraws.
			for(int i=0;i<list;i++){
				ExaminationPoint examination = (ExaminationPoint) listUnit.getAdapter().getItem(i);
				if(examination.getKpid().equals(kpid)){
					examination.setSign(mastervalue);
					((BaseAdapter)listUnit.getAdapter()).notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getData(Intent intent) {
		if (intent != null) {
			String list = intent.getStringExtra("ExaminationPoinlist");
			// This replaces the field's initial empty list with the parsed one, and the adapter
			// created in initView wraps this same object.
			ExaminationPoinlist = new Gson().fromJson(list,
					new TypeToken<List<ExaminationPoint>>() {
					}.getType());
			title = intent.getStringExtra("title");
			point = intent.getStringExtra("point");
			nodeid=intent.getStringExtra("nodeid");
			// The course comes from app-wide state, and setMaster reads its course id for every
			// request.
			curCourse = App.getInstance().curCourse;
		}
	}

	private void initView() {
		setContentView(R.layout.activity_select_knowledge_unit);
		// The header changes only when the title extra is non-empty and not the literal text
		// "null", but the text shown is the point extra.
		if (!TextUtils.isEmpty(title) && !"null".equalsIgnoreCase(title)) {// 有单元设置单元的名字
			TitleHomeFragment titleFragment = (TitleHomeFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_title);
			titleFragment.setTitle(point);
		}
		listUnit = (ListView) findViewById(R.id.list_unit);
		listKnowledgeAdapter = new ListKnowledgeAdapter(context,
				R.layout.item_select_unit, ExaminationPoinlist);
		listUnit.setAdapter(listKnowledgeAdapter);
		listUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				itemClickKnowledge = (ExaminationPoint) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(context,
						KnowledgePointContentAct.class);
				intent.putExtra("intro", itemClickKnowledge.getIntro());
				intent.putExtra("content", itemClickKnowledge.getContent());
				intent.putExtra("title", itemClickKnowledge.getDesc());
				intent.putExtra("kpid", itemClickKnowledge.getKpid());
				intent.putExtra("learningtimes",
						itemClickKnowledge.getLearningtimes());
				intent.putExtra("sign", itemClickKnowledge.getSign());
				// ArrayAdapter uses the position as the item id, so the page number is 1-based:
				// tapping the third row sends "3", and countpage is the total list size.
				intent.putExtra("currentpage", (id + 1) + "");
				intent.putExtra("countpage", ExaminationPoinlist.size() + "");
				intent.putExtra("nodeid", nodeid);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
	}

	public class ListKnowledgeAdapter extends ArrayAdapter<ExaminationPoint> {
		int resId;

		public ListKnowledgeAdapter(Context context, int textViewResourceId,
				List<ExaminationPoint> objects) {
			super(context, textViewResourceId, objects);
			resId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A holder is built only for a freshly inflated row. A recycled row brings back its
			// holder through the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_knowledgeexepoint, null);
				holder.nodeName = (TextView) convertView
						.findViewById(R.id.knowledgeExe_lbl_title);
				holder.nodetest = (TextView) convertView
						.findViewById(R.id.lblExe_test);
				holder.nodeHold = (TextView) convertView
						.findViewById(R.id.lblExe_hlod);
				holder.nodefalse = (ImageView) convertView
						.findViewById(R.id.itemExe_false);
				holder.nodetrue = (ImageView) convertView
						.findViewById(R.id.itemExe_true);
				convertView.setTag(holder);
				currentrue = holder.nodetrue;
				currenfalse = holder.nodefalse;
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both icons are reset before the branch below because a recycled row still carries
			// the previous item's visibility.
			holder.nodetrue.setVisibility(View.VISIBLE);
			holder.nodefalse.setVisibility(View.INVISIBLE);
			final ExaminationPoint examination = getItem(position);
			final String kpid = examination.getKpid();
			holder.nodeName.setText(examination.getDesc().trim());

			// Any master value other than "0" or "" counts as mastered. For example, "1" shows the
			// tick with an unmark listener, while "0" or "" shows the cross with a mark listener.
			if (!examination.getMaster().equals("0")
					&& !examination.getMaster().equals("")) {// 设置"掌握程度"的值

				holder.nodefalse.setVisibility(View.INVISIBLE);
				holder.nodetrue.setVisibility(View.VISIBLE);

				holder.nodetrue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tick sends typevalue "0" to clear mastery. count changes at tap
						// time, before the server replies, and the success callback later reads
						// whatever count holds by then.
						setMaster(kpid, "1", "0",examination);
						count = count - 1;

					}
				});
			} else {
				holder.nodetrue.setVisibility(View.INVISIBLE);
				holder.nodefalse.setVisibility(View.VISIBLE);
				holder.nodefalse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setMaster(kpid, "1", "1",examination);
						count = count + 1;
					}
				});
			}

			holder.nodetest.setText("已学习" + examination.getLearningtimes()
					+ "次");// 设置"已学习"次数
			// Sign codes "0" to "3" map to no label, key point, difficult point and not
			// understood. Any other value leaves whatever text the recycled row already showed.
			if (examination.getSign().equals("0")) {
				holder.nodeHold.setText("");
			}
			if (examination.getSign().equals("1")) {
				holder.nodeHold.setText("标记为" + "\"" + "重点" + "\"");
			}
			if (examination.getSign().equals("2")) {
				holder.nodeHold.setText("标记为" + "\"" + "难点" + "\"");
			}
			if (examination.getSign().equals("3")) {
				holder.nodeHold.setText("标记为" + "\"" + "不懂" + "\"");
			}
			return convertView;
		}

		/**
		 * This posts session id, uid, course id, type, typevalue, kpid and nodeid. Both callers
		 * pass type "1", with typevalue "1" to mark the point mastered and "0" to clear it.
		 */
		public void setMaster(final String kpid, String type,
				final String typevalue,final ExaminationPoint examination) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sessionid",
					App.getAccount(KnowledgeExaminationPointAct.this.context).getSessionid());
			params.put("uid",
					App.getAccount(KnowledgeExaminationPointAct.this.context).getUid());
			params.put("courseid",
					String.valueOf(curCourse.getCourseId()));
			params.put("type", type);
			params.put("typevalue", typevalue);
			params.put("kpid", kpid);
			params.put("nodeid", nodeid);
			 VolleyHttpUtil.post(
			 "http://localapi.learning.example/App/showknowpoint/markknowpoint_v2.ashx",
			 params, new Response.Listener<String>() {
			 @Override
			 public void onResponse(String ret) {
			 JSONObject jsonObject;
			 try {
			 jsonObject = new JSONObject(ret);
			 int errcode =
			 jsonObject.optInt("errcode");
			 // Only errcode 0 updates the item. A non-zero code, a JSON parse failure or a network
			 // error leaves the row as it was and only prints the stack trace.
			 if (errcode == 0) {
				 if(typevalue.equals("0")){
					 examination.setMaster("0");
				 }else{
					 KnowledgeExaminationPointAct.this.showToast("已掌握");
					 examination.setMaster("1");
				 }
				 // The result is overwritten on every successful toggle, so the launching screen
				 // receives the latest count and nodeid when this activity finishes.
				 Intent data = new Intent();
					data.putExtra("count", count);
					data.putExtra("nodeid", nodeid);
					KnowledgeExaminationPointAct.this.setResult(Activity.RESULT_OK, data);
				 // Rebinding lets the toggled item switch between tick and cross through the
				 // branch in getView.
				 notifyDataSetChanged();
			 }
			 } catch (JSONException e) {
			 e.printStackTrace();
			 }
			 }
			 },new Response.ErrorListener() {
			 @Override
			 public void onErrorResponse(VolleyError ve) {
			 ve.printStackTrace();
			 }
			 });
		}

		class ViewHolder {
			TextView nodeName, nodetest, nodeHold;
			ImageView nodetrue, nodefalse;
		}
	}
}
