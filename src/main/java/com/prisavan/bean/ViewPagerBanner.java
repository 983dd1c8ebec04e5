package com.prisavan.bean;

import com.google.gson.Gson;

/**
 * 轮播图/广告位条目（首页 adList、hpList 等）。
 */
public class ViewPagerBanner {

    private String id;
    private String title;
    /** 图片地址（接口里的 imgUrl 会被复制到这里） */
    private String imgLink;
    private String imgUrl;
    /** 广告位置，如 topBanner、middleLeftBanner、middleBanner */
    private String position;
    /** 跳转数据 */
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

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public PushBean getPush() {
        return push;
    }

    public void setPush(PushBean push) {
        this.push = push;
    }

    /**
     * 跳转数据，与推送透传内容同一格式；toString 给出它的 JSON，交给 JumpParam.setGtPush。
     */
    public static class PushBean {
        private String specifiedPageTitle;
        /** "-1" 表示不跳转 */
        private String isUrl;
        private String specifiedPageId;
        private String anyPage;
        private String type;
        private String shortTitle;
        private String body;
        private String jumpUrl;
        private String taskId;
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
            return new Gson().toJson(this);
        }
    }
}
