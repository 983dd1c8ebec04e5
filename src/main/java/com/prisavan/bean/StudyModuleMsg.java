/*
 * Holds a list of study modules, each with module, title and icon strings. With no setters and no
 * constructors taking values, the fields stay null unless they are filled from outside these
 * classes.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/** The study modules (entry icons) of a course. */
public class StudyModuleMsg {

    private List<Module> modules;

    public List<Module> getModules() {
        return modules;
    }

    public static class Module implements Serializable {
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
}
