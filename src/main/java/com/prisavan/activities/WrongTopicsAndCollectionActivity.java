/*
 * Shows a two-tab screen, wrong-question redo and favourites, and swaps a WrongTopicsFragment or a
 * CollectionFragment into one container. onCreate reads categoryId, courseIds and the starting tab
 * from the intent. If the intent lacks the ids, it falls back to the app's selected course or to
 * the copy saved in preferences, then asks the server for the exam's course list. Whether that
 * request succeeds or fails, the starting fragment is placed; on success courseIds is first
 * rebuilt from the reply. After that, each tap on a tab header replaces the fragment and restyles
 * the header.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.HttpRequestHelper;
import util.PrefsHelper;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.fragments.CollectionFragment;
import com.prisavan.fragments.WrongTopicsFragment;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题重做和我的收藏Activity集合页
 */
public class WrongTopicsAndCollectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab header views: each LinearLayout is the tap target, each TextView is recoloured, and
     * line1/line2 are the underlines, one shown and the other hidden by every switch.
     */
    private LinearLayout wrongTopicsLl;
    private TextView wrongTopicsTv;
    private LinearLayout collectionLl;
    private TextView collectionTv;
    private View line1;
    private View line2;

    /**
     * Hold the most recently created fragment of each tab; every switch builds a new instance
     * rather than reusing these.
     */
    private WrongTopicsFragment wrongTopicsFragment;
    private CollectionFragment collectionFragment;
    private FragmentManager fragmentManager = null;

    /**
     * Holds the intent's fromClass extra, or null when that extra is absent, since getStringExtra
     * replaces the empty default.
     */
    public String fromClass = "";

    /**
     * The exam/category id and the comma-separated course ids; public, so code holding the
     * activity can read them.
     */
    public String categoryId;
    public String courseIds;

    /**
     * Which tab opens first; taken from the isWrong extra, true (wrong topics) when absent.
     */
    private boolean isWrong = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_topics_and_collection_activity_layout);
        // Must follow setContentView, because findViewById only finds views in the inflated
        // layout.
        initViews();

        fromClass = getIntent().getStringExtra("fromClass");

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            courseIds = getIntent().getStringExtra("courseIds");
            isWrong = getIntent().getBooleanExtra("isWrong", true);

        }

        // A missing or empty value in either extra triggers the fallback, which then replaces both
        // values together.
        if (categoryId == null || categoryId.isEmpty()
                || courseIds == null || courseIds.isEmpty()) {
            if (App.getInstance().homeSelectCourse == null) {
                // With no in-memory course, the JSON saved under App_category is parsed; a missing
                // entry makes Gson return null, so the else branch shows a toast and calls
                // finish().
                String json = new PrefsHelper(context, null, 0).getString("App_category", null);
                HomeSelectCourse homeSelectCourse = new Gson().fromJson(json, HomeSelectCourse.class);
                if (homeSelectCourse != null) {
                    categoryId = String.valueOf(homeSelectCourse.getCategoryId());
                    courseIds = homeSelectCourse.getCourseIds();
                } else {
                    Toast makeText = Toast.makeText(context, "本地配置出现异常，请重新打开App.", Toast.LENGTH_SHORT);
                    makeText.show();
                    VdsAgent.showToast(makeText);
                    finish();
                }
            } else {
                courseIds = App.getInstance().homeSelectCourse.getCourseIds();
                categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
            }
        }
        // Tab content appears only once this request answers, through either callback.
        loadCourseList();
    }

    @Override
    public void updateView() {
        super.updateView();
    }

    /**
     * 查询包含的课程
     */

    private void loadCourseList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // categoryId is sent as examId; courseIds is not sent, because the reply supplies the
        // exam's courses.
        params.put("examId", categoryId);
        params.put("from", "androidapp");
        HttpRequestHelper.sendRequest(context, requestTag, App.baseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params,
                this::onCourseListResponse, this::onCourseListError);
    }

    /**
     * Only errcode 0 places a fragment. Any other errcode, or a reply that is not JSON or lacks
     * errcode, ends in the catch with nothing added to the container.
     */
    private void onCourseListResponse(String response) {

        try {

            JSONObject object = new JSONObject(response);
            int errcode = object.getInt("errcode");
            if (errcode == 0) {
                JSONArray jsonArray = object.optJSONArray("courseList");
                // An empty or missing courseList keeps the courseIds worked out in onCreate.
                if (jsonArray != null && jsonArray.length() > 0) {
                    StringBuilder builder = new StringBuilder();
                    JSONObject jsonObject1;
                    // Joins each entry's id followed by a comma: ids 5, 7, 9 give "5,7,9,", and
                    // the next step cuts the trailing comma to leave "5,7,9".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject1 = (JSONObject) jsonArray.get(i);
                        builder.append(jsonObject1.optString("id")).append(",");
                    }
                    if (builder.length() > 0) {
                        builder.replace(builder.length() - 1, builder.length(), "");
                    }
                    courseIds = builder.toString();
                }
                // fragmentManager is set here, in onCourseListError, or by onClick when a tab is
                // tapped first.
                fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Only the favourites branch changes the header views; the wrong-topics branch
                // leaves them as the layout set them.
                if (isWrong) {
                    wrongTopicsFragment = new WrongTopicsFragment();
                    // transaction.replace runs first as an argument, so VdsAgent is handed the
                    // transaction with the replace already queued.
                    VdsAgent.onFragmentTransactionReplace(transaction,R.id.wrong_topics_collection_fl,wrongTopicsFragment,transaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment));
                } else {
                    collectionFragment = new CollectionFragment();
                    VdsAgent.onFragmentTransactionReplace(transaction,R.id.wrong_topics_collection_fl,collectionFragment,transaction.replace(R.id.wrong_topics_collection_fl, collectionFragment));
                    line2.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(line2,View.VISIBLE);
                    collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                    wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));

                    line1.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(line1,View.GONE);
                }
                transaction.commit();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Places the same starting tab as a successful reply would, but courseIds stays as onCreate
     * left it.
     */
    private void onCourseListError(VolleyError error) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isWrong) {
            wrongTopicsFragment = new WrongTopicsFragment();
            VdsAgent.onFragmentTransactionReplace(transaction,R.id.wrong_topics_collection_fl,wrongTopicsFragment, transaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment));
        } else {
            collectionFragment = new CollectionFragment();
            VdsAgent.onFragmentTransactionReplace(transaction,R.id.wrong_topics_collection_fl,collectionFragment, transaction.replace(R.id.wrong_topics_collection_fl, collectionFragment));
            line2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(line2,View.VISIBLE);
            collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
            wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));

            line1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(line1,View.GONE);
        }
        transaction.commit();
    }

    private void initViews() {
        wrongTopicsLl = (LinearLayout) findViewById(R.id.wrong_topics_ll);
        wrongTopicsTv = (TextView) findViewById(R.id.wrong_topics_tv);
        collectionLl = (LinearLayout) findViewById(R.id.collection_ll);
        collectionTv = (TextView) findViewById(R.id.collection_tv);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        // The activity handles both header taps itself in onClick.
        wrongTopicsLl.setOnClickListener(this);
        collectionLl.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this,view);
        // Sets fragmentManager itself when no course-list callback has set it yet.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // Each tap builds a new fragment and replaces the container, even when the tapped tab is
        // already showing.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.wrong_topics_ll:
                //错题重做
                wrongTopicsFragment = new WrongTopicsFragment();
                VdsAgent.onFragmentTransactionReplace(transaction,R.id.wrong_topics_collection_fl,wrongTopicsFragment,transaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment));
                line1.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(line1,View.VISIBLE);
                wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));

                line2.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(line2,View.GONE);

                break;
            case R.id.collection_ll:
                //我的收藏
                collectionFragment = new CollectionFragment();
                VdsAgent.onFragmentTransactionReplace(transaction,R.id.wrong_topics_collection_fl,collectionFragment,transaction.replace(R.id.wrong_topics_collection_fl, collectionFragment));
                line2.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(line2,View.VISIBLE);
                collectionTv.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                wrongTopicsTv.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));

                line1.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(line1,View.GONE);
                break;
        }
        // An id matching neither case reaches this commit with an empty transaction.
        transaction.commit();
    }
}
