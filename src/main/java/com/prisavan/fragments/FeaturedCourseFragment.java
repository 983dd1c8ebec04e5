/*
 * Lists the commodities the server returns for the current exam category, and optionally for one
 * course. A tap on a commodity opens CommodityDetailsActivity with its id. onCreateView builds the
 * list, hands the shared goods list to the adapter and then calls loadCommodities, which posts the
 * user, session, category and course ids. onRequestSuccess replaces the contents of goods with the
 * parsed commodityList and tells the adapter. standalone decides whether the back arrow shows, and
 * a subclass overrides it.
 */
package com.prisavan.fragments;

import adapter.CourseGoodAdapter2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.CourseGood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The course shop (精选 / 购买 / 热卖 tab of the main page): the commodities on sale for the
 * current exam, a tap opens one. Arguments: "title" for the title bar and "courseId" to show only
 * that course's commodities.
 */
public class FeaturedCourseFragment extends BaseFragmentNew {

    private static final int REQUEST_COMMODITIES = 0x1301;

    /**
     * Cleared and refilled in place, never reassigned, so the list given to the adapter and read
     * by the click handler is always the one being updated.
     */
    private final List<CourseGood> goods = new ArrayList<>();
    private CourseGoodAdapter2 adapter;

    /** Shown as its own page, with a back button. */
    protected boolean standalone() {
        // Embedded in the main page there is nothing to go back to, so the back arrow stays
        // hidden.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featured_course, container, false);
        ImageView backImage = (ImageView) view.findViewById(R.id.featured_back_iv);
        TextView titleText = (TextView) view.findViewById(R.id.featured_title_tv);
        ListView listView = (ListView) view.findViewById(R.id.featured_course_lv);
        listView.setEmptyView((TextView) view.findViewById(R.id.featured_empty_tv));

        // With no arguments, or with a null or empty title, the bar falls back to 精选课程.
        String title = getArguments() == null ? null : getArguments().getString("title");
        titleText.setText(TextUtils.isEmpty(title) ? "精选课程" : title);
        backImage.setVisibility(standalone() ? View.VISIBLE : View.GONE);
        backImage.setOnClickListener(v -> getActivity().finish());
        adapter = new CourseGoodAdapter2(context, goods, false);
        listView.setAdapter(adapter);
        // The position indexes goods directly, which works because the adapter shows that same
        // list in the same order.
        listView.setOnItemClickListener((parent, itemView, position, id) ->
                startActivity(new Intent(context, CommodityDetailsActivity.class).putExtra("id", goods.get(position).getId())));
        loadCommodities();
        return view;
    }

    private void loadCommodities() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // If no home course is selected, an empty categoryId is sent.
        params.put("categoryId", App.getInstance().homeSelectCourse == null ? "" : String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        // -1 means "no course given", because getInt returns it for a missing key. It is sent as
        // an empty string, so 42 becomes "42" and a missing value becomes "".
        int courseId = getArguments() == null ? -1 : getArguments().getInt("courseId", -1);
        params.put("courseId", courseId == -1 ? "" : String.valueOf(courseId));
        params.put("market", App.market);
        postRequest(App.baseUrl + "/fanli/getCommodityList", "【精选】获取商品列表", params, REQUEST_COMMODITIES, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        // Clearing comes first, so a response without commodityList leaves the list empty and the
        // list view shows its empty view.
        goods.clear();
        JSONArray list = response.optJSONArray("commodityList");
        if (list != null) {
            Gson gson = new Gson();
            for (int i = 0; i < list.length(); i++) {
                goods.add(gson.fromJson(list.optJSONObject(i).toString(), CourseGood.class));
            }
        }
        // Needed after every refill, including an empty one, or the list would keep drawing stale
        // rows.
        adapter.notifyDataSetChanged();
    }
}
