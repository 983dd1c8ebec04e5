/*
 * Read-only entry for one function tile: id, title, icon, a numeric module, a module type, a link
 * and optional push data.
 */
package com.prisavan.bean;

/**
 * 首页/发现页的功能入口（moduleList、adModuleList）。
 */
public class Model {

    private String id;
    private String title;
    private String icon;
    /** 模块编号，交给 CourseEntryHelper 打开对应页面 */
    private int module;
    /**
     * moduleType and link are plain text kept beside the numeric module. Nothing in this class
     * ties them together.
     */
    private String moduleType;
    private String link;
    /** 有跳转数据且 isUrl 不为 "-1" 时按跳转数据打开 */
    private ViewPagerBanner.PushBean push;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getModule() {
        return module;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getLink() {
        return link;
    }

    public ViewPagerBanner.PushBean getPush() {
        return push;
    }
}
