/*
 * Shows the same course shop, except that standalone() returns true, so the back arrow shows and
 * finishes the hosting activity.
 */
package com.prisavan.fragments;

/**
 * The course shop as a page of its own (FeaturedCourseActivity), with a back button.
 */
public class FeaturedCourseTwoFragment extends FeaturedCourseFragment {

    public static FeaturedCourseTwoFragment newInstance() {
        return new FeaturedCourseTwoFragment();
    }

    @Override
    protected boolean standalone() {
        return true;
    }
}
