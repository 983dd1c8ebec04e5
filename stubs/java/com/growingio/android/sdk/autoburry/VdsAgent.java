// Stand-in for the GrowingIO analytics SDK (com.growingio), which no reachable registry serves: it records nothing.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

/**
 * Hooks that the analytics build step placed next to the app's own calls (the click, the
 * setVisibility, the transaction...). They only report; the app's call has already done the work.
 */
public class VdsAgent {

    public static void onClick(Object owner, View view) {
    }

    public static void lambdaOnClick(View view) {
    }

    public static void onItemClick(Object owner, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void lambdaOnItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onChildClick(Object owner, ExpandableListView parent, View view, int groupPosition,
                                    int childPosition, long id) {
    }

    public static void handleClickResult(Boolean handled) {
    }

    public static void onFocusChange(Object owner, View view, boolean hasFocus) {
    }

    public static void onNewIntent(Object owner, Intent intent) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showToast(Toast toast) {
    }

    public static void loadData(WebView webView, String data, String mimeType, String encoding) {
    }

    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
    }

    /** The transaction and fragment may be of the platform, androidx or support library. */
    public static void onFragmentTransactionAdd(Object transaction, int containerViewId, Object fragment,
                                                Object result) {
    }

    public static void onFragmentTransactionReplace(Object transaction, int containerViewId, Object fragment,
                                                    Object result) {
    }

    public static void onFragmentShow(Object transaction, Object fragment, Object result) {
    }
}
