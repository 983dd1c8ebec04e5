/*
 * One option in the list of questions per group: a display title and whether it is the chosen
 * option. The constructor sets both, and afterwards only choose can change.
 */
package com.prisavan.bean;

/**
 * 设置页“每组题量”选项。
 */
public class SetQuestionNumberData {

    private String title;
    private boolean choose;

    public SetQuestionNumberData(String title, boolean choose) {
        this.title = title;
        this.choose = choose;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
