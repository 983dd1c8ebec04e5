/*
 * Loads one URL into a JavaScript-enabled WebView, or shows an empty message when no URL is found.
 * readUrl prefers the link inside the "news" JSON and otherwise falls back to the "link" argument.
 * newInstance always attaches a Bundle, even when given null data.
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

import com.google.gson.Gson;
import com.prisavan.R;
import com.prisavan.bean.HeadNews;

/**
 * A web page of the find tab: a head news article (argument "news", HeadNews as JSON) or a plain
 * link (argument "link").
 */
public class HeadNewsFragment extends BaseFragmentNew {

    public static HeadNewsFragment newInstance(Bundle data) {
        HeadNewsFragment fragment = new HeadNewsFragment();
        // A null bundle becomes an empty one, so fragments made here always have non-null
        // arguments.
        fragment.setArguments(data == null ? new Bundle() : data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_head_news, container, false);
        WebView webView = (WebView) view.findViewById(R.id.head_news_web);
        TextView emptyText = (TextView) view.findViewById(R.id.head_news_empty_tv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = readUrl();
        // A null or empty URL shows the empty text instead of loading a page.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
        return view;
    }

    private String readUrl() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        String news = args.getString("news");
        // When "news" parses, its link is returned even if that link is null. "link" is read only
        // when "news" is empty or parses to null.
        if (!TextUtils.isEmpty(news)) {
            HeadNews headNews = new Gson().fromJson(news, HeadNews.class);
            if (headNews != null) {
                return headNews.getLink();
            }
        }
        return args.getString("link");
    }
}
