/*
 * Shows one exam category that is passed in as JSON: its exams appear in a four-column grid, and
 * its goods appear in a two-column grid that pages in as the user scrolls. initViews decodes the
 * category and builds both lists, initExamList wires exam clicks to CourseGoodsActivity, and
 * loadGoods requests one page under request code 2305. onJsonResponse works out the page total,
 * fills the course adapter and posts message 2305 or 8001, and handleMessage then sets the footer
 * state of the LoadMoreAdapter. While pages remain, the scroll listener calls loadGoods again
 * after a one-second delay; pageIndex and totalPages are the state these steps share.
 */
package com.prisavan.activities;

import adapter.CourseGoodAdapter;
import adapter.ExamListAdapter;
import adapter.LoadMoreAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.ListUtils;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CourseGood;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseSelectionDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ExamByCategory examCategory;
    private String title;
    private boolean loading = false;
    /**
     * Starts at 0 so that initViews can tell nothing has loaded yet. loadGoods raises it to 1 for
     * the first request, and onJsonResponse adds one after each page that has goods, so it holds
     * the next page to ask for.
     */
    private int pageIndex = 0;
    private String homePageFlag = "0";
    private int pageSize = 8;
    /**
     * Set from the reply's count in onJsonResponse; both scroll loading and the footer state
     * compare pageIndex against it.
     */
    private int totalPages;
    private List<CourseGood> goods = new ArrayList<>();
    private CourseGoodAdapter courseAdapter;
    LoadMoreAdapter bigClassAdapter;
    private int startPage = 1;
    private int offset = 0;
    private RecyclerView bigClassRecycler;
    private RecyclerView examListRecycler;
    private List<ExamByCategory.ExamListBean> list;
    private TextView titleView;
    private TextView industryView;
    private TextView moreView;
    private ExamListAdapter examListAdapter;
    private TextView industryIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection_details);
        initViews();
        initExamList();
        loadGoods();
    }

    private void initViews() {
        title = getIntent().getStringExtra("title");
        // The category arrives as a JSON string extra and is decoded here; its exam list feeds
        // initExamList, and its id is sent as bigClass with every goods request.
        examCategory = new Gson().fromJson(getIntent().getStringExtra("ExamByCategory"), ExamByCategory.class);
        if (examCategory != null) {
            list = examCategory.getExamList();
        }
        examListRecycler = findViewById(R.id.rv_examlist);
        titleView = findViewById(R.id.title_tv);
        industryView = findViewById(R.id.tv_industry);
        moreView = findViewById(R.id.tv_more);
        moreView.setOnClickListener(this);
        industryIdView = findViewById(R.id.tv_industryId);
        bigClassRecycler = findViewById(R.id.bigClassRv);

        titleView.setText(title);
        industryView.setText(title);
        industryIdView.setText(examCategory.getId());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        examListRecycler.setLayoutManager(gridLayoutManager);
        courseAdapter = new CourseGoodAdapter(goods, context);
        // The course adapter is wrapped so the grid can show a footer row, whose state is set
        // through setLoadState.
        bigClassAdapter = new LoadMoreAdapter(courseAdapter);
        bigClassRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        bigClassRecycler.setAdapter(bigClassAdapter);

        setupScrollListener();
        // Before the first page arrives, the footer is put in state 2.
        if (pageIndex == 0) {
            bigClassAdapter.setLoadState(2);
            bigClassAdapter.notifyDataSetChanged();
        }

    }

    private void initExamList() {
        if (list != null && list.size() > 0) {
            examListAdapter = new ExamListAdapter(list);
            examListRecycler.setAdapter(examListAdapter);

        } else {
            CustomToast customToast = CustomToast.makeText(this, "examListBeans是空的", 1);
            customToast.show();
            VdsAgent.showToast(customToast);
        }
        // When there are no exams, no adapter exists, so no click listener is attached.
        if (examListAdapter == null) {
            return;
        }
        examListAdapter.setOnItemClickListener(new ExamListAdapter.ExamListItemClickListener() {
            @Override
            public void onItemClick(View view, String title, int position) {
                // The clicked exam's industry id is sent as bigClass, and CourseGoodsActivity
                // needs that extra to be non-empty before it reads any extras.
                String ExamListId = list.get(position).getIndustryId();
                String title1 = list.get(position).getTitle();
                //点击跳转相应课程列表
                Intent intent = new Intent(CourseSelectionDetailsActivity.this, CourseGoodsActivity.class);
                intent.putExtra("categoryId", title);
                intent.putExtra("courseName", title1);
                intent.putExtra("bigClass", ExamListId);
                startActivity(intent);
            }

        });
    }

    //数据请求
    private void loadGoods() {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("bigClass", examCategory.getId());
        params.put("market", App.market);
        params.put("isHomePage", homePageFlag);
        params.put("pageSize", String.valueOf(pageSize));
        // The first call arrives with pageIndex 0 and sends page 1.
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        params.put("uid", App.getAccount(context).getUid());
        params.put("pageIndex", String.valueOf(pageIndex));
        // Request code 2305 is matched in onJsonResponse, onLoadError, onTimeout and
        // handleMessage.
        sendRequest(App.baseUrl + "/fanli/getCommodityList", "【推荐有礼】获取商品列表", params, 2305);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int requestCode) {
        super.onJsonResponse(jsonObject, requestCode);
        if (requestCode == 2305) {
            try {
                // A nonzero errcode posts no message, so the footer keeps its current state.
                if (jsonObject.optInt("errcode") == 0) {
                    int count = jsonObject.optInt("count");

                    // Rounds up to whole pages: with pageSize 8, a count of 16 gives 2, a count of
                    // 17 gives 17/8 + 1 = 3, and a count of 0 gives 1.
                    if (count > 0 && count % pageSize == 0) {
                        totalPages = count / pageSize;
                    } else {
                        totalPages = count / pageSize + 1;
                    }
                    int currentPage = pageIndex;
                    JSONArray courseDataJsonArray = jsonObject.getJSONArray("commodityList");
                    if (!ListUtils.isEmpty(courseDataJsonArray) && courseDataJsonArray.length() > 0) {
                        List<CourseGood> courseDataList = new ArrayList<>();
                        for (int i = 0; i < courseDataJsonArray.length(); i++) {
                            JSONObject jsonObject1 = courseDataJsonArray.getJSONObject(i);
                            courseDataList = new Gson().fromJson(jsonObject1.getJSONArray("jArray").toString(), new TypeToken<List<CourseGood>>() {
                            }.getType());
                        }
                        // Only a page that has goods advances pageIndex; an empty page posts 8001
                        // instead, which sets footer state 3.
                        if (!ListUtils.isEmpty(courseDataList) && courseDataList.size() > 0) {
                            courseAdapter.setData(courseDataList);
                            courseAdapter.notifyDataSetChanged();
                            bigClassAdapter.notifyDataSetChanged();
                            handler.obtainMessage(2305).sendToTarget();
                            // After the last page, for example page 3 of 3, pageIndex becomes 4,
                            // which handleMessage sees as past totalPages.
                            pageIndex++;
                        } else {
                            handler.obtainMessage(8001).sendToTarget();
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure, such as a missing commodityList or jArray that makes
                // getJSONArray throw, is only printed, and no message is posted for that reply.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onLoadError(int requestCode) {
        super.onLoadError(requestCode);
        // Any failure of the goods request sets footer state 3 and hides the indicator that the
        // scroll listener showed.
        if (requestCode == 2305 && bigClassAdapter != null) {
            bigClassAdapter.setLoadState(3);
            hideLoading();
        }
    }

    @Override
    protected void onTimeout(int requestCode) {
        super.onTimeout(requestCode);
        if (requestCode == 2305) {
            if (bigClassAdapter != null) {
                bigClassAdapter.setLoadState(3);
            }
            hideLoading();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2305:
                // For example, pageIndex 4 with totalPages 3 means every page is loaded, so the
                // footer goes to state 3; otherwise it goes to state 1.
                if (pageIndex > totalPages) {
                    bigClassAdapter.setLoadState(3);
                    bigClassAdapter.notifyDataSetChanged();
                } else {
                    if (!ListUtils.isEmpty(bigClassAdapter) && bigClassAdapter != null) {
                        bigClassAdapter.setLoadState(1);
                        bigClassAdapter.notifyDataSetChanged();
                    }
                }
                // Closes the loading indicator that onLoadMore showed.
                hideLoading();
                break;
            case 8001:
                if (!ListUtils.isEmpty(bigClassAdapter) && bigClassAdapter != null) {
                    bigClassAdapter.setLoadState(3);
                    bigClassAdapter.notifyDataSetChanged();
                }
                hideLoading();
                break;
        }
    }

    //滚动加载更多
    private void setupScrollListener() {
        bigClassRecycler.addOnScrollListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer is set to state 1 on every scroll to the end, even when no request
                // follows.
                bigClassAdapter.setLoadState(1);
                bigClassAdapter.notifyDataSetChanged();
                // New pages are requested only while pageIndex has not passed totalPages;
                // loadGoods then runs on the handler after one second.
                if (pageIndex <= totalPages && !loading) {
                    showLoading("");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadGoods();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onBaseCallback() {
        super.onBaseCallback();
    }


    //“更多”跳转点击事件
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_more:
                //相关课程大类的列表
                Intent intent = new Intent(this, CourseGoodsActivity.class);
                // Opens CourseGoodsActivity for the whole category; no categoryId extra is sent,
                // so getStringExtra there returns null for it.
                intent.putExtra("bigClass", examCategory.getId());
                intent.putExtra("courseName", examCategory.getTitle());
                startActivity(intent);
                break;
        }
    }

}
