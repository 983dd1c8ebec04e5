/*
 * Hosts a single FeaturedCourseTwoFragment: onCreate sets the layout, and initViews puts a new
 * fragment instance into the content_fl container in one committed transaction. Using replace
 * removes any fragment already in that container first, so it holds one course fragment; VdsAgent
 * is told about the same replace with its container id, fragment and resulting transaction.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisavan.R;
import com.prisavan.fragments.FeaturedCourseTwoFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class FeaturedCourseActivity  extends BaseActivity {

    private FeaturedCourseTwoFragment courseFragment;
    private FrameLayout contentLayout;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_featured_course_layout);

        initViews();
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        this.contentLayout = (FrameLayout) findViewById(R.id.content_fl);

        // 用于把Fragment添加进activity里面
        this.fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();

        this.courseFragment = FeaturedCourseTwoFragment.newInstance();

        FeaturedCourseTwoFragment baseDataFragment = this.courseFragment;
        FragmentTransaction add = fragmentTransaction.replace(R.id.content_fl, baseDataFragment);
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.content_fl, baseDataFragment, add);
        // The replace only takes effect once the transaction is committed; without this call the
        // container stays empty.
        fragmentTransaction.commit();
    }

}
