/*
 * Shows a course's video catalogue as a two-level or a three-level expandable list, chosen by the
 * level type in the fragment arguments, and sends taps on videos to the hosting ViewVideoAct.
 * Arguments are read once in onCreateView. Both lists are then built over the same data list, and
 * the matching refresh method finds the last-watched video by id or by title, stores its indices
 * and item on the activity and expands its group. A tap either asks the activity to request that
 * video or, for a share-gated video, opens a share dialog that posts an image to WeChat and five
 * seconds later calls the unlock endpoint, after which the activity reloads the list. The
 * activity's index fields are state shared with these methods, and the two update methods re-mark
 * the selection from them.
 */
package com.prisavan.fragments;

import adapter.SecondLevelVideoAdapter;
import adapter.ThreeLevelVideoAdapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import util.ImageSaver;
import util.HttpRequestHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.view.CustomToast;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表（二级或三级列表）
 */
public class ViewVideoListFragment extends BaseFragmentNew implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener {

    // 二级列表的ExpandableListView
    private ExpandableListView secondLevelView;
    // 三级列表的ExpandableListView
    private ExpandableListView threeLevelView;
    /**
     * Adapter for the two-level list; it holds the same dataList object as threeLevelAdapter, so
     * setIscheck changes made here show in whichever list is visible after a notify.
     */
    private SecondLevelVideoAdapter secondLevelAdapter;
    // 等级类型（2：两级列表 3：三级列表）
    private int levelType = 2;
    /**
     * Top-level groups passed in under "beanlist"; the refresh and update methods change the
     * ischeck flags of its items in place.
     */
    private ArrayList<VideolistOne> dataList;
    // 是否一进入列表便展开
    private boolean isExpand = false;
    public ThreeLevelVideoAdapter threeLevelAdapter;
    private ViewVideoAct activity;
    private String kpid;//上次练习的视频id
    /**
     * Static, so the value read from the most recent arguments is shared by every instance of this
     * fragment.
     */
    public static boolean isPushPage = false;
    private String historyTitle;//视频历史标题
    private String shareFlag;//分享标志
    private String courseId;//课程id
    private String module;//模块

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast below throws ClassCastException unless the host is a ViewVideoAct, because
        // every click path writes its selection into that activity's fields.
        View view = inflater.inflate(R.layout.view_video_list_fragment_layout, container, false);
        context = getActivity();
        activity = (ViewVideoAct) getActivity();
        // With no arguments the layout is returned as it is: initViews is skipped, so neither list
        // gets an adapter or listeners.
        if (getArguments() == null) return view;
        readArguments(getArguments());
        initViews(view);
        return view;
    }

    /**
     * Copies the launch arguments into fields; initViews needs them first, because the adapters
     * are built from dataList and shareFlag.
     */
    private void readArguments(Bundle bundle) {
        kpid = bundle.getString("kpid");
        isExpand = bundle.getBoolean("isExpand", false);
        isPushPage = bundle.getBoolean("isPushPage", false);
        historyTitle = bundle.getString("videohistoryTitle");
        // The level type is stored under the key "gradle"; a missing key gives 2, the two-level
        // list.
        levelType = bundle.getInt("gradle", 2);
        shareFlag = bundle.getString("isshare");
        // Unchecked cast of the serialized list; a missing key leaves dataList null, which the
        // refresh and update methods test for before looping.
        dataList = (ArrayList<VideolistOne>) bundle.getSerializable("beanlist");
        courseId = bundle.getString("courseId");
        module = bundle.getString("module");

    }

    /**
     * Builds both lists and their click handling, then shows one of them by levelType. A value
     * other than 2 or 3 changes neither list's visibility and runs neither refresh.
     */
    private void initViews(View view) {
        // 初始化二级列表
        secondLevelView = (ExpandableListView) view.findViewById(R.id.second_level_exlistview);
        // A null indicator removes the default expand arrow, and the shared empty view is shown
        // while the adapter has no groups.
        secondLevelView.setGroupIndicator(null);
        secondLevelView.setDividerHeight(0);
        secondLevelView.setChildDivider(null);
        secondLevelView.setEmptyView(view.findViewById(R.id.relayout_live));
        secondLevelAdapter = new SecondLevelVideoAdapter(context, dataList, shareFlag);
        secondLevelView.setAdapter(secondLevelAdapter);
        secondLevelView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            @Instrumented
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Reports the click to the VdsAgent tracking hook before the click is handled.
                VdsAgent.onChildClick(this, parent, v, groupPosition, childPosition, id);
                MainActivity.isEnabled = false;
                // Child clicks on the two-level list are the videos themselves, so the tapped item
                // is looked up as group then child.
                activity.currentTwo = dataList.get(groupPosition).getOnelist().get(childPosition);

                // The indices are kept on the activity so that updateSecondLevelCheck can later
                // mark this item as selected.
                activity.videoOneIndex = groupPosition;
                activity.videoTwoIndex = childPosition;
                activity.courseBackground = activity.currentTwo.getCover();
                activity.currentVid = activity.currentTwo.getVid();
                activity.videoHistoryTitle = activity.currentTwo.getTitle();
                // Access gate: a bought item (isbuy 1) is always requested. An unbought item with
                // isfree 2 is requested only when shareFlag is "1", otherwise the share dialog
                // opens. Any other isfree is requested. Example: isbuy 0, isfree 2, shareFlag "0"
                // gives the dialog.
                if (activity.currentTwo.getIsbuy() != 1) {
                    if (activity.currentTwo.getIsfree() == 2) {
                        if (shareFlag.equals("1")) {
                            activity.requestVideoCode(activity.courseId, activity.module, activity.currentVid, true);
                        } else {
                            showShareDialog();
                        }
                    } else {
                        activity.requestVideoCode(activity.courseId, activity.module, activity.currentVid, true);
                    }
                } else {
                    activity.requestVideoCode(activity.courseId, activity.module, activity.currentVid, true);
                }

                // Returning true marks the click as consumed, so the list does no default child
                // handling.
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }
        });
        // 初始化三级列表
        threeLevelView = (ExpandableListView) view.findViewById(R.id.three_level_exlistview);
        threeLevelView.setGroupIndicator(null);
        threeLevelView.setEmptyView(view.findViewById(R.id.relayout_live));
        // Same dataList and shareFlag as the two-level adapter; videos in this list are
        // third-level rows, so their taps arrive through the adapter's listener, not through
        // onChildClick.
        threeLevelAdapter = new ThreeLevelVideoAdapter(context, dataList, shareFlag);
        threeLevelView.setAdapter(threeLevelAdapter);
        threeLevelView.setOnGroupExpandListener(this);
        threeLevelView.setOnChildClickListener(this);
        // 三级列表的点击事件
        threeLevelAdapter.setOnVideoClickListener(new ThreeLevelVideoAdapter.OnVideoClickListener() {

            @Override
            public void onVideoClick(int oneIndex, int twoIndex, int threeIndex) {

                // The adapter reports all three indices, which resolve group, then child, then the
                // third-level video.
                activity.currentThree = dataList.get(oneIndex).getOnelist().get(twoIndex).getTwolist().get(threeIndex);
                activity.courseBackground = activity.currentThree.getCover();
                activity.currentVid = activity.currentThree.getVid();
                activity.videoHistoryTitle = activity.currentThree.getTitle();
                // Same gate as the two-level handler: only an unbought, isfree 2 video without
                // shareFlag "1" opens the share dialog.
                if (activity.currentThree.getIsbuy() != 1) {
                    if (activity.currentThree.getIsfree() == 2) {
                        if (shareFlag.equals("1")) {
                            activity.requestVideoCode(activity.courseId, activity.module, activity.currentVid, true);
                        } else {
                            showShareDialog();
                        }
                    } else {
                        activity.requestVideoCode(activity.courseId, activity.module, activity.currentVid, true);
                    }
                } else {
                    activity.requestVideoCode(activity.courseId, activity.module, activity.currentVid, true);
                }
            }
        });

        threeLevelView.setGroupIndicator(null);
        threeLevelView.setDividerHeight(0);
        threeLevelView.setChildDivider(null);
        // Group 0 is expanded by default; refreshThreeLevel may then expand the group of the
        // last-watched video as well.
        threeLevelView.expandGroup(0);
        threeLevelView.setDrawSelectorOnTop(true);

        // 根据传进来的等级类型来显示二级又或者三级列表
        if (levelType == 2) {
            secondLevelView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(secondLevelView, View.VISIBLE);
            threeLevelView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(threeLevelView, View.GONE);
            refreshSecondLevel();
        } else if (levelType == 3) {
            secondLevelView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(secondLevelView, View.GONE);
            threeLevelView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(threeLevelView, View.VISIBLE);
            refreshThreeLevel();
        }

    }

    // 刷新二级列表的内容
    private void refreshSecondLevel() {
        // Walks every group and child to find the last-watched video. A non-empty kpid is matched
        // against vid, and historyTitle is used only when kpid is empty. The loop does not stop at
        // a match, so the last match wins. Example: kpid matching group 1, child 2 sets the
        // indices to 1 and 2.
        secondLevelAdapter.notifyDataSetChanged();
        if (dataList == null) return;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getOnelist() != null) {
                for (int j = 0; j < dataList.get(i).getOnelist().size(); j++) {
                    VideolistTwo docQuestionIing = dataList.get(i).getOnelist().get(j);
                    if (!TextUtils.isEmpty(kpid)) {
                        if (TextUtils.equals(kpid, docQuestionIing.getVid())) {
                            activity.videoOneIndex = i;
                            activity.videoTwoIndex = j;
                        }
                    } else {
                        if (!TextUtils.isEmpty(historyTitle)) {
                            if (TextUtils.equals(docQuestionIing.getTitle(), historyTitle)) {
                                activity.videoOneIndex = i;
                                activity.videoTwoIndex = j;
                            }
                        }
                    }
                }
            }

        }
        // 如果传过来的表结构不为空，初始化当前文件对应的vid
        if (dataList.size() > 0) {
            try {
                // With no match the indices keep whatever the activity already held. If those do
                // not resolve to an item, or a child list is null, both fall back to 0, the first
                // child of the first group.
                activity.currentTwo = dataList.get(activity.videoOneIndex).getOnelist()
                        .get(activity.videoTwoIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                activity.videoOneIndex = 0;
                activity.videoTwoIndex = 0;
                activity.currentTwo = dataList.get(activity.videoOneIndex).getOnelist()
                        .get(activity.videoTwoIndex);
            }
            activity.currentVid = activity.currentTwo.getVid();

            // Marks the resolved item as checked in the shared data so the adapter can highlight
            // it.
            dataList.get(activity.videoOneIndex).getOnelist().get(activity.videoTwoIndex).setIscheck(true);

            // 将一级列表栏目进行展开
            secondLevelView.expandGroup(activity.videoOneIndex);
        }
    }

    // 刷新三级列表的内容
    private void refreshThreeLevel() {
        // Same search as refreshSecondLevel, one level deeper: kpid against vid first, otherwise
        // historyTitle against title, with the last match setting all three indices.
        threeLevelAdapter.notifyDataSetChanged();
        if (dataList == null) return;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getOnelist() != null) {
                for (int j = 0; j < dataList.get(i).getOnelist().size(); j++) {
                    if (dataList.get(i).getOnelist().get(j).getTwolist() != null) {
                        for (int k = 0; k < dataList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                            VideolistThree videolistThree = dataList.get(i).getOnelist().get(j).getTwolist().get(k);
                            if (!TextUtils.isEmpty(kpid)) {
                                if (TextUtils.equals(kpid, videolistThree.getVid())) {
                                    activity.videoOneIndex = i;
                                    activity.videoTwoIndex = j;
                                    activity.videoThreeIndex = k;
                                }
                            } else {
                                if (!TextUtils.isEmpty(historyTitle)) {
                                    if (TextUtils.equals(videolistThree.getTitle(), historyTitle)) {
                                        activity.videoOneIndex = i;
                                        activity.videoTwoIndex = j;
                                        activity.videoThreeIndex = k;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 如果传过来的表结构不为空，初始化当前文件对应的vid
        if (dataList.size() > 0) {
            try {
                // Indices that do not resolve, whether left from a missed search or stale on the
                // activity, reset to 0, 0, 0, the first video of the first child of the first
                // group.
                activity.currentThree = dataList.get(activity.videoOneIndex).getOnelist()
                        .get(activity.videoTwoIndex).getTwolist().get(activity.videoThreeIndex);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                activity.videoOneIndex = 0;
                activity.videoTwoIndex = 0;
                activity.videoThreeIndex = 0;
                activity.currentThree = dataList.get(activity.videoOneIndex).getOnelist()
                        .get(activity.videoTwoIndex).getTwolist().get(activity.videoThreeIndex);
            }
            activity.currentVid = activity.currentThree.getVid();

            // 将一级列表栏目进行展开
            threeLevelView.expandGroup(activity.videoOneIndex);
        }
    }

    /**
     * 清除二级列表的选中状态，并选中当前视频
     */
    public void updateSecondLevelCheck() {
        if (dataList == null) return;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getOnelist() != null) {
                for (int j = 0; j < dataList.get(i).getOnelist().size(); j++) {
                    dataList.get(i).getOnelist().get(j).setIscheck(false);
                }
            }
        }
        activity.currentOneIndex = activity.videoOneIndex;
        activity.currentTwoIndex = activity.videoTwoIndex;
        dataList.get(activity.videoOneIndex).getOnelist().get(activity.videoTwoIndex).setIscheck(true);
        // 将一级列表栏目进行展开
        secondLevelView.expandGroup(activity.videoOneIndex);
        secondLevelAdapter.notifyDataSetChanged();
    }

    /**
     * 清除三级列表的选中状态，并选中当前视频
     */
    public void updateThreeLevelCheck() {
        if (dataList == null) return;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getOnelist() != null) {
                for (int j = 0; j < dataList.get(i).getOnelist().size(); j++) {
                    if (dataList.get(i).getOnelist().get(j).getTwolist() != null) {
                        for (int k = 0; k < dataList.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                            dataList.get(i).getOnelist().get(j).getTwolist().get(k).setIscheck(false);
                        }
                    }
                }
            }
        }
        activity.currentOneIndex = activity.videoOneIndex;
        activity.currentTwoIndex = activity.videoTwoIndex;
        activity.currentThreeIndex = activity.videoThreeIndex;
        dataList.get(activity.videoOneIndex).getOnelist().get(activity.videoTwoIndex)
                .getTwolist().get(activity.videoThreeIndex).setIscheck(true);
        threeLevelAdapter.notifyDataSetChanged();
    }

    /**
     * Registered only on the three-level list. It keeps at most the new group and the playing
     * group open. Example: with four groups, video group 1 and group 3 just expanded, groups 0 and
     * 2 are collapsed.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // 一次只能展开一个栏目（当前播放的栏目除外）
        for (int i = 0; i < dataList.size(); i++) {
            if (i != groupPosition && i != activity.videoOneIndex) {
                threeLevelView.collapseGroup(i);
            }
        }
    }

    /**
     * Returning false leaves child clicks on the three-level list to the default handling; video
     * selection there comes from the adapter's OnVideoClickListener.
     */
    @Override
    @Instrumented
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        VdsAgent.onChildClick(this, parent, v, groupPosition, childPosition, id);
        VdsAgent.handleClickResult(new Boolean(false));
        return false;
    }

    /**
     * 分享弹窗
     */
    private void showShareDialog() {
        // 动态窗口
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // The dialog cannot be dismissed by the back key or by an outside touch, only by its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View dialogV = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The window is sized to the full display width and height, with a transparent background
        // and no padding, so the layout covers the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        lp = window.getAttributes();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        window.setAttributes(lp);
        dialogV.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The share image is decoded from resources, saved through ImageSaver under
                // "/SignShare.png", and shared with flag 1 and empty title and description, which
                // makes it an image post to the timeline. The 100 ms delay lets the dialog dismiss
                // first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 获取分享图片
                        Bitmap barcode = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx, null);
                        shareToWeChat(1, ImageSaver.saveBitmap(
                                barcode, "/SignShare.png"), "", "", 0);
                    }
                }, 100);
                dialog.dismiss();

                // The unlock request goes out five seconds after the tap, whatever the share
                // outcome, because nothing here waits for a result from WeChat.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareUnlock();
                    }
                }, 5000);
            }
        });

        dialogV.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogV);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 分享到微信
     *
     * @param flag        0 分享到聊天界面，其他值分享到朋友圈
     * @param savePath    网页链接，标题与描述都为空时为本地图片路径
     * @param title       标题
     * @param description 描述
     * @param thumbResId  缩略图资源id，0 表示使用应用图标
     */
    public void shareToWeChat(int flag, String savePath, String title, String description, int thumbResId) {
        // Without WeChat installed only a toast is shown and nothing is sent.
        if (!isWeChatInstalled()) {
            CustomToast toast = CustomToast.makeToast(context, "安装微信可分享", 1);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        WXMediaMessage msg;
        // A non-empty title or description makes a web page share with savePath as its URL; when
        // both are empty, savePath is read as a local image file instead.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = savePath;
            // 定义一个待分享的多媒体WXMediaMessage对象
            msg = new WXMediaMessage(webpage);
            // A thumbResId of 0 uses the app icon resource as the thumbnail; otherwise the given
            // resource is decoded.
            if (thumbResId == 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(bitmap);
                bitmap.recycle();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), thumbResId);
                msg.setThumbImage(bitmap);
                bitmap.recycle();
            }
        } else {
            // 定义一个待分享的多媒体对象
            msg = new WXMediaMessage();
            setImageMessage(msg, savePath);
        }
        msg.title = title;
        msg.description = description;
        // 构造一个Req，用于描述这个请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识一个请求，可以设置当前毫秒值
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 0代表聊天界面,1代表朋友圈
        if (flag == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // 调用api接口发送分享内容
        BaseActivity.wxApi.sendReq(req);
    }

    /**
     * 分享图片
     *
     * @param msg      待分享的消息
     * @param filePath 本地图片的路径
     */
    private void setImageMessage(WXMediaMessage msg, String filePath) {
        // The full decoded bitmap becomes the image object, and a copy scaled to exactly 150 by
        // 150, whatever the source's aspect ratio, becomes the thumbnail.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        WXImageObject imgObj = new WXImageObject(bitmap);
        msg.mediaObject = imgObj;
        // 设置缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumb);
        bitmap.recycle();
    }

    /**
     * 判断是否安装了微信
     */
    private boolean isWeChatInstalled() {
        // A new API instance is created and registered with the activity's appId on every call,
        // only to ask whether WeChat is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(activity.appId);
        boolean isInstalled = api.isWXAppInstalled();
        return isInstalled;
    }

    /**
     * 分享后请求解锁视频
     */
    public void shareUnlock() {
        // The unlock request carries the course id, module, user id and session id; the loading
        // indicator stays up until a response or error listener dismisses it.
        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("module", module);
        showLoading(false);
        HttpRequestHelper.request(context, getClass().getSimpleName(),
                App.baseUrl + "/knowPoint/sharingUnlock",
                "【章节课】分享解锁免费视频", params, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseShareResult((String) response);
                    }

                    public void parseShareResult(String result) {
                        dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt returns 0 for a missing errcode, so a response without it
                            // also counts as success. On success the activity reloads the list for
                            // this module.
                            if (jsonObject.optInt("errcode") == 0) {
                                showToast("恭喜你，解锁成功");
                                activity.loadVideoList(module);
                            } else {
                                showToast("解锁失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                    }

                });
    }

}
