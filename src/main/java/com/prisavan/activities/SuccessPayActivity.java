/*
 * Shows the payment success screen and, on go study, loads the detail of the bought product to
 * open its course. goStudy posts the memberSystemid extra. handleResponse then opens one of two
 * pages: the live module page by category when isLiveModuleBuy is set, or otherwise the course
 * page, with the product's category as examId and a course built from its id and name. This screen
 * closes either way once a good reply arrives.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.HomeSelectCourse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付成功；安全支付页付款成功后带 memberSystemid、isLiveModuleBuy、isShowClass 打开。去学习进入所购商品的课程，
 * 与商品详情页对已购商品的去向相同。
 */
public class SuccessPayActivity extends BaseActivity {

    /**
     * Request code that lets handleResponse pick out the product-detail reply.
     */
    private static final int COMMODITY_DETAIL = 0x23f1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_success_pay);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        View goStudy = findViewById(R.id.go_study_tv);
        // The go study button is shown unless isShowClass is passed as false.
        goStudy.setVisibility(getIntent().getBooleanExtra("isShowClass", true) ? View.VISIBLE : View.GONE);
        goStudy.setOnClickListener(v -> goStudy());
    }

    /** 所购商品的详情给出它的考试与课程 */
    private void goStudy() {
        String memberSystemId = getIntent().getStringExtra("memberSystemid");
        // Without a product id there is nothing to look up, so the screen just closes.
        if (memberSystemId == null || memberSystemId.isEmpty()) {
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", memberSystemId);
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("market", App.market);
        postRequest(App.baseUrl + "/fanli/getCommodityDetail", "【推荐有礼】获取会员制商品详情", params, COMMODITY_DETAIL, true, true);
    }

    @Override
    protected void handleResponse(JSONObject json, int code) {
        // A failed or foreign reply leaves the screen open with no navigation.
        if (code != COMMODITY_DETAIL || json.optInt("errcode") != 0) {
            return;
        }
        CommodityDetails commodityDetails = new Gson().fromJson(json.optString("commodityDetail"), CommodityDetails.class);
        if (getIntent().getBooleanExtra("isLiveModuleBuy", false)) {
            Intent intent = new Intent(context, HomeLiveModuleActivity.class);
            intent.putExtra("categoryId", commodityDetails.getCategoryId());
            context.startActivity(intent);
        } else {
            // Only id and title are set on the course bean, which the course page receives as
            // JSON.
            HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
            courseListBean.setId(commodityDetails.getCourseId());
            courseListBean.setTitle(commodityDetails.getCourseName());

            Intent in2 = new Intent(context, MyCourseActivityNew.class);
            in2.putExtra("examId", commodityDetails.getCategoryId());
            in2.putExtra("courseListBean", new Gson().toJson(courseListBean));
            context.startActivity(in2);
        }
        finish();
    }
}
