/*
 * Shows a live class's presentation HTML in a WebView, or an empty-state text when there is none.
 * The HTML travels in the fragment arguments under "details": the one-argument constructor sets it
 * and onCreateView reads it back.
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
 * The presentation (HTML) of a live class on its details page.
 */
public class LiveDetailsPresentationFragment extends BaseFragmentNew {

    /**
     * The system uses this constructor to re-create the fragment, and the restored arguments still
     * carry the details.
     */
    public LiveDetailsPresentationFragment() {
    }

    /** The details are kept in the arguments, so a re-created fragment still has them. */
    public LiveDetailsPresentationFragment(String details) {
        Bundle bundle = new Bundle();
        bundle.putString("details", details);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_details_presentation, container, false);
        WebView webView = (WebView) view.findViewById(R.id.live_presentation_web);
        TextView emptyText = (TextView) view.findViewById(R.id.live_presentation_empty_tv);
        // Null arguments (the no-argument constructor) and an empty string both lead to the
        // empty-state branch.
        String details = getArguments() == null ? null : getArguments().getString("details");
        if (TextUtils.isEmpty(details)) {
            webView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            // The base URL and history URL are null. The WebView keeps its layout visibility here;
            // only the empty text is hidden.
            webView.loadDataWithBaseURL(null, details, "text/html", "utf-8", null);
        }
        return view;
    }
}
