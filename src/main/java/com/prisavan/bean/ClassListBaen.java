/*
 * Carries a chapter, section and knowledge-point tree as the nested lists fst, snd and trd, each
 * level with its own id and name. Only the leaf level holds purchase and price state. All members
 * are read-only, and each list is null when absent.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 章节考点列表（/knowPoint/getlist）：章（fst）、节（snd）、考点（trd）。
 */
public class ClassListBaen {

    private List<FstBean> fst;

    public List<FstBean> getFst() {
        return fst;
    }

    /** 章 */
    public static class FstBean {

        private String id;
        private String name;
        private List<SndBean> snd;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<SndBean> getSnd() {
            return snd;
        }

        /** 节 */
        public static class SndBean {

            private String id;
            private String name;
            private List<TrdBean> trd;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<TrdBean> getTrd() {
                return trd;
            }

            /** 考点（一个视频） */
            public static class TrdBean {

                private String id;
                private String name;
                private String isbuy; // "1" 已购买
                /**
                 * This is an int rather than a String as in the other beans; when unset it is 0,
                 * so a missing value reads as not free.
                 */
                private int isfree; // 1 免费

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getIsbuy() {
                    return isbuy;
                }

                public int getIsfree() {
                    return isfree;
                }
            }
        }
    }
}
