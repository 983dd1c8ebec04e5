/*
 * One rating tag shown when evaluating a question: its text and whether the user picked it. The
 * text is fixed when the tag is built, and only selected can change.
 */
package com.prisavan.bean;

/**
 * 提问评价标签。
 */
public class TiWenStar {

    private String evaluate;
    private boolean selected;

    public TiWenStar(String evaluate, boolean selected) {
        this.evaluate = evaluate;
        this.selected = selected;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
