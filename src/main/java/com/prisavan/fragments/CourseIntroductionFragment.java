/*
 * Shows the HTML in argument commodityDetails in a WebView; when the HTML is missing or empty, an
 * empty-state text takes the WebView's place.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisavan.R;

/**
 * Course introduction tab of the commodity details page: the HTML text of argument
 * "commodityDetails".
 */
public class CourseIntroductionFragment extends BaseFragmentNew {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_introduction, container, false);
        WebView webView = (WebView) view.findViewById(R.id.course_intro_web);
        TextView emptyText = (TextView) view.findViewById(R.id.course_intro_empty_tv);
        // Missing arguments and a missing key both give null, which takes the empty branch.
        String html = getArguments() == null ? null : getArguments().getString("commodityDetails");
        if (TextUtils.isEmpty(html)) {
            webView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            // With a null base URL, relative links and images in the HTML have nothing to resolve
            // against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
        return view;
    }
}
