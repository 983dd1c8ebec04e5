/*
 * Loads the signed-in account's available and expired courses in two posts and shows each set in
 * its own list section. onCreate inflates the layout and then fires both requests. The base class
 * calls onResponseOk with the action id given to post, and that id picks the branch that parses
 * the reply. Each branch rebuilds a course list held on the account object, so the data outlives
 * this screen, and a ListCourseAdapter wraps that same list. A section is hidden when its list
 * ends up empty.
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
import cn.talnono.main.TitleBackFragment;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程界面
 */
public class MyCourseAct extends BaseAct implements View.OnClickListener {
    /**
     * Action ids passed to post and echoed back to onResponseOk; they must stay distinct or one
     * reply would be parsed as the other.
     */
    private static final int MYCOURSE = 0;//可用课程请求标识
    private static final int MYCOURSE_EXPIRED = 1;//过期课程请求标识

    private View lytAvailable;
    private ListView listAvailableCourse;
    private ListCourseAdapter listAvailableCourseAdapter;

    private View lytUnAvailable;
    private ListView listUnAvailableCourse;
    private ListCourseAdapter listUnAvailableCourseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        // initView must run before the requests, because onResponseOk toggles lytAvailable and
        // lytUnAvailable, which are looked up there.
        initView();

        getMycourse();//可用课程
        getMyCourseExpired();//不可用课程
    }

    private void initView() {
        setContentView(R.layout.activity_my_course);
        TitleBackFragment title = (TitleBackFragment) this.getSupportFragmentManager().findFragmentById(
                R.id.fragment_title);
        title.showShadow(false);

        lytAvailable = findViewById(R.id.lyt_available);
        lytUnAvailable = findViewById(R.id.lyt_unavailable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;

        }
    }

    private void getMycourse() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The session id and uid come from the account held by App. Only one page of up to 100
        // courses is asked for, so a user with more courses gets just the first 100.
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("pagesize", "100"); // 默认100条数据
        params.put("pagecurrent", "1"); // 默认为1
        post("http://api2.coursehost.example/Api/mycourse.ashx", params, MYCOURSE);
    }

    private void getMyCourseExpired() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("pagesize", "100"); // 默认100条数据
        params.put("pagecurrent", "1"); // 默认为1
        // Same parameters as getMycourse. Only the endpoint and the action id differ, and the
        // action id routes the reply to the expired branch.
        post("http://api2.coursehost.example/Api/mycourse_expired.ashx", params, MYCOURSE_EXPIRED);
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        super.onResponseOk(jsonObject, actionId);
        switch (actionId) {
            case MYCOURSE: {
                // The reply is read as an object whose "val" array holds, at index 0, an object
                // with a "data" array of course records.
                JSONArray valArray = jsonObject.optJSONArray("val");
                JSONObject valObj = valArray.optJSONObject(0);
                JSONArray data = valObj.optJSONArray("data");
                if (data != null) {
                    int length = data.length();
                    // The shared list is cleared only when "data" is present. If a reply lacks it,
                    // the courses stored by an earlier reply stay in place and are shown again
                    // below.
                    App.getAccount(context).getAvailableCourses().clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = data.optJSONObject(i);
                        Course course = new Course();
                        // optString yields an empty string and optInt yields 0 for a missing key,
                        // so absent fields leave defaults rather than throwing.
                        course.setEndTime(obj.optString("endtime"));
                        course.setAgreementId(obj.optString("agreementid"));
                        course.setCurState(obj.optString("curstate"));
                        course.setStudyTime(obj.optString("studytime"));
                        course.setCourseId(obj.optInt("courseid"));
                        course.setCourseType(obj.optString("coursetype"));
                        course.setRemainderTime(obj.optString("remaindertime"));
                        course.setCourseName(obj.optString("coursename"));
                        // Only available courses get the isvideo and isyearsquestion values; the
                        // expired branch leaves them unset.
                        course.setIsvideo(obj.optString("isvideo"));
                        course.setIsyearsquestion(obj.optString("isyearsquestion"));
                        App.getAccount(context).getAvailableCourses().add(course);
                    }
                }
                if (App.getAccount(context).getAvailableCourses().size() > 0) {
                    listAvailableCourse = (ListView) findViewById(R.id.list_available_course);
                    // Passing 0 as the resource marks this adapter as the available-course list;
                    // getView uses that value to pick its colors.
                    listAvailableCourseAdapter = new ListCourseAdapter(context, 0, App.getAccount(context)
                            .getAvailableCourses());
                    listAvailableCourse.setAdapter(listAvailableCourseAdapter);
                    lytAvailable.setVisibility(View.VISIBLE);
                } else {
                    lytAvailable.setVisibility(View.GONE);
                }
                break;
            }
            // Same parsing as the available branch, but it fills the account's expired list and
            // drives the expired list view and section.
            case MYCOURSE_EXPIRED: {
                JSONArray valArray = jsonObject.optJSONArray("val");
                JSONObject valObj = valArray.optJSONObject(0);
                JSONArray data = valObj.optJSONArray("data");
                if (data != null) {
                    int length = data.length();
                    App.getAccount(context).getUnAvailableCourses().clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = data.optJSONObject(i);
                        Course course = new Course();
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
                    listUnAvailableCourse = (ListView) findViewById(R.id.list_unavailable_course);
                    // Resource 1 selects the expired-course colors in getView.
                    listUnAvailableCourseAdapter = new ListCourseAdapter(context, 1, App.getAccount(context)
                            .getUnAvailableCourses());
                    listUnAvailableCourse.setAdapter(listUnAvailableCourseAdapter);
                    listUnAvailableCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                    lytUnAvailable.setVisibility(View.VISIBLE);
                } else {
                    lytUnAvailable.setVisibility(View.GONE);
                }
                break;
            }

        }
    }


    /**
     * Renders each Course as a row with the course name as title and the course type below. The
     * int given to the constructor is forwarded to ArrayAdapter, but getView inflates
     * item_my_course itself, so the int works only as a flag: 0 means available and any other
     * value means expired.
     */
    public class ListCourseAdapter extends ArrayAdapter<Course> {
        int resId;

        public ListCourseAdapter(Context context, int resource, List<Course> objects) {
            super(context, resource, objects);
            resId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the two TextView
            // lookups happen once per row view rather than once per bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_course, null);
                holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
                holder.type = (TextView) convertView.findViewById(R.id.itemType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(getItem(position).getCourseName());
            holder.type.setText(getItem(position).getCourseType());
            // Colors are set on every bind, not only at inflation. For example, resId 0 gives a
            // #000000 title and a #666460 type line, and resId 1 gives #666460 and #9A9691.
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
