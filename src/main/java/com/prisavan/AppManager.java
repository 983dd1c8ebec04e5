/*
 * A single shared instance created at class load holds an int state set through setState.
 */
package com.prisavan;

/**
 * 应用运行状态（启动页置为 1）。
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private int state;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void setState(int state) {
        this.state = state;
    }

}
