/*
 * Orders provinces by sort letter, then by the pinyin of their names within one letter, treating a
 * null letter as "#".
 */
package com.prisavan.utils.SizeBar;

import java.util.Comparator;

/** 按索引字母排序，同一字母内按名称的拼音排序；没有字母的排在最后 */
public class PinyinComparator implements Comparator<ProvinceItem> {

    @Override
    public int compare(ProvinceItem o1, ProvinceItem o2) {
        String l1 = o1.getSortLetter() == null ? "#" : o1.getSortLetter();
        String l2 = o2.getSortLetter() == null ? "#" : o2.getSortLetter();
        // Letters compare as plain strings, so case matters, e.g. "B" sorts before "a"; "#" is
        // forced after every other letter.
        if (!l1.equals(l2)) {
            if (l1.equals("#")) {
                return 1;
            }
            if (l2.equals("#")) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        PinyinUtils pinyin = PinyinUtils.getInstance();
        return pinyin.toPinyin(o1.getName()).compareTo(pinyin.toPinyin(o2.getName()));
    }
}
