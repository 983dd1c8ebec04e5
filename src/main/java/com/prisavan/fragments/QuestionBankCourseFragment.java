/*
 * Sets up HomeVideoModuleFragment for the 题库 tab by returning its tab type and title; all other
 * behaviour is inherited.
 */
package com.prisavan.fragments;

/**
 * 题库 tab of the newer templates: the question practice modules of the course.
 */
public class QuestionBankCourseFragment extends HomeVideoModuleFragment {

    @Override
    protected int tabType() {
        return 12;
    }

    @Override
    protected String tabTitle() {
        return "题库";
    }
}
