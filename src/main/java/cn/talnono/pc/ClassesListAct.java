/*
 * Lets the user choose at most one open class per course from an exam's course list, keeps a
 * running total, and submits the choice as a purchase order. parseExamData turns the "exam" JSON
 * extra into Course objects with child Classes and hands them to CourseAdapter. Checking a course
 * row expands a GridAdapter of its classes, and grid clicks update the shared selectedBuyPackages,
 * keyMap and totalprice. The check button posts the selection, and a success reply travels through
 * the handler to handleMessage, which opens BuyClassesAct. The detail button shows the current
 * selection in ClassesDetailAct.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Classes;
import cn.talnono.domain.ClassesWrapper;
import cn.talnono.domain.Course;
import cn.talnono.main.BaseAct;
import cn.talnono.util.StringUtil;
import cn.talnono.util.VolleyHttpUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesListAct extends BaseAct {

	/**
	 * The what code used to route a successful purchase reply from the network callback to
	 * handleMessage.
	 */
	private static final int BUY_COURSE_SUCCESS = 0;
	private ListView listCourse;
	private TextView btnDetail;
	/**
	 * Selected classes keyed by "courseName(className)", the same key that GridAdapter builds for
	 * each cell.
	 */
	private HashMap<String, Classes> selectedBuyPackages = new HashMap<String, Classes>();
	/**
	 * Running sum of the selected prices, adjusted on each grid click rather than recomputed from
	 * the map.
	 */
	private double totalprice = 0;
	private TextView totalPriceView;
	/**
	 * Maps a course id to the key of the one class currently selected in that course, which is
	 * what limits the selection to one class per course.
	 */
	private Map<Integer,String> keyMap = new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		// initView must run first because parseExamData looks up the list view from the layout
		// that initView sets.
		initView();
		parseExamData();
	}

	private void initView() {
		setContentView(R.layout.activity_classes_list);
		totalPriceView = (TextView) findViewById(R.id.total_price);
		btnDetail = (TextView) findViewById(R.id.btn_classes_detail);
		findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown before the selection is checked, so every path below
				// dismisses it, the request path doing so in its listeners.
				showDialog(false);
				if (selectedBuyPackages.size() > 0) {
					// Copies the selected classes into a list in HashMap iteration order, which
					// has no defined order.
					Iterator<String> iterator = selectedBuyPackages.keySet().iterator();
					List<Classes> packages=new ArrayList<Classes>();
					while(iterator.hasNext()) {
						packages.add(selectedBuyPackages.get(iterator.next()));
					}
					try{
						JSONObject params=new JSONObject();
						// The request body carries sessionid, uid, one item per selected class,
						// and the overall totalprice.
						params.put("sessionid", App.getAccount(context).getSessionid());
						params.put("uid", App.getAccount(context).getUid());
						JSONArray list=new JSONArray();
						for(Classes bp:packages){
							JSONObject item=new JSONObject();
							item.put("coursename", bp.getParent().getCourseName());
							item.put("courseid", bp.getParent().getCourseId());
							item.put("categoryid", bp.getParent().getCategoryid());
							item.put("coursetype", bp.getCoursetype());
							item.put("price", StringUtil.formatAmount(bp.getPrice()));
							item.put("studytime", bp.getXueshi());
							list.put(item);
						}
						// The total sent is the client-side running sum, not a sum taken over the
						// list being sent.
						params.put("totalprice",  StringUtil.formatAmount(totalprice));
						params.put("list", list);
						VolleyHttpUtil.post("http://api.shop.example/Api/buycourse.ashx", 
								params, 
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject jsonObject) {
										int errcode=jsonObject.optInt("errcode");
										String errmsg=jsonObject.optString("errmsg");
										// optInt returns 0 when errcode is absent, so a reply
										// without that field is treated as success.
										if(errcode==0){
											// Passes the whole reply to handleMessage, which
											// performs the navigation.
											handler.obtainMessage(BUY_COURSE_SUCCESS,jsonObject).sendToTarget();
										}else{
											showToast(errmsg);
										}
										dismissDialog();
									}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError e) {
								// A network failure only closes the dialog and shows the user
								// nothing.
								dismissDialog();
								e.printStackTrace();
							}
						});
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// With nothing selected, no request is sent; the user gets a toast and the
					// dialog is closed.
					showToast("你还没有选中任何班型");
					dismissDialog();
				}
				
			}
		});
		btnDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClassesListAct.this,ClassesDetailAct.class);
				// Takes a snapshot of the selected values, wrapped so that the list can travel as
				// one serializable extra.
				ArrayList<Classes> list = new ArrayList<Classes>(selectedBuyPackages.values());
				ClassesWrapper classesWrapper = new ClassesWrapper();
				classesWrapper.setList(list);
				intent.putExtra("classesWrapper", classesWrapper);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void handleMessage(Message msg) {
		// Only BUY_COURSE_SUCCESS is handled here; every message is still passed on to the base
		// handler afterwards.
		switch (msg.what) {
			case BUY_COURSE_SUCCESS:
				JSONObject jsonObject = (JSONObject) msg.obj;
				String orderguid=jsonObject.optString("orderguid");
				String orderid=jsonObject.optString("orderid");
				// optDouble yields NaN if the reply lacks orderprice.
				double orderprice=jsonObject.optDouble("orderprice");
				Intent intent=new Intent(context,BuyClassesAct.class);
				intent.putExtra("orderguid",orderguid);
				intent.putExtra("orderid",orderid);
				intent.putExtra("orderprice",orderprice);
				Iterator<String> iterator = selectedBuyPackages.keySet().iterator();
				List<Classes> packages=new ArrayList<Classes>();
				while(iterator.hasNext()) {
					packages.add(selectedBuyPackages.get(iterator.next()));
				}
				// The cast works because the list is an ArrayList, which is Serializable, while
				// the List interface is not.
				intent.putExtra("packages",(Serializable) packages);
				finish();
				startActivity(intent);
				finish();
				break;
	
			default:
				break;
		}
		super.handleMessage(msg);
	}
	
	// 解析从前一个Activity传递过来的参数
	private void parseExamData() {
		// Expects a JSON object whose "courselist" array holds entries with categoryid, id, title
		// and an optional "package" array of classes.
		String examStr = getIntent().getStringExtra("exam");
		try {
			JSONObject examObject = new JSONObject(examStr);
			JSONArray courselistArray = examObject.optJSONArray("courselist");
			List<Course> courseList = new ArrayList<Course>();
			for (int i = 0; i < courselistArray.length(); i++) {
				Course Course = new Course();
				JSONObject courseObject = courselistArray.optJSONObject(i);
				Course.setCategoryid(courseObject.optString("categoryid"));
				Course.setCourseId(courseObject.optInt("id"));
				Course.setCourseName(courseObject.optString("title"));
				JSONArray packageArray = courseObject.optJSONArray("package");
				// Existing packages are cleared only when the JSON supplies some, so a course
				// without a package array keeps whatever getPackages already holds.
				if (packageArray != null && packageArray.length() > 0) {
					Course.getPackages().clear();
					for (int j = 0; j < packageArray.length(); j++) {
						Classes bp = Classes.parse(packageArray.optJSONObject(j));
						// The back-link lets the grid key, the purchase request and the detail
						// screen reach the course name and id from a class.
						bp.setParent(Course);
						Course.getPackages().add(bp);
					}
				}
				courseList.add(Course);
			}
			// The adapter is attached only after parsing succeeds; on a JSONException the list is
			// left without one.
			listCourse = (ListView) findViewById(R.id.list_course);
			listCourse.setAdapter(new CourseAdapter(context, courseList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ListView adapter
	 */
	class CourseAdapter extends ArrayAdapter<Course> {

		/**
		 * Cached in the row's tag so that recycled rows skip the view lookups.
		 */
		class ViewHolder {
			CheckBox checkTitle;
			View lytGridView;
			GridView gridView;
		}

		/**
		 * Expanded state per row position, all false at start; it is kept here rather than in the
		 * recycled views, so each position shows its own state.
		 */
		private HashMap<Integer, Boolean> checkedList = new HashMap<Integer, Boolean>();

		public CourseAdapter(Context context, List<Course> objects) {
			super(context, 0, objects);
			for (int i = 0; i < objects.size(); i++) {
				checkedList.put(i, false);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_course, null);
				holder = new ViewHolder();
				holder.checkTitle = (CheckBox) convertView
						.findViewById(R.id.check_title);
				holder.lytGridView = convertView.findViewById(R.id.lyt_gridView);
				holder.gridView = (GridView) convertView
						.findViewById(R.id.gridView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Course item = getItem(position);

			// Title
			holder.checkTitle.setText(item.getCourseName());

			// GridView
			holder.gridView.setAdapter(new GridAdapter(context, item.getPackages()));
			// 选中状态的改变监听
			holder.checkTitle
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// This listener replaces the one left by a recycled view before
							// setChecked runs below, so restoring the state can only write to this
							// position and never to the row that last used the view.
							checkedList.put(position, isChecked);
							notifyDataSetChanged();
						}
					});

			// 状态
			holder.checkTitle.setChecked(checkedList.get(position));
			// The grid shows only while its course is checked; collapsing it does not remove that
			// course's selected class from selectedBuyPackages or the total.
			holder.lytGridView
					.setVisibility(checkedList.get(position) ? View.VISIBLE
							: View.GONE);
			return convertView;
		}

	}

	/**
	 * Grid Adapter
	 */
	public class GridAdapter extends ArrayAdapter<Classes> {

		public GridAdapter(Context context, List<Classes> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView checkTitle;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_course_grid, null);
				checkTitle = (TextView) convertView.findViewById(R.id.check_title);
				convertView.setTag(checkTitle);
			} else {
				checkTitle = (TextView) convertView.getTag();
			}
			final Classes item = getItem(position);
			checkTitle.setText(item.getChnName());
			
			final boolean open=item.getOpen();
			// For example, class "A" in course "Math" gets the key "Math(A)".
			final String key=item.getParent().getCourseName()+"("+item.getChnName()+")";
			// Closed classes keep the normal colour, and their listener is cleared so that a
			// recycled cell cannot keep a click handler from an open class.
			if(open){
				if(selectedBuyPackages.containsKey(key)){
					checkTitle.setTextColor(getResources().getColor(R.color.lbl_blue));
				}else{
					checkTitle.setTextColor(getResources().getColor(R.color.class_title_nor));
				}
				checkTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The key selected so far in this class's course, or null when the course
						// has no selection.
						String tempkey=keyMap.get(item.getParent().getCourseId());
						// Clicking the already selected class deselects it, removing it from both
						// maps and subtracting its price.
						if(TextUtils.equals(key, tempkey)){
							Classes classes = selectedBuyPackages.remove(tempkey);
							totalprice=totalprice-classes.getPrice();
							keyMap.remove(item.getParent().getCourseId());
						}else{
							// Otherwise any earlier pick in the same course is swapped out. For
							// example, with "Math(A)" at 100 selected and a total of 100, clicking
							// "Math(B)" at 150 removes A to give 0, then adds B to give 150.
							if (selectedBuyPackages.containsKey(tempkey)) {
								Classes classes= selectedBuyPackages.remove(tempkey);
								totalprice=totalprice-classes.getPrice();
							} 
							selectedBuyPackages.put(key,item);
							keyMap.put(item.getParent().getCourseId(), key);
							totalprice=totalprice+item.getPrice();
						}
						// Redraws this grid so that the blue highlight moves to the new selection.
						notifyDataSetChanged();
						// The total is shown as the raw double turned into text, for example
						// "150.0".
						totalPriceView.setText(totalprice+"");
				   }
				});
			}else{
				checkTitle.setTextColor(getResources().getColor(R.color.class_title_nor));
				checkTitle.setOnClickListener(null);
			}

			return convertView;
		}

	}
}
