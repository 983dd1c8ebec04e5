/*
 * Holds one exam category with its exams; each exam also carries industryId, the id of the
 * category it belongs to, so an exam can be traced back without the enclosing object. All ids are
 * strings.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 考试大类（/exam/findExamByCategory 的 "industryList" 一项）及其下的考试
 */
public class ExamByCategory {

    private String id;
    private String title;
    private List<ExamListBean> examList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ExamListBean> getExamList() {
        return examList;
    }

    /** 一个考试 */
    public static class ExamListBean {

        private String id; // 考试（分类）id
        private String title;
        private String industryId; // 所属大类 id

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIndustryId() {
            return industryId;
        }
    }
}
