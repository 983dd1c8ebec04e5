/*
 * Reuses WrongTopicsFragment as it stands and overrides only its learn type and title hooks, for
 * collected questions.
 */
package com.prisavan.fragments;

/**
 * 我的收藏: the chapters with collected questions, practised like the wrong questions.
 */
public class CollectionFragment extends WrongTopicsFragment {

    /** Learn type 12: collected questions. */
    @Override
    protected int learnType() {
        return 12;
    }

    @Override
    protected String typeTitle() {
        return "我的收藏";
    }
}
