/*
 * Hosts three pages of course lists in a ViewPager, each an AvailableCoursesFragment built with a
 * different number (1, 2, 3), and keeps a row of three tab labels and underline views in step with
 * the visible page. Fragments are built first, then views are wired. A tap on a label moves the
 * pager, and a page-change listener restyles the tabs, so both paths meet in updateTabState. A
 * "state" extra in the launching intent can open the second or third page. Any OK result from a
 * started screen is passed back to the caller before this screen closes.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.CoursePagerAdapter;
import util.LoginChecker;

import com.prisavan.R;
import com.prisavan.fragments.AvailableCoursesFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/***
 *   已购和过期课程
 */
public class MyVIPCourseActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Labels 0, 1 and 2 of this trio match pager pages 0, 1 and 2.
     */
    private TextView myCoursesLabel;
    private TextView expiredLabel;
    private TextView freezeLabel;

    /**
     * Underline views paired with the labels above in the same page order.
     */
    private View myCoursesLine;
    private View expiredLine;
    private View freezeLine;

    /**
     * These fill the fragments list; the pager reaches them only through the adapter.
     */
    private Fragment myCoursesFragment;
    private Fragment expiredFragment;
    private Fragment freezeFragment;

    //ViewPager的页面列表
    private ArrayList<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip_course);

        // initFragments must run before initViews, because the adapter built there takes the
        // fragments list, which would still be null otherwise.
        initFragments();
        initViews();

    }

    // 初始化View
    private void initViews() {
        //查找View
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        myCoursesLabel = (TextView) findViewById(R.id.lbl_Mycourses);
        expiredLabel = (TextView) findViewById(R.id.lbl_MyCourseExpired);
        freezeLabel = (TextView) findViewById(R.id.lbl_MyCourseFreeze);
        myCoursesLine = findViewById(R.id.line_lbl_Mycourses);
        expiredLine = findViewById(R.id.line_lbl_MyCourseExpired);
        freezeLine = findViewById(R.id.line_lbl_MyCourseFreeze);

        //绑定适配器
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager(), fragments));

        //设置监听
        myCoursesLabel.setOnClickListener(this);
        expiredLabel.setOnClickListener(this);
        freezeLabel.setOnClickListener(this);

        //监听ViewPager页面切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls, so the tab styling follows the
                // page that is actually shown.
                updateTabState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Picks the starting page from the "state" extra: "3" gives page 2 and "2" gives page 1.
        // Any other value, or no extra, leaves page 0. The listener is registered above, so these
        // jumps also restyle the tabs.
        if(getIntent() != null){
            if(getIntent().getStringExtra("state") != null){
                if(getIntent().getStringExtra("state").equals("3")){//表示跳转到暂停
                    viewPager.setCurrentItem (2);
                }else if (getIntent().getStringExtra("state").equals("2")){
                    viewPager.setCurrentItem (1);
                }
            }
        }
    }

    //设置模块的状态
    private void updateTabState(int position) {
        // Resets all three tabs to enabled with the grey underline, then marks only the tab at
        // position as current. That tab is disabled, so a tap on it is ignored, and its underline
        // takes the accent colour. A position outside 0 to 2 leaves every tab in the reset style.
        myCoursesLabel.setEnabled(true);
        expiredLabel.setEnabled(true);
        freezeLabel.setEnabled(true);

        myCoursesLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        expiredLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        freezeLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        if (position == 0) {

            myCoursesLabel.setEnabled(false);
            myCoursesLine.setBackgroundColor(Color.parseColor("#ffaf02"));
        } else if (position == 1) {
            expiredLabel.setEnabled(false);
            expiredLine.setBackgroundColor(Color.parseColor("#ffaf02"));
        } else if (position == 2) {
            freezeLabel.setEnabled(false);
            freezeLine.setBackgroundColor(Color.parseColor("#ffaf02"));
        }
    }

    //初始化Fragment
    private void initFragments() {
        // List order sets page order: the fragment made with 1 becomes page 0, 2 becomes page 1
        // and 3 becomes page 2, matching the labels and the "state" mapping in initViews.
        fragments = new ArrayList<>();

        //已购课程的页面
        myCoursesFragment = AvailableCoursesFragment.newInstance(1);
        fragments.add(myCoursesFragment);

        //过期课程的页面
        expiredFragment = AvailableCoursesFragment.newInstance(2);
        fragments.add(expiredFragment);

        //冻结课程的页面
        freezeFragment = AvailableCoursesFragment.newInstance(3);
        fragments.add(freezeFragment);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // The fixed status-bar colour is used only when trySetStatusBarMode reports that the mode
        // could not be applied.
        if (!LoginChecker.trySetStatusBarMode(this, true)) {
            // 0x55000000：半透明黑色
            LoginChecker.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            //跳转到已购
            case R.id.lbl_Mycourses:
                // Each tab moves the pager and also restyles the tabs directly, not only through
                // the page listener.
                viewPager.setCurrentItem(0);
                updateTabState(0);
                break;
            //跳转到过期
            case R.id.lbl_MyCourseExpired:
                viewPager.setCurrentItem(1);
                updateTabState(1);
                break;

            case R.id.lbl_MyCourseFreeze:
                viewPager.setCurrentItem(2);
                updateTabState(2);
                break;
        }
    }

    /**
     * 返回成功时，将结果传回并关闭页面
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on: the same data is forwarded as this screen's result and the
        // screen finishes. Other results leave it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
