/*
 * Lists the course's formal live classes and starts the chosen one. onCreate picks the title from
 * isFromLivePage and requests the list, and handleResponse turns the JSON into an adapter whose
 * item taps build a LiveEnterAction from that item's channel, type, course id and name.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import adapter.VipListAdapter;
import util.LiveEnterAction;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.LiveListData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 近期直播 / 往期合集；由班级页带 examid、courseId 打开，从直播入口进来时还带 isFromLivePage。
 * 列出课程的直播正式课，点一节进入直播。
 */
public class LiveOrVideoCountActivity extends BaseActivity {

    /**
     * Request code used to recognise the live-list response.
     */
    private static final int LIVE_LIST = 785;

    private ListView liveList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_or_video_count);
        // True gives the 近期直播 title and false or absent gives 往期合集; the request below is the same
        // either way.
        boolean fromLivePage = getIntent().getBooleanExtra("isFromLivePage", false);
        TextView title = findViewById(R.id.title_tv);
        title.setText(fromLivePage ? "近期直播" : "往期合集");
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        liveList = findViewById(R.id.live_lv);
        // The empty view shows until an adapter with items is set, so it stays visible after any
        // error.
        liveList.setEmptyView(findViewById(R.id.live_empty_tv));
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        // The examid extra is sent as the server's categoryid parameter.
        params.put("categoryid", getIntent().getStringExtra("examid"));
        params.put("courseid", getIntent().getStringExtra("courseId"));
        params.put("State", "3");
        sendRequest(App.baseUrl + "/live/getlivelist", "【直播】获取直播正式课列表", params, LIVE_LIST, true, true);
    }

    @Override
    protected void handleResponse(JSONObject json, int code) {
        // A failed request is dropped without a message, leaving the empty view in place.
        if (code != LIVE_LIST || json.optInt("errcode") != 0) {
            return;
        }
        // The whole response is mapped with Gson, and its vip_list feeds the adapter.
        LiveListData liveListData = new Gson().fromJson(json.toString(), LiveListData.class);
        VipListAdapter vipListAdapter = new VipListAdapter(context, liveListData.getVip_list());
        liveList.setAdapter(vipListAdapter);
        // Each tap looks up the item at the tapped position in the adapter and starts a fresh
        // LiveEnterAction with it.
        liveList.setOnItemClickListener((parent, view, position, id) -> new LiveEnterAction(this,
                vipListAdapter.getLiveItem(position).getChannelNumber(), vipListAdapter.getLiveItem(position).getType(),
                vipListAdapter.getLiveItem(position).getCourseId(), vipListAdapter.getLiveItem(position).getCourseName()).start());
    }
}
