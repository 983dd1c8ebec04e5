/*
 * Wraps a list of NotesListBean rows. Each row has a unit id, a title and an add time.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 我的笔记（/study/findNotesLists 的返回）。
 */
public class MyNotesData {

    /**
     * Null until filled, so callers check it before iterating.
     */
    private List<NotesListBean> notesList;

    public List<NotesListBean> getNotesList() {
        return notesList;
    }

    /**
     * One note row. Its values are read-only Strings.
     */
    public static class NotesListBean {

        /** 笔记所在单元 */
        private String unitid;
        private String title;
        private String addtime;

        public String getUnitid() {
            return unitid;
        }

        public String getTitle() {
            return title;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
