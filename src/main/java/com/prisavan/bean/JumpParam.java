/*
 * Carries the target of an in-app jump as plain strings. Values arrive two ways: through
 * individual setters, or through setGtPush, which keeps the raw JSON text and copies each known
 * key over its matching field. The banner constructor is only a route into setGtPush. A key that
 * is absent from the JSON leaves its field alone, so the order of calls decides the result: a
 * setter called after setGtPush wins, while one called before is overwritten only where the JSON
 * has that key.
 */
package com.prisavan.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面跳转参数：来自推送通知的 Intent、个推透传 JSON 或广告/轮播图的 push 数据，交给 JumpManager 执行。
 */
public class JumpParam {

    /**
     * Every field is a String, including the flag-like isUrl and useBrowser, and stays null until
     * set. pageTitle, isUrl, knot, couponsActivityId and taskId have no setter and are filled only
     * by setGtPush.
     */
    private String pageId;
    private String pageTitle;
    private String moduleId;
    private String link;
    private String isUrl;
    /**
     * setGtPush does not read useBrowser or channelNumber from the JSON, so only their setters
     * fill them.
     */
    private String useBrowser;
    private String minProgramPath;
    private String smallProgramAppId;
    private String channelNumber;
    private String noticeId;
    private String commodityId;
    private String couponsActivityId;
    private String videoId;
    private String knot;
    private String courseId;
    private String categoryId;
    private String anyPage;
    private String taskId;
    /**
     * The last text passed to setGtPush, kept even when that text failed to parse.
     */
    private String gtPush;

    public JumpParam() {
    }

    /** 由轮播图的 push 数据构造 */
    public JumpParam(ViewPagerBanner banner) {
        // With no banner, or a banner without push data, the object stays empty and every field is
        // null.
        if (banner != null && banner.getPush() != null) {
            // The push object's toString text is parsed again by setGtPush.
            setGtPush(banner.getPush().toString());
        }
    }

    /**
     * 读取透传/push 的 JSON（specifiedPageId、jumpUrl、isUrl、anyPage...）填入各参数。
     */
    public JumpParam setGtPush(String gtPush) {
        // Stored before parsing, so getGtPush returns the new text even if parsing then fails.
        this.gtPush = gtPush;
        try {
            // A malformed text throws here, before any field is touched. The earlier field values
            // all survive and only gtPush changes.
            JSONObject o = new JSONObject(gtPush);
            // optString uses the field's current value as the fallback, so a missing key keeps
            // what the field held and a present key replaces it. A number such as 12 comes back as
            // the text 12.
            pageId = o.optString("specifiedPageId", pageId);
            pageTitle = o.optString("specifiedPageTitle", pageTitle);
            link = o.optString("jumpUrl", link);
            isUrl = o.optString("isUrl", isUrl);
            anyPage = o.optString("anyPage", anyPage);
            taskId = o.optString("taskId", taskId);
            noticeId = o.optString("noticeId", noticeId);
            videoId = o.optString("videoId", videoId);
            knot = o.optString("knot", knot);
            moduleId = o.optString("moduleId", moduleId);
            courseId = o.optString("courseId", courseId);
            categoryId = o.optString("categoryId", categoryId);
            smallProgramAppId = o.optString("smallProgramAppId", smallProgramAppId);
            minProgramPath = o.optString("minProgramPath", minProgramPath);
            commodityId = o.optString("commodityId", commodityId);
            couponsActivityId = o.optString("couponsActivityId", couponsActivityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns this so the call can be chained after the no-argument constructor.
        return this;
    }

    public String getGtPush() {
        return gtPush;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIsUrl() {
        return isUrl;
    }

    public String getUseBrowser() {
        return useBrowser;
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    public String getMinProgramPath() {
        return minProgramPath;
    }

    public void setMinProgramPath(String minProgramPath) {
        this.minProgramPath = minProgramPath;
    }

    public String getSmallProgramAppId() {
        return smallProgramAppId;
    }

    public void setSmallProgramAppId(String smallProgramAppId) {
        this.smallProgramAppId = smallProgramAppId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getCouponsActivityId() {
        return couponsActivityId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getKnot() {
        return knot;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAnyPage() {
        return anyPage;
    }

    public void setAnyPage(String anyPage) {
        this.anyPage = anyPage;
    }

    public String getTaskId() {
        return taskId;
    }
}
