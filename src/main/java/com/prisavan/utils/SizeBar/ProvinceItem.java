/*
 * Holds one province's display name and the letter it is grouped and sorted under; both stay null
 * until set.
 */
package com.prisavan.utils.SizeBar;

/** 一个省份：名称与其拼音首字母（索引字母） */
public class ProvinceItem {

    private String name;
    private String sortLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
