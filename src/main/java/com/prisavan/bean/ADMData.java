/*
 * Holds the ads from the ad-list reply; each entry carries display fields plus a PushBean
 * describing where a tap leads. A PushBean is filled either from the reply itself or through
 * ListBean's long setPush overload. Its toString turns it back into JSON with Gson, so the jump
 * data can be passed on as text. No field is checked, so any value may be null when the reply
 * leaves it out.
 */
package com.prisavan.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 广告列表（/userInfo/getAdList 的返回）。
 */
public class ADMData {

    /**
     * This is null, not empty, when the reply has no list or before setList is called, so check
     * for null before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /** 一条广告 */
    public static class ListBean {
        private String id;
        private String title;
        private String position;
        private String imgUrl;
        private String img;
        private PushBean push;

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

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public PushBean getPush() {
            return push;
        }

        public void setPush(PushBean push) {
            this.push = push;
        }

        /**
         * Builds a fresh PushBean from 18 strings and replaces any existing push. It can assign
         * PushBean's private fields directly because both classes are nested in ADMData. The
         * arguments are positional and all String, so swapping a pair such as courseId and
         * categoryId still compiles and puts each value in the wrong field. Nulls are stored as
         * given.
         */
        public void setPush(String specifiedPageTitle, String isUrl, String specifiedPageId, String anyPage,
                            String type, String shortTitle, String body, String jumpUrl, String taskId,
                            String noticeId, String videoId, String knot, String moduleId, String courseId,
                            String categoryId, String smallProgramAppId, String commodityId,
                            String couponsActivityId) {
            // A new object is made on each call, so a PushBean obtained earlier from getPush is
            // left unchanged by this overload.
            PushBean p = new PushBean();
            p.specifiedPageTitle = specifiedPageTitle;
            p.isUrl = isUrl;
            p.specifiedPageId = specifiedPageId;
            p.anyPage = anyPage;
            p.type = type;
            p.shortTitle = shortTitle;
            p.body = body;
            p.jumpUrl = jumpUrl;
            p.taskId = taskId;
            p.noticeId = noticeId;
            p.videoId = videoId;
            p.knot = knot;
            p.moduleId = moduleId;
            p.courseId = courseId;
            p.categoryId = categoryId;
            p.smallProgramAppId = smallProgramAppId;
            p.commodityId = commodityId;
            p.couponsActivityId = couponsActivityId;
            this.push = p;
        }
    }

    /** 广告点击后的跳转数据，toString() 给出 JumpParam.setGtPush 读取的 JSON */
    public static class PushBean {
        /**
         * These field names are the keys that toString emits, so renaming a field changes the JSON
         * that readers of that text look up. In code, only ListBean.setPush assigns these fields.
         */
        private String specifiedPageTitle;
        private String isUrl;
        private String specifiedPageId;
        private String anyPage;
        private String type;
        private String shortTitle;
        private String body;
        private String jumpUrl;
        private String taskId;
        private String noticeId;
        private String videoId;
        private String knot;
        private String moduleId;
        private String courseId;
        private String categoryId;
        private String smallProgramAppId;
        private String commodityId;
        private String couponsActivityId;

        public String getSpecifiedPageTitle() {
            return specifiedPageTitle;
        }

        public String getIsUrl() {
            return isUrl;
        }

        public String getSpecifiedPageId() {
            return specifiedPageId;
        }

        public String getAnyPage() {
            return anyPage;
        }

        public String getType() {
            return type;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getBody() {
            return body;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getNoticeId() {
            return noticeId;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getKnot() {
            return knot;
        }

        public String getModuleId() {
            return moduleId;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getSmallProgramAppId() {
            return smallProgramAppId;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCouponsActivityId() {
            return couponsActivityId;
        }

        @Override
        public String toString() {
            // Gson leaves out null fields by default, so a push with only type set to "1" becomes
            // {"type":"1"}. Every field is a String, so numeric ids come out quoted. A new Gson is
            // built on every call.
            return new Gson().toJson(this);
        }
    }
}
