/*
 * Shows a course's handout items in an ExpandableListView, marks which ones are already cached,
 * and starts single or batch downloads of them. The host ChapterClassDowloadActivity owns the
 * shared state: the module grade, the chapter tree, downloadedList and the task counters. Grade
 * "3" uses a three-level tree of group, chapter and lesson; grade "2" uses two levels of group and
 * chapter. A click handler picks one item or collects a batch, and requestKejianList asks the
 * server for the file addresses. parseKejianList stores the answer, and handler message 11 then
 * starts the download. A task that reposts itself on the same handler reloads the download lists
 * every five seconds and refreshes the flags, the badge, the size labels and the download-all
 * button.
 */
package com.prisavan.offline.fragment;

import adapter.ChapterListAdapter;
import adapter.LessonTreeAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import download.CoursewareDownloader;
import download.DownloadTaskUtil;
import download.FormatUtil;

import util.DateParser;
import util.HttpRequestHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;
import com.prisavan.offline.OfflineCacheManager;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the adapters' download callbacks and for group expansion,
 * so every click path ends in requestKejianList and then the handler below.
 */
public class SelectDowloadjiangyifragment extends BaseFragmentNew implements ChapterListAdapter.LessonDownloadListener, LessonTreeAdapter.GroupDownloadListener, LessonTreeAdapter.ChapterDownloadListener, LessonTreeAdapter.SectionDownloadListener, ExpandableListView.OnGroupExpandListener {
    private ExpandableListView expandableListView;
    private ChapterClassDowloadActivity downloadActivity;
    private LessonTreeAdapter lessonTreeAdapter;
    private ChapterListAdapter chapterListAdapter;
    /**
     * Id of the item picked by a single click; startDownloadTask reads it after the server
     * answers.
     */
    private String videoId;
    /**
     * Display title built by DateParser.buildTitle from the group's "one" text and the item title,
     * set by the same single-click paths as videoId.
     */
    private String videoTitle;
    /**
     * Decoded handout address used by a single download; parseKejianList sets it from the first
     * entry of the response.
     */
    private String kejianName;
    /**
     * Refreshed by updateNetworkState right before each download call, so it reflects the network
     * at download time, not at click time.
     */
    private boolean isWifi;
    /**
     * Last pipe-joined id string built by a batch click, for example "a|b|c".
     */
    private String vidList;
    /**
     * True when every item in the tree has a matching entry in downloadedList; refreshTask uses it
     * to disable the download-all button.
     */
    private boolean allDownloaded;
    /**
     * Set to false by single-item clicks and to true by the three batch callbacks, so the handler
     * knows which download path to run once message 11 arrives.
     */
    private boolean isBatchDownload = false;

    /**
     * Parallel to channelNumbers: index i of both lists comes from entry i of the last server
     * response.
     */
    private ArrayList<String> kejianList = new ArrayList<>();
    private ArrayList<String> channelNumbers = new ArrayList<>();
    /**
     * Lessons collected by a grade "3" group or chapter batch click, after purchase filtering,
     * removal of cached items and trimming to the cache limit.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> selectedLessons = new ArrayList<>();
    /**
     * Chapters collected by a grade "2" batch click, filtered in the same way as selectedLessons.
     */
    private ArrayList<ChaptersAndLessons.ListBean.OnelistBean> selectedChapters = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the list and the "nodownvideo" view, which the list shows while
        // its adapter has no groups.
        View view = inflater.inflate(R.layout.selectdw_jiangyi_layout, container, false);
        expandableListView = view.findViewById(R.id.jiangyiclass_list_elv);
        expandableListView.setEmptyView(view.findViewById(R.id.nodownvideo));
        // Flags are computed before the adapter is built, so the first draw already shows which
        // items are cached.
        initAdapters(view);
        // Starts the periodic refresh after one second; refreshTask then reposts itself every five
        // seconds.
        handler.postDelayed(refreshTask, 1000);
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to ChapterClassDowloadActivity; nearly every method reads
        // that activity's fields, so it has to be set here before onCreateView runs.
        downloadActivity = (ChapterClassDowloadActivity) getActivity();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending callback and message, which stops the refresh
            // loop and drops a queued message 11 so nothing runs after the fragment is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
    private void initAdapters(View view) {
        refreshDownloadedState();
        updateSelectAllState();
        // The module grade selects the list shape. For any grade other than "2" or "3", no adapter
        // is set and the list stays on its empty view.
        if (TextUtils.equals("3", downloadActivity.currentModule.getGrade())) {
            // Only the three-level tree collapses the other groups when one expands.
            expandableListView.setOnGroupExpandListener(this);
            lessonTreeAdapter = new LessonTreeAdapter(downloadActivity, downloadActivity.chaptersAndLessons);
            expandableListView.setAdapter(lessonTreeAdapter);
            // One listener type is registered per batch level: whole group, single chapter, and
            // grade "2" section.
            lessonTreeAdapter.setChapterDownloadListener((LessonTreeAdapter.ChapterDownloadListener) this);
            lessonTreeAdapter.setGroupDownloadListener((LessonTreeAdapter.GroupDownloadListener) this);
            lessonTreeAdapter.setSectionDownloadListener((LessonTreeAdapter.SectionDownloadListener) this);
        } else if (TextUtils.equals("2", downloadActivity.currentModule.getGrade())) {
            chapterListAdapter = new ChapterListAdapter(downloadActivity, downloadActivity.chaptersAndLessons);
            expandableListView.setAdapter(chapterListAdapter);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                @Instrumented
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                    VdsAgent.onChildClick(this, expandableListView, view, groupPosition, childPosition, l);
                    // A single child click always takes the one-item path, even if a batch was
                    // requested earlier.
                    isBatchDownload = false;
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = downloadActivity.chaptersAndLessons.getList().get(groupPosition).getOnelist().get(childPosition);
                    videoId = onelistBean.getVid();
                    videoTitle = DateParser.buildTitle(downloadActivity.chaptersAndLessons.getList().get(groupPosition).getOne(), null, onelistBean.getTitle());
                    // An item can be downloaded only when it is bought ("1") or free ("1");
                    // otherwise a toast explains that it has not been purchased.
                    if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                        // An item that is already cached is reported with a toast instead of being
                        // requested again.
                        if (CoursewareDownloader.isDownloaded(context, videoId)) {
                            CustomToast toast = CustomToast.create(context, "您已缓存过该讲义", 1);
                            toast.show();
                            VdsAgent.showToast(toast);
                        } else {
                            requestKejianList(videoId);
                        }
                    } else {
                        CustomToast toast = CustomToast.create(downloadActivity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                    // Returning true marks the click as handled, so the list does not run its
                    // default child-click behaviour.
                    VdsAgent.handleClickResult(new Boolean(true));
                    return true;
                }
            });
            chapterListAdapter.setLessonDownloadListener(this);
        }
    }
    /**
     * Rebuilds the isdownall flags in the chapter tree from downloadedList, matching getUrlid
     * against each item's getVid; the adapters read these flags when they redraw.
     */
    private void refreshDownloadedState() {
        if (TextUtils.equals("3", downloadActivity.currentModule.getGrade())) {
            for (int i = 0; i < downloadActivity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listBean = downloadActivity.chaptersAndLessons.getList().get(i);
                // Starts true and is cleared by the first section that is not complete, so a
                // chapter counts as complete only when all its sections are.
                boolean wholeChapterDownloaded = true;
                for (int j = 0; j < listBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                    // Starts true, so a section with no lessons counts as fully downloaded.
                    boolean wholeSectionDownloaded = true;
                    for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(k);
                        // Linear search: reaching the last index without a match marks the section
                        // incomplete. For example, with cached ids A and B and a lesson id C,
                        // there is no match at index 0, and index 1 is the last, so the flag turns
                        // false.
                        for (int l = 0; l < downloadActivity.downloadedList.size(); l++) {
                            if (TextUtils.equals(downloadActivity.downloadedList.get(l).getUrlid(), twolistBean.getVid())) {
                                break;
                            } else {
                                if (l == downloadActivity.downloadedList.size() - 1) {
                                    wholeSectionDownloaded = false;
                                }
                            }
                        }
                        // An empty downloadedList never enters the search loop above, so this
                        // check is what clears the flag in that case.
                        if (downloadActivity.downloadedList == null || downloadActivity.downloadedList.size() < 1) {
                            wholeSectionDownloaded = false;
                        }
                    }
                    onelistBean.setIsdownall(wholeSectionDownloaded);
                    if (!wholeSectionDownloaded) {
                        wholeChapterDownloaded = false;
                    }
                }
                listBean.setIsdownall(wholeChapterDownloaded);
            }
        } else if (TextUtils.equals("2", downloadActivity.currentModule.getGrade())) {
            for (int i = 0; i < downloadActivity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listBean = downloadActivity.chaptersAndLessons.getList().get(i);
                boolean wholeGroupDownloaded = true;
                for (int j = 0; j < listBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                    // In grade "2" only the group flag is stored; each chapter's result feeds the
                    // group flag but is not written back to the chapter.
                    boolean oneDownloaded = true;
                    for (int k = 0; k < downloadActivity.downloadedList.size(); k++) {
                        if (TextUtils.equals(downloadActivity.downloadedList.get(k).getUrlid(), onelistBean.getVid())) {
                            break;
                        } else {
                            if (k == downloadActivity.downloadedList.size() - 1) {
                                oneDownloaded = false;
                            }
                        }
                    }
                    // The search loop does not run for an empty list, so this line covers that
                    // case.
                    if (downloadActivity.downloadedList == null || downloadActivity.downloadedList.size() < 1) {
                        oneDownloaded = false;
                    }
                    // In grade "2" the group flag is cleared by the first chapter that is not
                    // downloaded, so the group is complete only when all chapters are.
                    if (!oneDownloaded) {
                        wholeGroupDownloaded = false;
                    }
                }
                listBean.setIsdownall(wholeGroupDownloaded);
            }
        }
    }
    /**
     * Flattens every leaf item for the current grade and counts how many have a match in
     * downloadedList. For example, 3 matches out of 5 items gives false. An empty tree gives 0 ==
     * 0 and so counts as all downloaded.
     */
    private void updateSelectAllState() {
        if (TextUtils.equals("3", downloadActivity.currentModule.getGrade())) {
            // Grade "3" leaves are lessons, the third level of the tree.
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> list = new ArrayList<>();
            for (int i = 0; i < downloadActivity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listBean = downloadActivity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < listBean.getOnelist().size(); j++) {
                    ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(j);
                    for (int k = 0; k < onelistBean.getTwolist().size(); k++) {
                        list.add(onelistBean.getTwolist().get(k));
                    }
                }
            }

            int downloadedNum = 0;
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < downloadActivity.downloadedList.size(); j++) {
                    if (TextUtils.equals(downloadActivity.downloadedList.get(j).getUrlid(), list.get(i).getVid())) {
                        downloadedNum++;
                    }
                }
            }
            if (downloadedNum == list.size()) {
                allDownloaded = true;
            } else {
                allDownloaded = false;
            }
        } else if (TextUtils.equals("2", downloadActivity.currentModule.getGrade())) {
            // Grade "2" leaves are chapters, the second level of the tree.
            ArrayList<ChaptersAndLessons.ListBean.OnelistBean> list = new ArrayList<>();
            for (int i = 0; i < downloadActivity.chaptersAndLessons.getList().size(); i++) {
                ChaptersAndLessons.ListBean listBean = downloadActivity.chaptersAndLessons.getList().get(i);
                for (int j = 0; j < listBean.getOnelist().size(); j++) {
                    list.add(listBean.getOnelist().get(j));
                }
            }
            int downloadedNum = 0;
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < downloadActivity.downloadedList.size(); j++) {
                    if (TextUtils.equals(downloadActivity.downloadedList.get(j).getUrlid(), list.get(i).getVid())) {
                        downloadedNum++;
                    }
                }
            }
            if (downloadedNum == list.size()) {
                allDownloaded = true;
            } else {
                allDownloaded = false;
            }
        }
    }
    /**
     * Runs on the fragment's handler. It reloads the activity's lists from downloadHelper on every
     * tick, but updates this fragment's views only while the activity's currentTab is 2.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            downloadActivity.downloadedList = downloadActivity.downloadHelper.getDownloadedList();
            downloadActivity.downloadingList = downloadActivity.downloadHelper.getDownloadingList();
            // The badge count is the sum of running, waiting and paused tasks, for example 2 + 3 +
            // 1 = 6.
            downloadActivity.taskCount = downloadActivity.downloadingList.size() + downloadActivity.waitingTasks.size() + downloadActivity.pausedTasks.size();
            // Reset to zero before formatting, so the "已下载" label shows whatever size the activity
            // holds after refreshTasks runs.
            downloadActivity.downloadedSize = 0;
            if (downloadActivity.currentTab == 2) {
                // The activity refreshes its own task lists first, then the flags here are
                // recomputed against the downloadedList that was just reloaded.
                downloadActivity.refreshTasks();
                refreshDownloadedState();
                updateSelectAllState();
                if (downloadActivity.taskCount > 0) {
                    // The badge is reset before a new count is set; if setCount throws, the error
                    // is printed and the badge stays reset.
                    downloadActivity.taskCountBadge.reset();
                    try {
                        downloadActivity.taskCountBadge.setCount(downloadActivity.taskCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    downloadActivity.taskCountBadge.reset();
                }
                downloadActivity.downloadedSizeView.setText("已下载" + FormatUtil.formatSize(downloadActivity.downloadedSize));
                downloadActivity.remainingSpaceView.setText("剩余" + OfflineCacheManager.formatSize(OfflineCacheManager.getFreeSpace(), false));
                // Only one of the two adapters exists for a given grade, so each is null-checked
                // before it is told to redraw.
                if (lessonTreeAdapter != null) {
                    lessonTreeAdapter.notifyDataSetChanged();
                }
                if (chapterListAdapter != null) {
                    chapterListAdapter.notifyDataSetChanged();
                }

                // When every item is cached, the download-all button is greyed out and disabled;
                // otherwise its enabled colours come back.
                if (allDownloaded) {
                    downloadActivity.downloadAllButton.setEnabled(false);
                    downloadActivity.downloadAllButton.setTextColor(downloadActivity.getResources().getColor(R.color.gb3b3b3));
                    downloadActivity.downloadAllButton.setBackgroundResource(R.drawable.shape_undown_all);

                } else {
                    downloadActivity.downloadAllButton.setEnabled(true);
                    downloadActivity.downloadAllButton.setTextColor(downloadActivity.getResources().getColor(R.color.theme_bar_title));
                    downloadActivity.downloadAllButton.setBackgroundResource(R.drawable.delete_files_all_shape);
                }
            }
            // Reposts on every run, whichever tab is showing, so the loop runs until onDestroy
            // clears the handler.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Time of the last accepted request, used to drop taps that come less than 1500 ms after it.
     * For example, taps at 1000 ms and 2000 ms differ by 1000, so the second tap is ignored.
     */
    long lastRequestTime = 0;
    /**
     * The parameter shadows the vidList field. It is a single id for one-item clicks or a
     * pipe-joined list for batches, and it is sent as "channelnumber".
     */
    public void requestKejianList(String vidList) {
        if (System.currentTimeMillis() - lastRequestTime < 1500) return;
        lastRequestTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserInfo(context).getUid());
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        params.put("channelnumber", vidList);
        params.put("courseid", downloadActivity.course.getId());
        // The module's id is sent as "type" together with the course id and the user's session.
        params.put("type", downloadActivity.currentModule.getModule());
        // The request goes through HttpRequestHelper under this fragment's requestTag. One
        // listener handles success and error codes, and the other handles network failure.
        HttpRequestHelper.request(context, requestTag, App.baseUrl + "/knowPoint/getKejianList", "【章节课】批量获取讲义地址", params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = (String) response;
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    // errcode 0 is success. 10004 and 10003 open confirm dialogs, and any other
                    // code shows the server's errmsg as a toast.
                    if (errcode == 0) {
                        // Message 11 is sent only when "list" is present and holds at least one
                        // entry.
                        if (jsonObject.has("list")) {
                            JSONArray list = jsonObject.optJSONArray("list");
                            if (list != null && list.length() > 0) {
                                // The parsed lists must be filled before message 11 is queued,
                                // because the handler's download methods read them.
                                parseKejianList(list);
                                handler.sendEmptyMessage(11);
                            }
                        }
                    } else if (errcode == 10004) {
                        context.getResources();
                        downloadActivity.showConfirmDialog("升级题库", errmsg, "升级题库", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View clickID) {
                                startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId", downloadActivity.course.getId()));
                            }
                        }, "放弃", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View clickID) {
                                dismissProgress();
                            }
                        }, true);
                    } else if (errcode == 10003) {
                        getResources();
                        downloadActivity.showConfirmDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View clickID) {
                                context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", downloadActivity.course.getId()).putExtra("from", false));
                            }
                        }, "返 回", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View clickID) {
                                dismissProgress();
                            }
                        }, true);
                    } else {
                        showToast(errmsg);
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed, so no download starts and no message
                    // reaches the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress indicator is dismissed and the network_error
                // string is shown.
                dismissProgress();
                showToastRes(R.string.network_error);
            }
        });
    }


    /**
     * Replaces the previous response: both lists are cleared, then each entry adds its URL-decoded
     * "kejian" and its raw "channelnumber", which keeps the two lists index-aligned.
     */
    private void parseKejianList(JSONArray list) {
        if (kejianList != null && kejianList.size() > 0) {
            kejianList.clear();
        }
        if (channelNumbers != null && channelNumbers.size() > 0) {
            channelNumbers.clear();
        }
        for (int i = 0; i < list.length(); i++) {
            // optString returns an empty string for a missing key, so an entry without "kejian" or
            // "channelnumber" still adds one element to each list.
            JSONObject jsonObject = list.optJSONObject(i);
            String kejian = jsonObject.optString("kejian");
            String channelNumber = jsonObject.optString("channelnumber");
            try {
                // If decoding throws, the raw encoded value is kept and added unchanged.
                kejian = URLDecoder.decode(kejian, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianList.add(kejian);
            channelNumbers.add(channelNumber);
            // The single-download name is always entry 0's decoded kejian, whatever the loop
            // index.
            kejianName = kejianList.get(0);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every group except the one just opened, so at most one group stays expanded.
        for (int i = 0; i < downloadActivity.chaptersAndLessons.getList().size(); i++) {
            if (i != groupPosition) {
                expandableListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onLessonDownloadClick(int groupPosition, int chapterPosition, int lessonPosition) {
        isBatchDownload = false;
        ChaptersAndLessons.ListBean listBean = downloadActivity.chaptersAndLessons.getList().get(groupPosition);
        ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(chapterPosition);
        ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(lessonPosition);
        if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
            videoId = twolistBean.getVid();
            // The title is built from the group's text and the lesson title; the chapter title is
            // not part of it.
            videoTitle = DateParser.buildTitle(downloadActivity.chaptersAndLessons.getList().get(groupPosition).getOne(), null, twolistBean.getTitle());
            if (CoursewareDownloader.isDownloaded(context, videoId)) {
                CustomToast toast = CustomToast.create(context, "您已缓存过该讲义", 1);
                toast.show();
                VdsAgent.showToast(toast);
            } else {
                requestKejianList(videoId);
            }

        } else {
            CustomToast toast = CustomToast.create(downloadActivity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    @Override
    public void onGroupDownloadClick(ChaptersAndLessons.ListBean listBean) {
        isBatchDownload = true;
        if (selectedLessons.size() > 0) {
            selectedLessons.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> list = new ArrayList<>();
        for (int i = 0; i < listBean.getOnelist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(i);
            for (int j = 0; j < onelistBean.getTwolist().size(); j++) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(j);
                if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                    list.add(twolistBean);
                }
            }
        }
        // The selection is rebuilt on each click, so earlier batch picks never carry over.
        selectedLessons.addAll(list);
        for (int i = 0; i < selectedLessons.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = selectedLessons.get(i);
            for (int j = 0; j < downloadActivity.downloadedList.size(); j++) {
                String lessonId = downloadActivity.downloadedList.get(j).getUrlid();
                if (TextUtils.equals(twolistBean.getVid(), lessonId)) {
                    selectedLessons.remove(i);
                    // After a removal the scan restarts from index 0, because the loop's i++ turns
                    // -1 into 0. Removals therefore never skip the element that shifted into slot
                    // i.
                    i = -1;
                    break;
                }
            }
        }
        // The cache holds at most 100 items, so lessons are dropped from the end until the
        // selection fits. With 95 cached and 8 selected, the room is 5, so the last 3 are removed.
        // With 100 or more cached, everything is removed.
        if (selectedLessons.size() > 100 - downloadActivity.downloadedList.size()) {
            int index = selectedLessons.size() - 1;
            while (index < selectedLessons.size() && selectedLessons.size() > 100 - downloadActivity.downloadedList.size()) {
                selectedLessons.remove(index);
                index = selectedLessons.size() - 1;
            }
        }
        // An empty selection gets a toast only when the cache is full; when everything was already
        // cached, it returns silently on the next line.
        if (selectedLessons.size() < 1 && downloadActivity.downloadedList.size() >= 100) {
            CustomToast toast = CustomToast.create(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", 1);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        if (selectedLessons.size() < 1) return;
        boolean isComma = false;
        StringBuffer sb = new StringBuffer();
        // Builds ids separated by "|", with the separator before every id after the first; lessons
        // x, y and z give "x|y|z".
        for (int i = 0; i < selectedLessons.size(); i++) {
            if (isComma && selectedLessons.size() > 0 && !selectedLessons.toString().endsWith("|")) {
                sb.append("|");
            }
            sb.append(selectedLessons.get(i).getVid());
            isComma = true;
        }
        vidList = sb.toString();
        requestKejianList(vidList);
    }

    @Override
    public void onChapterDownloadClick(ChaptersAndLessons.ListBean.OnelistBean onelistBean) {
        isBatchDownload = true;
        if (selectedLessons.size() > 0) {
            selectedLessons.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean.TwolistBean> list = new ArrayList<>();
        for (int i = 0; i < onelistBean.getTwolist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = onelistBean.getTwolist().get(i);
            if (TextUtils.equals(twolistBean.getIsbuy(), "1") || TextUtils.equals(twolistBean.getIsfree(), "1")) {
                list.add(twolistBean);
            }
        }
        // Filtered items are added to the cleared selection, and the cached ones are then removed
        // by the restarting scan below.
        selectedLessons.addAll(list);
        for (int i = 0; i < selectedLessons.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = selectedLessons.get(i);
            for (int j = 0; j < downloadActivity.downloadedList.size(); j++) {
                String lessonId = downloadActivity.downloadedList.get(j).getUrlid();
                if (TextUtils.equals(twolistBean.getVid(), lessonId)) {
                    selectedLessons.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // Trims from the end until the selection plus the cached count is at most 100.
        if (selectedLessons.size() > 100 - downloadActivity.downloadedList.size()) {
            int index = selectedLessons.size() - 1;
            while (index < selectedLessons.size() && selectedLessons.size() > 100 - downloadActivity.downloadedList.size()) {
                selectedLessons.remove(index);
                index = selectedLessons.size() - 1;
            }
        }
        if (selectedLessons.size() < 1 && downloadActivity.downloadedList.size() >= 100) {
            CustomToast toast = CustomToast.create(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", 1);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        if (selectedLessons.size() < 1) return;
        boolean isComma = false;
        StringBuffer sb = new StringBuffer();
        // Joins the remaining lesson ids with "|" in selection order for the channelnumber
        // parameter.
        for (int i = 0; i < selectedLessons.size(); i++) {
            if (isComma && selectedLessons.size() > 0 && !selectedLessons.toString().endsWith("|")) {
                sb.append("|");
            }
            sb.append(selectedLessons.get(i).getVid());
            isComma = true;
        }
        vidList = sb.toString();
        requestKejianList(vidList);
    }
    @Override
    public void onSectionDownloadClick(ChaptersAndLessons.ListBean listBean) {
        isBatchDownload = true;
        if (selectedChapters.size() > 0) {
            selectedChapters.clear();
        }
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> list = new ArrayList<>();
        for (int i = 0; i < listBean.getOnelist().size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = listBean.getOnelist().get(i);
            if (TextUtils.equals(onelistBean.getIsbuy(), "1") || TextUtils.equals(onelistBean.getIsfree(), "1")) {
                list.add(onelistBean);
            }
        }
        selectedChapters.addAll(list);
        // The restart with i = -1 after each removal makes sure every remaining chapter is checked
        // against the whole cached list.
        for (int i = 0; i < selectedChapters.size(); i++) {
            ChaptersAndLessons.ListBean.OnelistBean onelistBean = selectedChapters.get(i);
            for (int j = 0; j < downloadActivity.downloadedList.size(); j++) {
                String lessonId = downloadActivity.downloadedList.get(j).getUrlid();
                if (TextUtils.equals(onelistBean.getVid(), lessonId)) {
                    selectedChapters.remove(i);
                    i = -1;
                    break;
                }
            }
        }
        // With 98 cached and 4 chosen chapters, the room is 2, so the last two chapters are
        // removed.
        if (selectedChapters.size() > 100 - downloadActivity.downloadedList.size()) {
            int index = selectedChapters.size() - 1;
            while (index < selectedChapters.size() && selectedChapters.size() > 100 - downloadActivity.downloadedList.size()) {
                selectedChapters.remove(index);
                index = selectedChapters.size() - 1;
            }
        }
        if (selectedChapters.size() < 1 && downloadActivity.downloadedList.size() >= 100) {
            CustomToast toast = CustomToast.create(context, "您最多只能缓存100个讲义,\n如果还需要下载讲义，\n请先到离线缓存管理界面删除已经看过的讲义！", 1);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        if (selectedChapters.size() < 1) return;
        boolean isComma = false;
        StringBuffer sb = new StringBuffer();
        // The chapter ids joined here are what the server receives as channelnumber.
        for (int i = 0; i < selectedChapters.size(); i++) {
            if (isComma && selectedChapters.size() > 0 && !selectedChapters.toString().endsWith("|")) {
                sb.append("|");
            }
            sb.append(selectedChapters.get(i).getVid());
            isComma = true;
        }
        vidList = sb.toString();
        requestKejianList(vidList);
    }
    // 开始下载
    private void startDownloadTask() {
        // Runs after parseKejianList, so kejianName is the first decoded address from the
        // response, while videoTitle and videoId come from the click that started the request.
        updateNetworkState();
        CoursewareDownloader.download(downloadActivity, isWifi, kejianName, videoTitle, videoId, downloadActivity.currentModule.getModule(), downloadActivity.currentModule.getTitle(), true);
    }
    private void updateNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) downloadActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Wi-Fi is detected only through the active network's type; no active network, or any
        // other type, counts as not Wi-Fi.
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }
    // 批量下载
    private void startBatchDownload() {
        // The batch path follows the grade, so lessons are downloaded in grade "3" and chapters in
        // grade "2"; any other grade does nothing.
        if (TextUtils.equals("3", downloadActivity.currentModule.getGrade())) {
            downloadSelectedLessons();
        } else if (TextUtils.equals("2", downloadActivity.currentModule.getGrade())) {
            downloadSelectedChapters();
        }
    }

    private void downloadSelectedLessons() {
        // Titles are taken in selection order, while the address and channel lists keep the order
        // of the server response.
        updateNetworkState();
        ArrayList<String> videoTitles = new ArrayList<>();
        ArrayList<String> videoIds = new ArrayList<>();
        for (int i = 0; i < selectedLessons.size(); i++) {
            videoTitles.add(selectedLessons.get(i).getTitle());
            videoIds.add(selectedLessons.get(i).getVid());
        }
        // The batch goes to DownloadTaskUtil with the decoded addresses, the titles, the channel
        // numbers, and the course and module titles.
        DownloadTaskUtil.downloadBatch(downloadActivity, isWifi, kejianList, videoTitles, channelNumbers, downloadActivity.course.getTitle(), downloadActivity.currentModule.getModule(), downloadActivity.currentModule.getTitle(), true);
    }

    private void downloadSelectedChapters() {
        // Titles come from the chapters chosen by onSectionDownloadClick.
        updateNetworkState();
        ArrayList<String> videoTitles = new ArrayList<>();
        ArrayList<String> videoIds = new ArrayList<>();
        for (int i = 0; i < selectedChapters.size(); i++) {
            videoTitles.add(selectedChapters.get(i).getTitle());
            videoIds.add(selectedChapters.get(i).getVid());
        }
        DownloadTaskUtil.downloadBatch(downloadActivity, isWifi, kejianList, videoTitles, channelNumbers, downloadActivity.course.getTitle(), downloadActivity.currentModule.getModule(), downloadActivity.currentModule.getTitle(), true);
    }
    // 讲义地址获取完成后开始下载
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                if (isBatchDownload) {
                    startBatchDownload();
                } else {
                    startDownloadTask();
                }
            }
            super.handleMessage(msg);
        }
    };
}
