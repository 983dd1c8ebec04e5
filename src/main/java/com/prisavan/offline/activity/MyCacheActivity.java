/*
 * Lists offline downloads from one of two managers at a time, videos or handouts, chosen by the
 * showingVideos flag that the tab clicks flip. refresh rebuilds the records list and the adapter's
 * strings together, so a list position points to the same record in both. It runs on every resume,
 * on each tab switch and after a delete. Item taps go through open and long presses through
 * confirmDelete, and both act on whichever manager the flag selects at that moment.
 */
package com.prisavan.offline.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.DownloadTaskManager;
import com.prisavan.offline.DownloadTaskManager.DownloadRecord;
import com.prisavan.offline.OfflineDownloadManager;
import com.prisavan.question.QuestionVideoActNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的离线: the downloaded videos and handouts, and those still downloading. A finished video plays
 * from its file, a handout opens in place; a long press deletes the download.
 */
public class MyCacheActivity extends BaseActivity implements View.OnClickListener {

    private TextView videoTab, handoutTab;
    private ArrayAdapter<String> adapter;
    /**
     * Kept parallel to the adapter's rows: row i of the list view is records.get(i), which both
     * item listeners rely on.
     */
    private final List<DownloadRecord> records = new ArrayList<>();
    /**
     * Picks both the manager and the tab highlight; only the tab clicks change it.
     */
    private boolean showingVideos = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cache);
        ImageView backImage = (ImageView) findViewById(R.id.cache_back_iv);
        videoTab = (TextView) findViewById(R.id.cache_tab_video_tv);
        handoutTab = (TextView) findViewById(R.id.cache_tab_handout_tv);
        ListView listView = (ListView) findViewById(R.id.cache_lv);
        TextView emptyText = (TextView) findViewById(R.id.cache_empty_tv);

        // The adapter holds only display strings; the records they stand for live in records.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener((parent, view, position, id) -> open(records.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete(records.get(position));
            return true;
        });
        backImage.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        handoutTab.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume picks up downloads that finished or were removed while another
        // screen was in front.
        refresh();
    }

    /**
     * The video tab reads DownloadTaskManager's shared instance, and the handout tab reads
     * OfflineDownloadManager's through the same DownloadTaskManager type.
     */
    private DownloadTaskManager manager() {
        return showingVideos ? DownloadTaskManager.getInstance() : OfflineDownloadManager.getInstance();
    }

    public void refresh() {
        videoTab.setSelected(showingVideos);
        handoutTab.setSelected(!showingVideos);
        // Records still downloading come first, then finished ones, and the adapter rows follow
        // the same order: two in progress and three finished give rows 0–1 marked as downloading
        // and rows 2–4 with bare titles.
        records.clear();
        records.addAll(manager().getDownloadingTasks());
        records.addAll(manager().getDownloadedTasks());
        adapter.clear();
        for (DownloadRecord record : records) {
            adapter.add(record.isDone() ? record.getTitle() : record.getTitle() + "    下载中");
        }
        adapter.notifyDataSetChanged();
    }

    private void open(DownloadRecord record) {
        // An unfinished download only gets a toast; nothing opens.
        if (!record.isDone()) {
            showToast("正在下载中，请稍候");
        } else if (showingVideos) {
            startActivity(new Intent(this, QuestionVideoActNew.class)
                    .putExtra("title", record.getTitle())
                    .putExtra("videoPath", record.getPath())
                    .putExtra("vid", record.getUrlid())
                    .putExtra("isLocal", true));
        } else {
            // A handout loads its stored path as a file URL in a WebView inside a dialog, which
            // needs file access turned on in the settings first.
            WebView webView = new WebView(this);
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl("file://" + record.getPath());
            new AlertDialog.Builder(this).setTitle(record.getTitle()).setView(webView)
                    .setPositiveButton(R.string.app_confirm, null).show();
        }
    }

    private void confirmDelete(DownloadRecord record) {
        showConfirmDialog(null, "确定删除“" + record.getTitle() + "”吗？", getString(R.string.app_confirm),
                (which, view) -> {
                    // manager() is read when the user confirms, so the delete goes to the tab
                    // shown at that moment.
                    manager().delete(record);
                    refresh();
                }, getString(R.string.app_cancel), null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cache_back_iv) {
            finish();
        } else if (id == R.id.cache_tab_video_tv) {
            showingVideos = true;
            refresh();
        } else if (id == R.id.cache_tab_handout_tv) {
            showingVideos = false;
            refresh();
        }
    }
}
