/*
 * Two-tab screen that swaps a fragment in one container between the not-signed and signed lists.
 * onCreate shows the not-signed tab first. onClick builds a fresh fragment for the chosen tab,
 * recolors the tab labels and underlines, and commits the replace. onBackPressed returns the
 * not-signed fragment's total to the caller.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.R;
import com.prisavan.fragments.NotSigneFragment;
import com.prisavan.fragments.SignedFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class MyAgreementActivity extends BaseActivity implements  View.OnClickListener{

    private SignedFragment signedFragment;
    private NotSigneFragment notSignedFragment;

    private LinearLayout notSignedLayout, signedLayout;
    private TextView notSignedText, signedText;
    private View notSignedLine, signedLine;

    /**
     * Set in onCreate before initViews registers the click listeners, so onClick can start
     * transactions from it.
     */
    private FragmentManager fragementManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_agreement_activity_layout);
        notSignedFragment = new NotSigneFragment();
        fragementManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragementManager.beginTransaction();
        // VdsAgent receives the result of transaction.replace as an argument, so evaluating that
        // argument is what queues the replace before commit.
        VdsAgent.onFragmentTransactionReplace(transaction,R.id.my_agreement_fl,notSignedFragment,transaction.replace(R.id.my_agreement_fl,notSignedFragment));
        transaction.commit();
        initViews();
    }

    /**
     * 处理物理返回按钮点击事件
     */
    @Override
    public void onBackPressed() {
        // The caller gets result code 257 with the extra total, read from the not-signed fragment
        // instance created last, even while the signed tab is showing.
        Intent intent = new Intent();
        intent.putExtra("total", notSignedFragment.getTotal());
        setResult(257, intent);
        finish();
    }

    @Override
    public void initPage() {
        super.initPage();
    }

    private void initViews() {
        notSignedLayout = (LinearLayout) findViewById(R.id.not_signed_ll);
        signedLayout = (LinearLayout) findViewById(R.id.signed_ll);
        notSignedText = (TextView) findViewById(R.id.not_signed_tv);
        signedText = (TextView) findViewById(R.id.signed_tv);
        notSignedLine = findViewById(R.id.lineforbuypre1);
        signedLine = findViewById(R.id.lineforbuypre2);
        notSignedLayout.setOnClickListener(this);
        signedLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // One transaction per click; it is committed even for an id that matches no tab, in which
        // case it is empty.
        FragmentTransaction transaction = fragementManager.beginTransaction();
        switch (v.getId()) {
            case R.id.not_signed_ll:
                // Each tab click creates a new fragment instead of reusing the previous one, so
                // the tab's content is rebuilt on every switch; reassigning notSignedFragment here
                // also changes what onBackPressed reads.
                notSignedFragment = new NotSigneFragment();
                notSignedText.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                notSignedLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(notSignedLine, View.VISIBLE);
                signedText.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                signedLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(signedLine, View.GONE);
                VdsAgent.onFragmentTransactionReplace(transaction,R.id.my_agreement_fl,notSignedFragment,transaction.replace(R.id.my_agreement_fl,notSignedFragment));
                break;
            case R.id.signed_ll:
                signedFragment = new SignedFragment();
                signedText.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                signedLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(signedLine, View.VISIBLE);
                notSignedText.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                notSignedLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(notSignedLine, View.GONE);
                VdsAgent.onFragmentTransactionReplace(transaction,R.id.my_agreement_fl,signedFragment,transaction.replace(R.id.my_agreement_fl,signedFragment));
                break;
            default:
                break;
        }
        transaction.commit();

    }

}
