/*
 * Shows the learning report for one course. onCreate reads the course id and title from the
 * intent, and loadReport posts them with the user's session to the report endpoint. A response
 * with errcode 0 is parsed by Gson into a DetailsReport and passed to showReport, which fills the
 * pie chart, percentages, score and point totals, counts the points in the three lists and puts
 * the unmastered list into the fragment container. Tab and share listeners are attached only
 * inside showReport, so onClick always runs after detailsReport, the counts and fragmentManager
 * are set. The share icon saves a bundled image and sends it to WeChat.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.DisplayUtils;
import util.HttpRequestHelper;
import util.ImageSaver;
import util.LogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.DetailsReport;
import com.prisavan.fragments.DetailsOfTheReportFragment;
import com.prisavan.view.CustomToast;
import com.prisavan.view.PieChart;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsOfTheReportActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager fragmentManager = null; // 定义碎片管理器对象
    private TextView titleTv;
    private PieChart pieChart;      // 饼图
    private TextView unMasteredTv;  // 百分比：未掌握
    private TextView weakPercentTv;     // 百分比：薄弱
    private TextView masteredPercentTv;    // 百分比：已掌握
    private TextView examinationPointsTv;    // 考察知识点数
    private TextView estimatedScoreTv;  // 预估分值
    private TextView estimatedDefaultScoreTv;  // 预估分值为0时显示
    /**
     * Index 0 holds the unmastered percentage, 1 the weak one and 2 the mastered one, in the order
     * the pie chart receives them.
     */
    private int[] percentages = new int[]{0,0,0}; // 默认百分比均为0
    private String courseId; // 从前一个页面获取来的课程ID
    private String courseTitle; // 从前一个页面获取来的课程名称
    private TextView notMasteredTv; // 底部不同标签：未掌握
    private TextView weakTv2; // 底部不同标签：薄弱
    private TextView masteredTv2; // 底部不同标签：已掌握
    private DetailsOfTheReportFragment fragment; // 当前fragment
    private View reportLine1; // 底部下方横线：未掌握
    private View reportLine2; // 底部下方横线：薄弱
    private View reportLine3; // 底部下方横线：已掌握
    private int totalKnowPointCount; // 考察知识点数
    private LinearLayout notMasteredLl; // 底部标签：未掌握
    private LinearLayout weakLl; // 底部标签：薄弱
    private LinearLayout masteredLl; // 底部标签：已掌握
    private ImageView shareIv; // 分享图标
    /**
     * The three counts are summed in showReport from the report's lists; a count of zero makes its
     * tab show the no-content view instead of a fragment.
     */
    private int unMasteredCount; // 未掌握知识点数量
    private int weakCount; // 薄弱知识点数量
    private int masteredCount; // 已掌握知识点数量
    /**
     * Set by the response listener just before showReport; onClick builds each tab's fragment from
     * its lists.
     */
    private DetailsReport detailsReport; // 学习报告详情

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.details_of_the_report_activity_layout);

        Intent intent = getIntent();

        // 获取ID、名称
        courseId = intent.getStringExtra("courseId");
        // The two extra keys differ in case, so callers must pass exactly "courseId" and
        // "coursetitle".
        courseTitle = intent.getStringExtra("coursetitle");
        // 绑定布局
        titleTv = findViewById(R.id.title_tv);
        // 隐藏左上角布局
        if ("1414".equals("1183")) {
            View layout_left = findViewById(R.id.layout_left);
            layout_left.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(layout_left, View.GONE);
        }
        // The title is set before the request is sent, so it shows while the report loads.
        titleTv.setText(courseTitle); // 标题

        // Nothing else is bound here; the rest of the screen waits for the network response.
        initData();

    }

    //初始化数据
    public void initData() {
        loadReport();
    }

    // 显示报告信息
    private void showReport(DetailsReport detailsReport){
        LogUtil.d(tag, "initView: DetailsReport======="+detailsReport.toString());
        // 绑定布局
        pieChart = findViewById(R.id.details_pc);
        // Each percentage string has its "%" removed and is parsed as an int, e.g. "25%" becomes
        // 25; the text must be a whole number, since "12.5" would make Integer.valueOf throw.
        percentages[0] = Integer.valueOf(detailsReport.getUnMasteredPercent().replace("%", ""));
        percentages[1] = Integer.valueOf(detailsReport.getWeakPecent().replace("%", ""));
        percentages[2] = Integer.valueOf(detailsReport.getMasteredPecent().replace("%", ""));
        // 设置百分比数据
        pieChart.setData(percentages);

        //分享的图标点击
        shareIv=findViewById(R.id.share_iv);
        // The listener below is attached whether or not the icon is shown; a GONE view receives no
        // taps.
        if (DisplayUtils.isHidden(0)){
            shareIv.setVisibility(View.GONE);
        }else{
            shareIv.setVisibility(View.VISIBLE);
        }
        shareIv.setOnClickListener(this);

        unMasteredTv = findViewById(R.id.unmaster_tv); // 未掌握：百分比
        unMasteredTv.setText(detailsReport.getUnMasteredPercent());

        weakPercentTv = findViewById(R.id.weak_1_tv); // 薄弱：百分比
        weakPercentTv.setText(detailsReport.getWeakPecent());

        masteredPercentTv = findViewById(R.id.master_tv); // 已掌握：百分比
        masteredPercentTv.setText(detailsReport.getMasteredPecent());

        notMasteredLl = findViewById(R.id.not_mastered_ll); // 未掌握标签
        estimatedScoreTv = findViewById(R.id.estimated_score_tv);
        estimatedDefaultScoreTv = findViewById(R.id.estimated_defaulscore_tv); // 预估分值为0
        // Exactly one of the two score views stays visible: a score of zero or below shows the
        // default text instead of the number.
        if (detailsReport.getPreScore() > 0) { // 如果记录分值大于0
            estimatedScoreTv.setText(String.valueOf(detailsReport.getPreScore()));
            estimatedScoreTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(estimatedScoreTv, View.VISIBLE);
            estimatedDefaultScoreTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(estimatedDefaultScoreTv, View.GONE);
        } else {
            estimatedScoreTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(estimatedScoreTv, View.GONE);
            estimatedDefaultScoreTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(estimatedDefaultScoreTv, View.VISIBLE);
        }

        examinationPointsTv = findViewById(R.id.examination_points_tv); // 考察知识点数
        // The int is turned into a String first, because TextView.setText(int) would treat the
        // number as a resource id.
        examinationPointsTv.setText(detailsReport.getTotalKnowPointCount() + "");
        totalKnowPointCount = detailsReport.getTotalKnowPointCount();

        weakLl = findViewById(R.id.weak_ll); // 薄弱标签
        masteredLl = findViewById(R.id.mastered_ll); // 已掌握标签
        notMasteredTv = findViewById(R.id.not_mastered_tv); // 底部未掌握文字
        weakTv2 = findViewById(R.id.weak_tv); // 底部薄弱文字
        masteredTv2 = findViewById(R.id.mastered_tv); // 底部已掌握文字
        reportLine1 = findViewById(R.id.report_line1); // 底部水平线1
        reportLine2 = findViewById(R.id.report_line2); // 底部水平线2
        reportLine3 = findViewById(R.id.report_line3); // 底部水平线3

        // These listeners are attached only after the report and views are ready, so a tab tap
        // always finds its data.
        notMasteredLl.setOnClickListener(this);
        weakLl.setOnClickListener(this);
        masteredLl.setOnClickListener(this);

        // 计算三种知识点的数量
        for (DetailsReport.UnMasterListBean unMasterListBean:detailsReport.getUnMasterList()){
            if(unMasterListBean.getKnowPointList()==null){
                unMasteredCount=detailsReport.getUnMasterList().size();
                break;
            }
            unMasteredCount+=unMasterListBean.getKnowPointList().size();
        }
        // Same counting rule as above, applied to the weak list.
        for (DetailsReport.UnMasterListBean unMasterListBean:detailsReport.getWeakList()){
            if(unMasterListBean.getKnowPointList()==null){
                weakCount=detailsReport.getWeakList().size();
                break;
            }
            weakCount+=unMasterListBean.getKnowPointList().size();
        }
        // Same counting rule again, applied to the mastered list.
        for (DetailsReport.UnMasterListBean unMasterListBean:detailsReport.getMasterList()){
            if(unMasterListBean.getKnowPointList()==null){
                masteredCount=detailsReport.getMasterList().size();
                break;
            }
            masteredCount+=unMasterListBean.getKnowPointList().size();
        }

        LogUtil.d(tag, "initView: =====未掌握====="+unMasteredCount+"====薄弱===="+weakCount+"====已掌握====="+masteredCount);

        // 显示底部布局的数字
        notMasteredTv.setText("未掌握("+unMasteredCount+")");
        weakTv2.setText("薄弱("+weakCount+")");
        masteredTv2.setText("已掌握("+masteredCount+")");

        // Kept in a field because onClick opens its own transactions on this manager.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 显示之前，默认显示“未掌握”的碎片
        fragment = new DetailsOfTheReportFragment(detailsReport.getUnMasterList(),courseId);
        // 没有未掌握知识点，不显示中间布局，显示“暂无内容”
        if(unMasteredCount>=0&&unMasteredCount<1){
            View noContentTv = findViewById(R.id.no_content_tv);
            noContentTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noContentTv, View.VISIBLE);
            View reportFl = findViewById(R.id.report_fl);
            reportFl.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(reportFl, View.GONE);
        }else{
            View noContentTv = findViewById(R.id.no_content_tv);
            noContentTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noContentTv, View.GONE);
            View reportFl = findViewById(R.id.report_fl);
            reportFl.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(reportFl, View.VISIBLE);
            // transaction.replace is evaluated as an argument, so the replacement happens in the
            // transaction whatever the wrapping VdsAgent call does.
            VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, fragment, transaction.replace(R.id.report_fl, fragment));
            transaction.commit();
        }
    }
    // 实现 加载报告接口
    private void loadReport() {
        // 接口绑定参数
        Map<String, String> param = new HashMap<String, String>();
        param.put("sessionid", App.getUser(context).getSessionid());
        param.put("uid", App.getUser(context).getUid());
        param.put("courseId", courseId);
        // 显示进度
        showLoading(false);
        // 请求接口
        HttpRequestHelper.request(
                context,
                tag,
                App.baseUrl + "/myStudyCenter/findLearningReport",
                "【学习报告】获取报告详情信息",
                param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // 隐藏进度
                        hideLoading();
                        // 解析结果
                        try {
                            // A non-zero errcode leaves the loading view hidden and the screen
                            // empty, with no message from this code.
                            JSONObject response = new JSONObject(s);
                            int errcode = response.optInt("errcode");
                            if (errcode == 0) {
                                // The whole response object is handed to Gson, so the report
                                // fields are expected at the top level of the JSON, beside
                                // errcode.
                                detailsReport=new Gson().fromJson(response.toString(),DetailsReport.class);
                                showReport(detailsReport);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                this::onLoadError);
    }
    // 加载错误提示
    private void onLoadError(VolleyError volleyError) {
        // The error details are not used; only the generic load-error view is shown.
        showLoadError();
    }

    /**
     * 不同列表切换及分享的点击监听
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (v.getId()) {
            case R.id.not_mastered_ll: // 切换到未掌握页面
                // 获取初始化fragment页面
                fragment = new DetailsOfTheReportFragment(detailsReport.getUnMasterList(),courseId);
                // 没有未掌握知识点，不显示中间布局，显示“暂无内容”
                if(unMasteredCount>=0&&unMasteredCount<1){
                    View noContentTv = findViewById(R.id.no_content_tv);
                    noContentTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentTv, View.VISIBLE);
                    View reportFl = findViewById(R.id.report_fl);
                    reportFl.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(reportFl, View.GONE);
                }else{
                    View noContentTv = findViewById(R.id.no_content_tv);
                    noContentTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentTv, View.GONE);
                    View reportFl = findViewById(R.id.report_fl);
                    reportFl.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(reportFl, View.VISIBLE);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, fragment, transaction.replace(R.id.report_fl, fragment));
                }
                // 修改底部标签的下方标记
                reportLine1.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reportLine1, View.VISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine2, View.INVISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine3, View.INVISIBLE);
                // 修改文字颜色
                notMasteredTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                masteredTv2.setTextColor(getResources().getColor(R.color.g333333));
                weakTv2.setTextColor(getResources().getColor(R.color.g333333));
                break;
            // Same steps as the unmastered tab, using the weak list and weakCount.
            case R.id.weak_ll: // 切换到薄弱页面
                // 获取初始化fragment页面
                fragment = new DetailsOfTheReportFragment(detailsReport.getWeakList(),courseId);
                // 没有薄弱知识点，不显示中间布局，显示“暂无内容”
                if(weakCount>=0&&weakCount<1){
                    View noContentTv = findViewById(R.id.no_content_tv);
                    noContentTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentTv, View.VISIBLE);
                    View reportFl = findViewById(R.id.report_fl);
                    reportFl.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(reportFl, View.GONE);
                }else{
                    View noContentTv = findViewById(R.id.no_content_tv);
                    noContentTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentTv, View.GONE);
                    View reportFl = findViewById(R.id.report_fl);
                    reportFl.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(reportFl, View.VISIBLE);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, fragment, transaction.replace(R.id.report_fl, fragment));
                }
                // 修改底部标签的下方标记
                reportLine1.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine1, View.INVISIBLE);
                reportLine2.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reportLine2, View.VISIBLE);
                reportLine3.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine3, View.INVISIBLE);
                // 修改文字颜色
                weakTv2.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                masteredTv2.setTextColor(getResources().getColor(R.color.g333333));
                break;
            // Same steps again, using the mastered list and masteredCount.
            case R.id.mastered_ll: // 切换到已掌握页面
                // 获取初始化fragment页面
                fragment = new DetailsOfTheReportFragment(detailsReport.getMasterList(),courseId);
                // 没有掌握知识点，不显示中间布局，显示“暂无内容”
                if(masteredCount>=0&&masteredCount<1){
                    View noContentTv = findViewById(R.id.no_content_tv);
                    noContentTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noContentTv, View.VISIBLE);
                    View reportFl = findViewById(R.id.report_fl);
                    reportFl.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(reportFl, View.GONE);
                }else{
                    View noContentTv = findViewById(R.id.no_content_tv);
                    noContentTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noContentTv, View.GONE);
                    View reportFl = findViewById(R.id.report_fl);
                    reportFl.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(reportFl, View.VISIBLE);
                    VdsAgent.onFragmentTransactionReplace(transaction, R.id.report_fl, fragment, transaction.replace(R.id.report_fl, fragment));
                }
                // 修改底部标签的下方标记
                reportLine1.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine1, View.INVISIBLE);
                reportLine2.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(reportLine2, View.INVISIBLE);
                reportLine3.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reportLine3, View.VISIBLE);
                // 修改文字颜色
                masteredTv2.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notMasteredTv.setTextColor(getResources().getColor(R.color.g333333));
                weakTv2.setTextColor(getResources().getColor(R.color.g333333));
                break;
            case R.id.share_iv:
                // 延迟保存分享图片并分享到微信
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
                        String curImagePath = ImageSaver.save(bmp, "/SignShare.png");
                        // Flag 1 selects the timeline scene, and the empty title and description
                        // select the image branch of shareToWeChat, so resIcon 0 is not used here.
                        shareToWeChat(1, curImagePath, "", "", 0);
                    }
                }, 100);
                break;
        }

        // This commit also runs for the share case, where the transaction holds no operations.
        transaction.commit();
    }

    @Override
    public void refresh() {
        super.refresh();
    }


    /**
     * The file at shareImagePath is decoded at full size for the image object, and a scaled copy
     * becomes the thumbnail; the full bitmap is then recycled.
     */
    private void attachThumbnail(WXMediaMessage msg, String shareImagePath) {
        // 从本地文件读取分享图片
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(shareImagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bmp = null;
        }
        msg.mediaObject = new WXImageObject(bmp);
        // The thumbnail is always 150x150 with bilinear filtering, whatever the source
        // proportions; a 600x300 image comes out squashed to 150x150.
        msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 150, 150, true));
        bmp.recycle();
    }


    // 分享到微信：标题和描述都为空时分享本地图片，否则分享网页
    public void shareToWeChat(int flag, String url, String title, String description, int resIcon) {
        // Without WeChat the user sees a long toast and nothing is sent.
        if (!isWxInstalled()) {
            CustomToast a1 = CustomToast.makeText(context, "安装微信可分享", Toast.LENGTH_LONG);
            a1.show();
            VdsAgent.showToast(a1);
            return;
        }
        WXMediaMessage msg;
        //检查是不是分享的图片
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            attachThumbnail(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            // A resIcon of 0 selects the app's own applog icon as the thumbnail.
            if (resIcon == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                // The thumbnail bitmap is recycled right after setThumbImage, so the message must
                // not need the Bitmap object itself afterwards.
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resIcon);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }

        }

        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels each request with its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Flag 0 sends to a chat session and any other value to the timeline; the share button
        // passes 1, so it posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * A fresh IWXAPI is created and registered on each call, separate from the wxApi instance that
     * sends the request.
     */
    private boolean isWxInstalled() {
        final IWXAPI api;
        //IWXAPI 是第三方app和微信通信的openapi接口
        api = WXAPIFactory.createWXAPI(context, null);
        // 将app注册到微信
        api.registerApp(wxAppId);
        // 检查微信是否可用
        return api.isWXAppInstalled();
    }

}
