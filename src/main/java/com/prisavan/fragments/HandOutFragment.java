/*
 * Shows a handout URL in a zoomable WebView with a download button, or an empty message when there
 * is no URL. The url, title and id fields are the only input to showHandout. They come from the
 * arguments the first time the view is built, or from setHandout, which may be called before or
 * after the view exists. updateDownloadState asks CoursewareDownloader for a state text by id and
 * keeps the button disabled while that text is non-empty.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import download.CoursewareDownloader;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;

/**
 * Handout tab of the video pages: the handout (courseware) of the video on show, read in place
 * and downloadable for offline use. Arguments: "kejianurl", "title" and "kpid" (the id the download
 * is kept under); a page that switches videos passes the new handout through setHandout.
 */
public class HandOutFragment extends BaseFragmentNew {

    private String url;
    private String title;
    /**
     * Key the download is stored and looked up under, from "kpid".
     */
    private String id;

    private WebView webView;
    private TextView titleText, emptyText, downloadText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_handout, container, false);
        titleText = (TextView) view.findViewById(R.id.handout_title_tv);
        downloadText = (TextView) view.findViewById(R.id.handout_download_tv);
        emptyText = (TextView) view.findViewById(R.id.handout_empty_tv);
        webView = (WebView) view.findViewById(R.id.handout_web);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        downloadText.setOnClickListener(v -> download());
        // The url == null check keeps a handout passed through setHandout before the view existed
        // from being overwritten by the arguments.
        if (url == null && getArguments() != null) {
            url = getArguments().getString("kejianurl");
            title = getArguments().getString("title");
            id = getArguments().getString("kpid");
        }
        showHandout();
        return view;
    }

    /** Shows the handout of the video now playing. */
    public void setHandout(String url, String title, String id) {
        this.url = url;
        this.title = title;
        this.id = id;
        // Before onCreateView the views are null, so only the fields are stored, and onCreateView
        // shows them later.
        if (webView != null) {
            showHandout();
        }
    }

    public void updateHandout(String url, String title, String id) {
        setHandout(url, title, id);
    }

    private void showHandout() {
        // A null URL and an empty URL both count as no handout, which hides the web view and the
        // download button.
        boolean empty = TextUtils.isEmpty(url);
        webView.setVisibility(empty ? View.GONE : View.VISIBLE);
        downloadText.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        titleText.setText(title == null ? "" : title);
        if (!empty) {
            webView.loadUrl(url);
            updateDownloadState();
        }
    }

    private void updateDownloadState() {
        // Without an id no state is looked up, and the button reads 下载讲义.
        String state = TextUtils.isEmpty(id) ? "" : CoursewareDownloader.getState(context, id, true);
        downloadText.setText(TextUtils.isEmpty(state) ? "下载讲义" : state);
        // The button is enabled only while there is no state text, so a second tap cannot start
        // another download.
        downloadText.setEnabled(TextUtils.isEmpty(state));
    }

    private void download() {
        // The download call needs a URL, an id and a BaseActivity host, and a toast explains when
        // any of them is missing.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id) || !(getActivity() instanceof BaseActivity)) {
            showToast("暂无可下载的讲义");
            return;
        }
        CoursewareDownloader.download((BaseActivity) getActivity(), url, title, id, title, true);
        // Refreshed at once so the button shows the new state text.
        updateDownloadState();
    }
}
