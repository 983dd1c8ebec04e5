/*
 * Describes one paper row, fixed at construction with no setters.
 */
package com.prisavan.bean;

/**
 * 一份高频/通关试卷的列表项：标题、进度、说明（难度、已做人数）、是否已开通。
 */
public class HighFrequencyListContentData {

    private String title;
    private int progress;
    private String info;
    private boolean unlocked;

    /**
     * progress is an int, and unlocked false marks a paper not yet opened; title and info are both
     * strings, so nothing catches them being passed in the wrong order.
     */
    public HighFrequencyListContentData(String title, int progress, String info, boolean unlocked) {
        this.title = title;
        this.progress = progress;
        this.info = info;
        this.unlocked = unlocked;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public String getInfo() {
        return info;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
