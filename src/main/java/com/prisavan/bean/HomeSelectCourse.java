/*
 * Holds the chosen exam with its subjects and the bottom tab configuration, stored as
 * "App_category". getCourseIds flattens the subject list into one comma-separated string, and each
 * subject's orDefault getters turn missing ids and names into values ready for display.
 * isEmptyBarList reports whether any tab configuration exists.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 所选考试（分类）及其科目列表、底部菜单栏配置。保存为 "App_category"。
 */
public class HomeSelectCourse {

    private int categoryId;
    private String examTitle;
    private int templateId;
    private int isShowUnit;
    private List<CourseListBean> courseList;
    private List<MainBarList> appTabbarList;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    /** 分类名称，即考试名称 */
    public String getTitle() {
        return examTitle;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    /** 科目 id，以逗号分隔 */
    public String getCourseIds() {
        // Appends ids in list order with a comma only before the second and later ones: "12" and
        // "15" give "12,15", a single id gives "12", and a null or empty list gives "". A null id
        // is appended as the text null.
        StringBuilder sb = new StringBuilder();
        if (courseList != null) {
            for (CourseListBean course : courseList) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(course.getId());
            }
        }
        return sb.toString();
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    public boolean isEmptyBarList() {
        // True for a null and for an empty list alike, so this one check is enough before using
        // appTabbarList.
        return appTabbarList == null || appTabbarList.isEmpty();
    }

    /** 一个科目 */
    public static class CourseListBean {
        private String id;
        private String title;
        private String shortTitle;
        private String isSelect; // 选课弹窗中："1" 选中，"2" 未选中

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(String isSelect) {
            this.isSelect = isSelect;
        }

        /* 以下带 orDefault 的取值：为 true 时缺失的值给默认（id、名称为 ""，简称用名称） */
        public String getId(boolean orDefault) {
            // With orDefault true a null id becomes ""; with false the raw value, possibly null,
            // comes back. An empty id stays empty either way.
            return orDefault && id == null ? "" : id;
        }

        public String getTitle(boolean orDefault) {
            return orDefault && title == null ? "" : title;
        }

        public String getShortTitle(boolean orDefault) {
            // Falls back to the full name when the short name is null or empty, and that name
            // falls back to "": shortTitle "" with title "Math" gives "Math", and both null gives
            // "". Without orDefault the raw shortTitle is returned.
            if (orDefault && (shortTitle == null || shortTitle.isEmpty())) {
                return getTitle(true);
            }
            return shortTitle;
        }
    }
}
