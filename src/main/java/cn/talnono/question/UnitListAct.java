/*
 * Subclasses pass the row class, row layout and address to the constructor. onCreate sets up the
 * header, binds an ArrayAdapter over items and posts listParams() to the address once. The
 * LOAD_LIST reply's "list" array is turned into row objects by Gson and the adapter is refreshed.
 * Drawing and tapping a row are left to showRow and onRowClick. Subclasses may override title and
 * listParams, and can reuse params and courseParams for their own requests.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of the current course (act_unit_list: a title, the course name, back and the list), loaded once from an
 * address; subclasses show a row and say what a tap on it does.
 */
public abstract class UnitListAct<T> extends BaseAct {

    /**
     * Subclasses that post other requests must use ids other than 0, because their
     * super.onResponseOk call reaches the list handling below.
     */
    private static final int LOAD_LIST = 0;
    private final Class<T> type;
    private final int itemLayout;
    private final String url;
    /**
     * The backing list is shared with the adapter, so clearing it, refilling it and notifying the
     * adapter updates the view.
     */
    private final List<T> items = new ArrayList<T>();
    private ArrayAdapter<T> adapter;

    protected UnitListAct(Class<T> type, int itemLayout, String url) {
        this.type = type;
        this.itemLayout = itemLayout;
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.act_unit_list);
        TextView title = (TextView) findViewById(R.id.unit_list_title);
        TextView course = (TextView) findViewById(R.id.unit_list_course);
        // title() is called during the base onCreate. An override must not depend on fields that a
        // subclass sets later in its own onCreate.
        title.setText(title());
        course.setText(App.getInstance().curCourse == null ? "" : App.getInstance().curCourse.getCourseName());
        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list_unit);
        adapter = new ArrayAdapter<T>(context, itemLayout, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Overriding getView means ArrayAdapter never needs the row layout to be a single
                // TextView. showRow redraws recycled rows for the new item.
                View view = convertView != null ? convertView : View.inflate(context, itemLayout, null);
                showRow(view, getItem(position));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(items.get(position));
            }
        });
        // Posted last, after the adapter exists, so the reply always has an adapter to notify.
        post(url, listParams(), LOAD_LIST);
    }

    /** The title shown: the extra "title". */
    protected String title() {
        return getIntent().getStringExtra("title");
    }

    protected abstract void showRow(View view, T item);

    protected abstract void onRowClick(T item);

    /** The session's parameters. */
    protected HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        return params;
    }

    /** The session's parameters and the current course. */
    protected HashMap<String, String> courseParams() {
        HashMap<String, String> params = params();
        // Requires App's curCourse to be set. The course-name header accepts null, but this call
        // dereferences it.
        params.put("courseid", String.valueOf(App.getInstance().curCourse.getCourseId()));
        return params;
    }

    /** What the list is asked for with. */
    protected HashMap<String, String> listParams() {
        return courseParams();
    }

    @Override
    protected void onResponseOk(JSONObject jsonObject, int actionId) {
        // Only the list reply is handled here.
        if (actionId == LOAD_LIST) {
            items.clear();
            JSONArray list = jsonObject.optJSONArray("list");
            // A missing "list" array leaves items empty and leads to the no-data toast. Otherwise
            // each element becomes one row of the subclass's type, e.g. three objects give three
            // rows.
            for (int i = 0; list != null && i < list.length(); i++) {
                items.add(new Gson().fromJson(list.optJSONObject(i).toString(), type));
            }
            adapter.notifyDataSetChanged();
            // Items are cleared first, so a reply with no rows also empties a list that was shown
            // before.
            if (items.isEmpty()) {
                showToast(R.string.no_data);
            }
        }
    }
}
