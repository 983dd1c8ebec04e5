/*
 * Wraps a list of RecordListBean rows. Each row describes one past practice session by type,
 * module name, unit or paper id, title and time.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 题库做题记录。
 */
public class QuestionBankStudyHistoryData {

    private List<RecordListBean> recordList;

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public static class RecordListBean {
        /** 做题类型（learnType），数字串 */
        private String type;
        private String moduleName;
        /**
         * unitId and paperid are separate text fields, and each is null when absent.
         */
        private String unitId;
        private String paperid;
        private String title;
        /**
         * Creation time is kept as text and is not parsed here.
         */
        private String createtime;

        public String getType() {
            return type;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getPaperid() {
            return paperid;
        }

        public String getTitle() {
            return title;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
