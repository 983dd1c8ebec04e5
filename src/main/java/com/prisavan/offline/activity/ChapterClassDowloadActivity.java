/*
 * Builds the chapter download page from three JSON extras and switches between a handout fragment
 * and a task list. onCreate parses the extras with Gson and closes the page if any is missing. It
 * then reads the courseware downloads from OfflineDownloadManager and puts
 * SelectDowloadjiangyifragment into the content frame. Opening the tasks tab reloads both lists,
 * fills the task list and sets the badge. The download-all button shows only on the handout tab
 * and hands the first unfinished group of chaptersAndLessons to the fragment.
 */
package com.prisavan.offline.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.ClassTrem;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.offline.DownloadTaskManager.DownloadRecord;
import com.prisavan.offline.OfflineDownloadManager;
import com.prisavan.offline.fragment.SelectDowloadjiangyifragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Download page of a chapter course: the handouts of the course tree to pick for download
 * (SelectDowloadjiangyifragment, tab 2) and the downloads still running (tab 1).
 * <p>
 * Extras (JSON): chaptersAndLessons (ChaptersAndLessons), course (HomeSelectCourse.CourseListBean)
 * and classTrembean (ClassTrem.ListBean, the module of the course).
 */
public class ChapterClassDowloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab ids, used by showTab and stored in currentTab.
     */
    private static final int TAB_TASKS = 1;
    private static final int TAB_HANDOUTS = 2;

    /** The module the tree belongs to: its grade ("2": two levels, "3": three levels), id and name. */
    public static class CourseModule {
        /**
         * Copied from chaptersAndLessons.getGrade; downloadNextGroup compares it with "3" to
         * choose the kind of group click.
         */
        private final String grade;
        private final String module;
        private final String title;

        CourseModule(String grade, String module, String title) {
            this.grade = grade;
            this.module = module;
            this.title = title;
        }

        public String getGrade() {
            return grade;
        }

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }
    }

    /** Small red count over the tasks tab; hidden when reset. */
    public static class CountBadge extends TextView {

        public CountBadge(Context context) {
            super(context);
            setTextColor(Color.WHITE);
            setTextSize(10);
            setGravity(Gravity.CENTER);
            setBackgroundResource(R.drawable.shape_download_badge);
            setVisibility(GONE);
        }

        public void reset() {
            setText("");
            setVisibility(GONE);
        }

        public void setCount(int count) {
            // Counts above 99 show as 99+, and zero or less hides the badge.
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    public ChaptersAndLessons chaptersAndLessons;
    public HomeSelectCourse.CourseListBean course;
    public CourseModule currentModule;

    /**
     * A shared singleton, so this page sees the same courseware records as every other user of
     * OfflineDownloadManager.getInstance.
     */
    public final OfflineDownloadManager downloadHelper = OfflineDownloadManager.getInstance();
    /**
     * Snapshots taken in onCreate and again each time the tasks tab opens; they do not follow
     * later progress on their own.
     */
    public List<DownloadRecord> downloadedList = new ArrayList<>();
    public List<DownloadRecord> downloadingList = new ArrayList<>();
    /** The downloader has no waiting or paused state, so these stay empty. */
    public List<DownloadRecord> waitingTasks = new ArrayList<>();
    public List<DownloadRecord> pausedTasks = new ArrayList<>();
    /** Downloads not finished yet, shown on the badge. */
    public int taskCount;
    /** Bytes of the downloaded handouts. */
    public long downloadedSize;
    /**
     * Starts on the handout tab, matching the showTab call at the end of onCreate.
     */
    public int currentTab = TAB_HANDOUTS;

    public CountBadge taskCountBadge;
    public TextView downloadedSizeView, remainingSpaceView, downloadAllButton;

    private TextView handoutTab, taskTab;
    private FrameLayout contentLayout;
    private ListView taskListView;
    private ArrayAdapter<String> taskAdapter;
    private SelectDowloadjiangyifragment handoutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_class_download);
        Gson gson = new Gson();
        chaptersAndLessons = gson.fromJson(getIntent().getStringExtra("chaptersAndLessons"), ChaptersAndLessons.class);
        course = gson.fromJson(getIntent().getStringExtra("course"), HomeSelectCourse.CourseListBean.class);
        ClassTrem.ListBean module = gson.fromJson(getIntent().getStringExtra("classTrembean"), ClassTrem.ListBean.class);
        // A missing extra parses to null; the page then closes before any view is touched, so
        // later code may rely on all three being set.
        if (chaptersAndLessons == null || course == null || module == null) {
            showToastRes(R.string.unknown_error);
            finish();
            return;
        }
        // The grade comes from the tree; the id and title come from the module extra.
        currentModule = new CourseModule(chaptersAndLessons.getGrade(), module.getModule(), module.getTitle());
        downloadedList = downloadHelper.getDownloadedList();
        downloadingList = downloadHelper.getDownloadingList();

        ImageView backImage = (ImageView) findViewById(R.id.download_back_iv);
        TextView titleText = (TextView) findViewById(R.id.download_title_tv);
        handoutTab = (TextView) findViewById(R.id.download_tab_handout_tv);
        taskTab = (TextView) findViewById(R.id.download_tab_task_tv);
        FrameLayout badgeLayout = (FrameLayout) findViewById(R.id.download_badge_fl);
        contentLayout = (FrameLayout) findViewById(R.id.download_content_fl);
        taskListView = (ListView) findViewById(R.id.download_task_lv);
        TextView taskEmptyText = (TextView) findViewById(R.id.download_task_empty_tv);
        downloadedSizeView = (TextView) findViewById(R.id.download_size_tv);
        remainingSpaceView = (TextView) findViewById(R.id.download_space_tv);
        downloadAllButton = (TextView) findViewById(R.id.download_all_tv);

        // Falls back to the course title when the module has no title.
        titleText.setText(TextUtils.isEmpty(module.getTitle()) ? course.getTitle() : module.getTitle());
        taskCountBadge = new CountBadge(this);
        // The badge is added in code to the top end corner of badgeLayout and starts hidden.
        badgeLayout.addView(taskCountBadge, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        // Rows are plain strings built in refreshTasks; the list starts empty.
        taskAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        taskListView.setAdapter(taskAdapter);
        taskListView.setEmptyView(taskEmptyText);

        backImage.setOnClickListener(this);
        handoutTab.setOnClickListener(this);
        taskTab.setOnClickListener(this);
        downloadAllButton.setOnClickListener(this);

        handoutFragment = new SelectDowloadjiangyifragment();
        // The fragment stays in download_content_fl, which showTab hides and shows instead of
        // replacing the fragment, so its state survives tab switches.
        getSupportFragmentManager().beginTransaction().replace(R.id.download_content_fl, handoutFragment).commit();
        showTab(TAB_HANDOUTS);
    }

    /** Re-reads the task list and the size of what is downloaded. */
    public void refreshTasks() {
        // Uses the current downloadingList and downloadedList fields without reloading them;
        // showTab reloads them first.
        taskAdapter.clear();
        for (DownloadRecord record : downloadingList) {
            // Each running download becomes a text row of its title followed by 下载中.
            taskAdapter.add(record.getTitle() + "    下载中");
        }
        taskAdapter.notifyDataSetChanged();
        long size = 0;
        for (DownloadRecord record : downloadedList) {
            // Example: two handouts of 300 KB and 200 KB give a downloadedSize of 512,000 bytes.
            size += record.getSize();
        }
        downloadedSize = size;
    }

    private void showTab(int tab) {
        currentTab = tab;
        boolean handouts = tab == TAB_HANDOUTS;
        // The handout frame and the task list are shown in turn, so exactly one of them is
        // visible.
        contentLayout.setVisibility(handouts ? View.VISIBLE : View.GONE);
        taskListView.setVisibility(handouts ? View.GONE : View.VISIBLE);
        downloadAllButton.setVisibility(handouts ? View.VISIBLE : View.GONE);
        handoutTab.setSelected(handouts);
        taskTab.setSelected(!handouts);
        // The lists are reloaded only when the tasks tab opens; the handout tab keeps whatever was
        // loaded before.
        if (!handouts) {
            downloadedList = downloadHelper.getDownloadedList();
            downloadingList = downloadHelper.getDownloadingList();
            // With waitingTasks and pausedTasks empty, the count equals the running downloads: 3
            // running gives a badge of 3.
            taskCount = downloadingList.size() + waitingTasks.size() + pausedTasks.size();
            refreshTasks();
            taskCountBadge.setCount(taskCount);
        }
    }

    /**
     * Downloads the next group of the tree that is not complete yet, one group per tap, since the
     * handout request of a group must come back before the next one is sent.
     */
    private void downloadNextGroup() {
        // Hands over the first group whose isIsdownall is false and then returns; when every group
        // is complete, a tap does nothing.
        for (ChaptersAndLessons.ListBean group : chaptersAndLessons.getList()) {
            if (!group.isIsdownall()) {
                // Grade 3 trees go through the fragment's group handler, and all others through
                // its section handler.
                if ("3".equals(currentModule.getGrade())) {
                    handoutFragment.onGroupDownloadClick(group);
                } else {
                    handoutFragment.onSectionDownloadClick(group);
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_back_iv) {
            finish();
        } else if (id == R.id.download_tab_handout_tv) {
            showTab(TAB_HANDOUTS);
        } else if (id == R.id.download_tab_task_tv) {
            showTab(TAB_TASKS);
        } else if (id == R.id.download_all_tv) {
            downloadNextGroup();
        }
    }
}
