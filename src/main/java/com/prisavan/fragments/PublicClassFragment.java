/*
 * Shows the public class list in a RecyclerView. onCreateView builds the list and the empty text,
 * then loadClasses posts the user, the home course's category and the market through postRequest.
 * The reply arrives in onRequestSuccess, which parses it with Gson into PublicClassData and either
 * fills the adapter or shows the empty text. The adapter and emptyText must exist before the reply
 * can arrive, which is why loadClasses is the last step of onCreateView.
 */
package com.prisavan.fragments;

import adapter.OpenClassAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.PublicClassData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 公开课 tab of the main page: the free public live classes of the current exam; a tap opens the
 * class's details.
 */
public class PublicClassFragment extends BaseFragmentNew {

    /**
     * The only request this fragment sends, so onRequestSuccess does not check the code.
     */
    private static final int REQUEST_PUBLIC_CLASSES = 0x1101;

    private OpenClassAdapter adapter;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_class, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.public_class_rv);
        emptyText = (TextView) view.findViewById(R.id.public_class_empty_tv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OpenClassAdapter(context);
        recyclerView.setAdapter(adapter);
        loadClasses();
        return view;
    }

    private void loadClasses() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        // With no course picked on the home page, the category goes out as an empty string instead
        // of failing on null.
        params.put("categoryId", App.getInstance().homeSelectCourse == null ? "" : String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()));
        params.put("market", App.market);
        postRequest(App.baseUrl + "/zypublicclass/getpublicclasslist", "【公开课】获取公开课列表", params, REQUEST_PUBLIC_CLASSES, true, true);
    }

    @Override
    protected void onRequestSuccess(JSONObject response, int requestCode) {
        hideLoading();
        PublicClassData data = new Gson().fromJson(response.toString(), PublicClassData.class);
        // A null body, a null list and an empty list all count as empty; the adapter then gets
        // null, so no old rows remain.
        boolean empty = data == null || data.getList() == null || data.getList().isEmpty();
        adapter.setList(empty ? null : data.getList());
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
