/*
 * Loads the first 50 unsigned agreements for the selected category and lists their titles. The
 * full MyAgreement objects sit in list and the titles in the ArrayAdapter, kept in the same order
 * so one row position indexes both. The load reruns on every onResume, and handleResponse also
 * records the server's total count.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyAgreement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的协议：未签署的协议。点击一项去签署（SignAnAgreementActivity，带 "myAgreement"）；getTotal() 是未签署的数量。
 */
public class NotSigneFragment extends BaseFragmentNew {

    private static final int REQUEST_NOT_SIGNED = 65540;

    private final List<MyAgreement> list = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The server's "total", which can exceed the 50 rows loaded; it is 0 until a response arrives,
     * or when the field is absent.
     */
    private int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_signed_fragment_layout, container, false);
        ListView listView = (ListView) view.findViewById(R.id.not_signed_lv);
        listView.setEmptyView((TextView) view.findViewById(R.id.no_content_tv));
        // Starts with an empty list; titles are added only by handleResponse.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> startActivity(
                new Intent(context, SignAnAgreementActivity.class).putExtra("myAgreement", new Gson().toJson(list.get(position)))));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 签署后回到这里，重新加载
        loadAgreements();
    }

    public int getTotal() {
        return total;
    }

    private void loadAgreements() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("pageCurrent", "1");
        params.put("pageSize", "50");
        params.put("categoryId", "" + App.getInstance().homeSelectCourse.getCategoryId());
        params.put("state", "0");
        params.put("market", App.market);
        postRequest(App.baseUrl + "/setting/myAgreement", "【我的协议】获取我的协议列表", params, REQUEST_NOT_SIGNED);
    }

    @Override
    protected void handleResponse(JSONObject response, int requestCode) throws Exception {
        // The base handling runs first for every request; only REQUEST_NOT_SIGNED responses go on
        // to refresh the list.
        super.handleResponse(response, requestCode);
        if (requestCode != REQUEST_NOT_SIGNED) {
            return;
        }
        // getJSONObject throws when "val" is missing, which ends the method before the old rows
        // are cleared.
        JSONObject val = response.getJSONObject("val");
        total = val.optInt("total");
        // list and adapter are cleared together so their positions stay aligned.
        list.clear();
        adapter.clear();
        JSONArray data = val.optJSONArray("data");
        // The null check sits in the loop condition, so a missing "data" leaves both lists empty.
        // ArrayAdapter.add notifies the list view on each add by default.
        for (int i = 0; data != null && i < data.length(); i++) {
            MyAgreement agreement = new Gson().fromJson(data.optJSONObject(i).toString(), MyAgreement.class);
            list.add(agreement);
            adapter.add(agreement.getTitle());
        }
    }
}
