/*
 * Gathers what the question-bank page shows for one course: practice statistics, function modules,
 * paper entries and middle-band ads. The statistics are strings, so callers parse them, and
 * accuracy may arrive as "82%" or as "82", so a parser has to accept both. Module and paper
 * entries have the same three fields but are separate types.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 题库页数据：练习统计、功能模块、试卷与中部广告
 */
public class FragmentQuestionBankData {

    private String courseId;
    private String accuracy; // 正确率，可带 "%"
    /**
     * Counted in seconds, so turning it into minutes means parsing and dividing by 60; "3600" is
     * 60 minutes.
     */
    private String shuatiTimeLength; // 练习总时长（秒）
    private String totalDay; // 累计练习天数
    private String totalNum; // 做题总数
    private List<ModuleListBean> moduleList;
    private List<AuthArrayBean> authArray;
    private List<MiddleAdListBean> middleAdList;

    public String getCourseId() {
        return courseId;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getShuatiTimeLength() {
        return shuatiTimeLength;
    }

    public String getTotalDay() {
        return totalDay;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public List<AuthArrayBean> getAuthArray() {
        return authArray;
    }

    public List<MiddleAdListBean> getMiddleAdList() {
        return middleAdList;
    }

    /** 功能模块 */
    public static class ModuleListBean {

        private String module; // 模块类型（数字）
        private String title;
        private String icon;

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
    /** 试卷 */
    public static class AuthArrayBean {

        /**
         * Same three fields as ModuleListBean; a paper's module is likewise kept as text.
         */
        private String module;
        private String title;
        private String icon;

        public String getModule() {
            return module;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
    /** 中部广告 */
    public static class MiddleAdListBean {

        /**
         * Each ad reuses the push type from ADMData, so ads here and there carry the same push
         * shape.
         */
        private String id;
        private String title;
        private String position;
        private String imgUrl;
        private ADMData.PushBean push;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPosition() {
            return position;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public ADMData.PushBean getPush() {
            return push;
        }
    }
}
