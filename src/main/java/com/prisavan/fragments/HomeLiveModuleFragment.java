/*
 * Overrides only categoryId(): it returns the "categoryId" argument when present, and otherwise
 * whatever the live list's own categoryId() gives.
 */
package com.prisavan.fragments;

/**
 * 直播 tab of the newer templates: the live lessons of the exam category in argument
 * "categoryId".
 */
public class HomeLiveModuleFragment extends LiveFragmentNew {

    @Override
    protected String categoryId() {
        String categoryId = getArguments() == null ? null : getArguments().getString("categoryId");
        return categoryId == null ? super.categoryId() : categoryId;
    }
}
