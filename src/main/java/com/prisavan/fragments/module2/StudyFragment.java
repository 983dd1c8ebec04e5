/*
 * Sets up HomeVideoModuleFragment for the 学习 tab of template 3 through its tab type and title; all
 * other behaviour is inherited.
 */
package com.prisavan.fragments.module2;

import com.prisavan.fragments.HomeVideoModuleFragment;

/**
 * 学习 tab of template 3: the study modules of the current course.
 */
public class StudyFragment extends HomeVideoModuleFragment {

    @Override
    protected int tabType() {
        return 15;
    }

    @Override
    protected String tabTitle() {
        return "学习";
    }
}
