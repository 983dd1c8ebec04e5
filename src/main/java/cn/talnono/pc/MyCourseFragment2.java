/*
 * Shows the account's expired courses as a list where tapping a row does nothing. onCreate posts
 * the expired-course request. onResponseOk, on action id MYCOURSE_EXPIRED, rebuilds the account's
 * expired-course list from the reply and binds it to a ListCourseAdapter2. With no courses, the
 * list is hidden and lbl_courses shows a message that there are no expired courses.
 */
package cn.talnono.pc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.Course;
import cn.talnono.main.BaseAct;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseFragment2 extends BaseAct {

	/**
	 * Passed to post and echoed back to onResponseOk to select the parsing branch.
	 */
	private static final int MYCOURSE_EXPIRED = 1;// 过期课程请求标识

	private ListView listUnAvailableCourse;
	private ListCourseAdapter2 listUnAvailableCourseAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_expiredcourse);
		App.addActivity(this);

		getMyCourseExpired();// 不可用课程
	}

	// 获取已过期课程
	public void getMyCourseExpired() {
		// Uses the same session and uid parameters as the available-course request, and fetches
		// only one page of up to 100 records.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getAccount(context).getSessionid());
		params.put("uid", App.getAccount(context).getUid());
		params.put("pagesize", "100"); // 默认100条数据
		params.put("pagecurrent", "1"); // 默认为1
		post("http://api2.coursehost.example/Api/mycourse_expired.ashx", params, MYCOURSE_EXPIRED);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		switch (actionId) {
		case MYCOURSE_EXPIRED: {
			// The reply is read as "val"[0]."data", an array of course records.
			JSONArray valArray = jsonObject.optJSONArray("val");
			JSONObject valObj = valArray.optJSONObject(0);
			JSONArray data = valObj.optJSONArray("data");
			if (data != null) {
				int length = data.length();
				// Cleared only when "data" is present. Otherwise the expired courses stored
				// earlier remain and are displayed.
				App.getAccount(context).getUnAvailableCourses().clear();
				for (int i = 0; i < length; i++) {
					JSONObject obj = data.optJSONObject(i);
					Course course = new Course();
					// Expired records skip the isvideo and isyearsquestion values set for
					// available courses. optString and optInt default missing keys to "" and 0.
					course.setEndTime(obj.optString("endtime"));
					course.setAgreementId(obj.optString("agreementid"));
					course.setCurState(obj.optString("curstate"));
					course.setStudyTime(obj.optString("studytime"));
					course.setCourseId(obj.optInt("courseid"));
					course.setCourseType(obj.optString("coursetype"));
					course.setRemainderTime(obj.optString("remaindertime"));
					course.setCourseName(obj.optString("coursename"));
					App.getAccount(context).getUnAvailableCourses().add(course);
				}
			}
			if (App.getAccount(context).getUnAvailableCourses().size() > 0) {
				listUnAvailableCourse = (ListView) findViewById(R.id.list_expired_course);
				// Resource 1 makes getView use the expired-course colors.
				listUnAvailableCourseAdapter = new ListCourseAdapter2(context,
						1, App.getAccount(context).getUnAvailableCourses());
				listUnAvailableCourse
						.setAdapter(listUnAvailableCourseAdapter);
				listUnAvailableCourse
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> parent, View view,
									int position, long id) {
							}
						});
				// The list and the lbl_courses label are toggled together, so exactly one of them
				// is visible after each reply.
				findViewById(R.id.list_expired_course).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lbl_courses).setVisibility(View.GONE);
			} else {
				findViewById(R.id.list_expired_course).setVisibility(
						View.GONE);
				findViewById(R.id.lbl_courses).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.lbl_courses)).setText("暂无过期课程");
			}
			break;
		}

		}
	}

	/**
	 * Inflates item_my_course itself, so the int passed on to ArrayAdapter serves only as a color
	 * flag.
	 */
	public class ListCourseAdapter2 extends ArrayAdapter<Course> {
		int resId;

		public ListCourseAdapter2(Context context, int resource,
				List<Course> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows get a ViewHolder stored in their tag; recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_my_course, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.itemTitle);
				holder.type = (TextView) convertView
						.findViewById(R.id.itemType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(getItem(position).getCourseName());
			holder.type.setText(getItem(position).getCourseType());
			// This activity always constructs the adapter with 1, so the else branch is the one
			// that runs.
			if (resId == 0) { // 可用课程
				holder.title.setTextColor(Color.parseColor("#000000"));
				holder.type.setTextColor(Color.parseColor("#666460"));
			} else { // 不可用课程
				holder.title.setTextColor(Color.parseColor("#666460"));
				holder.type.setTextColor(Color.parseColor("#9A9691"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView type;
		}
	}

}
