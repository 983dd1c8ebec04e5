/*
 * Holds one practice module: a numeric id, read as 0 when absent, and its display name.
 */
package com.prisavan.bean;

/**
 * 刷题模块（/study/getBrushProblemModule 的 "moduleLists" 一项）：id 为模块编号，module 为模块名称。
 */
public class DoExercise {

    private int id;
    private String module;

    public int getId() {
        return id;
    }

    public String getModule() {
        return module;
    }
}
