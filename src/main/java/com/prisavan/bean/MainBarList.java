/*
 * Describes one bottom-bar entry built in code from an icon resource, a title and an int page
 * type.
 */
package com.prisavan.bean;

/**
 * 底部菜单栏的一项（服务器 appTabbarList 的一项，或按模板写定的一项）。
 */
public class MainBarList {

    private int iconRes;   // 本地图标（选择器）资源
    private String title;
    private String type;   // 页面类型，对应 MainActivity.switchFragment

    public MainBarList(int iconRes, String title, int type) {
        this.iconRes = iconRes;
        this.title = title;
        // The int is stored as text, so 3 becomes "3" and can be compared with types held as
        // strings.
        this.type = String.valueOf(type);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
