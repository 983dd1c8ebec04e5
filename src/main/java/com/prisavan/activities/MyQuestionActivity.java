/*
 * Shows the user's questions in a three-page ViewPager, one MyQuestionFragment per page, all
 * filtered by the course and category ids from the intent. Tab taps and swipes both end in
 * updateTabState, which marks one tab and underline. onResume rebuilds the fragments and pager
 * adapter and then restores the page that was showing. onReset runs a login check, and a RESULT_OK
 * from a started screen is passed back before this screen closes.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import util.LoginChecker;

import com.prisavan.R;
import com.prisavan.fragments.MyQuestionFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class MyQuestionActivity extends BaseActivity implements View.OnClickListener {
    private TextView ingTab;
    private TextView allTab;
    private TextView completeTab;
    private View ingLine;
    private View allLine;
    private View completeLine;
    private ViewPager viewPager;
    /**
     * Replaced with new instances on every resume.
     */
    private ArrayList<Fragment> fragments;
    private String courseId;
    private String categoryId;

    @Override
    public void onReset() {
        super.onReset();
        // When tryApply reports false, apply is called with the fixed code.
        if (!LoginChecker.tryApply(this, true)) {
            LoginChecker.apply(this, 1426063360);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_questions);
        // The extra keys differ in case, "questioncourseid" and "CategoryId", and must match what
        // callers put.
        if (getIntent()!=null){
            courseId = getIntent().getStringExtra("questioncourseid");
            categoryId = getIntent().getStringExtra("CategoryId");
        }
        loadFragments();
        // Builds the pager here so the first onResume can read getCurrentItem.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments and the pager adapter are rebuilt on every resume; the selected page is kept.
        int currentPage = viewPager.getCurrentItem();
        if (getIntent()!=null){
            courseId = getIntent().getStringExtra("questioncourseid");
            categoryId = getIntent().getStringExtra("CategoryId");
        }
        loadFragments();
        initViews();
        viewPager.setCurrentItem(currentPage, false);
    }



    /**
     * 加载Fragment
     */
    private void loadFragments() {
        fragments = new ArrayList<Fragment>();
        // Page order 0, 1, 2 must match the tabs all, ing and complete used in onClick and
        // updateTabState.
        fragments.add(MyQuestionFragment.newInstance(-1, courseId, categoryId));
        fragments.add(MyQuestionFragment.newInstance(1, courseId,categoryId));
        fragments.add(MyQuestionFragment.newInstance(4,courseId, categoryId));
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        allTab = (TextView) findViewById(R.id.my_quiz_all);
        ingTab = (TextView) findViewById(R.id.my_quiz_ing);
        completeTab = (TextView) findViewById(R.id.my_quiz_complete);

        allLine = findViewById(R.id.line_my_quiz_all);
        ingLine = findViewById(R.id.line_my_quiz_ing);
        completeLine = findViewById(R.id.line_my_quiz_complete);

        viewPager.setAdapter(new adapter.CoursePagerAdapter(getSupportFragmentManager(), fragments));
        // The limit is above the page count, so all three pages stay alive.
        viewPager.setOffscreenPageLimit(4);

        allTab.setOnClickListener(this);
        ingTab.setOnClickListener(this);
        completeTab.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabState(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 根据选中的页面更新标签状态
     * @param index
     */
    @SuppressLint("ResourceAsColor")
    private void updateTabState(int index) {

        allTab.setEnabled(true);
        ingTab.setEnabled(true);
        completeTab.setEnabled(true);
        allLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        ingLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        completeLine.setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
        if (index==0){
            allTab.setEnabled(false);
            allLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
        }else if(index==1){
            ingTab.setEnabled(false);
            ingLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
        }else if (index==2){
            completeTab.setEnabled(false);
            completeLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.my_quiz_all:
                // The explicit updateTabState call also covers a tap on the page already showing,
                // where the pager reports no page change.
                viewPager.setCurrentItem(0);
                updateTabState(0);
                break;
            case R.id.my_quiz_ing:
                viewPager.setCurrentItem(1);
                updateTabState(1);
                break;
            case R.id.my_quiz_complete:
                viewPager.setCurrentItem(2);
                updateTabState(2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on: its data is handed to this screen's caller and the screen
        // finishes. Other results are dropped.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
