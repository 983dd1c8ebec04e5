/*
 * Shows one of several detail fragments, chosen by a FindDetailType passed in the launching Intent
 * along with a title and a Bundle of extra data. onCreate reads the Intent, then sets up the title
 * and share button, then picks and commits the fragment. This order matters because initViews
 * needs title and otherData, and showContent relies on the link and share view set up there. A
 * type with no matching case brings up an error dialog whose confirmation finishes the activity.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import util.DisplayUtils;
import util.ImageSaver;

import com.prisavan.R;
import com.prisavan.fragments.HeadNewsFragment;
import com.prisavan.fragments.SeckillDetailsFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class FindDetailActivity extends BaseActivity {

    /**
     * HEAD_NEWS and MODULE2_LINK lead to HeadNewsFragment, SECKILL_DETAIL and MODULE2_DATA to
     * SeckillDetailsFragment, and NONE to the error path in showContent.
     */
    public static enum FindDetailType {
        NONE,
        HEAD_NEWS,
        SECKILL_DETAIL,
        MODULE2_DATA,
        MODULE2_LINK
    }

    private FindDetailType toType = FindDetailType.NONE;
    private String title;
    private Bundle otherData;
    private TextView titleTv;
    private View shareImg;
    private String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_details);

        readIntent(this.getIntent());
        initViews();
        showContent();
    }

    private void readIntent(Intent intent) {
        if(intent != null) {
            this.toType = (FindDetailType) intent.getSerializableExtra("toType");
            this.title = intent.getStringExtra("title");
            this.otherData = intent.getBundleExtra("otherData");
        }
    }

    private void initViews() {
        this.titleTv = (TextView) this.findViewById(R.id.id_title);
        this.shareImg = this.findViewById(R.id.share_img);

        // The link is only read, and the share click only wired, when a non-empty title and an
        // otherData Bundle were both passed; otherwise link stays null.
        if(!TextUtils.isEmpty(title)) {
            titleTv.setText(title);

            if(otherData != null) {
                link = otherData.getString("link");
                shareImg.setOnClickListener(view -> onShareClick(view));
            }
        }
    }

    private void onShareClick(View v) {
        VdsAgent.lambdaOnClick(v);
        ImageSaver.share(mContext, link, title, "", null);
    }
    private void showContent() {
        // Starts as an empty Fragment so the transaction below has something to commit, including
        // after the error dialog in the default case.
        Fragment fragment = new Fragment();
        switch(toType) {
            case HEAD_NEWS: {
                fragment = HeadNewsFragment.newInstance(otherData);
                break;
            }
            case SECKILL_DETAIL:
            case MODULE2_DATA: {
                fragment = SeckillDetailsFragment.newInstance(otherData);
                break;
            }
            case MODULE2_LINK: {
                // Both branches show HeadNewsFragment; they differ only in the share button,
                // hidden when there is no link or DisplayUtils.isDisabled(0) returns true.
                if (TextUtils.isEmpty(link) || DisplayUtils.isDisabled(0)) {
                    shareImg.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(shareImg, View.GONE);
                    fragment = HeadNewsFragment.newInstance(otherData);
                } else {
                    shareImg.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(shareImg, View.VISIBLE);
                    fragment = HeadNewsFragment.newInstance(otherData);
                }
                break;
            }
            default: {
                showUnknownError();
            }
        }
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        FragmentTransaction add = fragmentTransaction.replace(R.id.fragment_view, fragment);
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.fragment_view, fragment, add);
        fragmentTransaction.commit();
    }

    private void onErrorConfirmed(int i, View view) {
        this.finish();
    }

    /**
     * Confirming the dialog calls onErrorConfirmed, which finishes the activity whatever arguments
     * the dialog passes.
     */
    private void showUnknownError() {
        this.showErrorDialog(this.getString(R.string.unknown_error),
                (i, view) -> onErrorConfirmed(i, view));
    }
}
