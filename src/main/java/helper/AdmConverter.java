/*
 * Converts between the two ad bean types by serializing one to JSON with a shared Gson and parsing
 * it as the other, then copying the image address by hand.
 */
package helper;

import com.google.gson.Gson;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.ViewPagerBanner;

/**
 * 广告数据在两种 bean 之间转换。两者都由服务器同一种广告 JSON 解析而来，
 * 同名字段经 JSON 互转原样带过去，只有图片地址的字段名不同，单独处理。
 */
public final class AdmConverter {

    private static final Gson GSON = new Gson();

    private AdmConverter() {
    }

    public static ViewPagerBanner toBanner(ADMData.ListBean bean) {
        ViewPagerBanner banner = GSON.fromJson(GSON.toJson(bean), ViewPagerBanner.class);
        // img wins when it is present and imgUrl is used otherwise, the same choice AdDialog
        // makes.
        banner.setImgLink(bean.getImg() == null ? bean.getImgUrl() : bean.getImg());
        return banner;
    }

    public static ADMData.ListBean toListBean(ViewPagerBanner banner) {
        ADMData.ListBean bean = GSON.fromJson(GSON.toJson(banner), ADMData.ListBean.class);
        // The reverse direction sets imgUrl from the banner's image link.
        bean.setImgUrl(banner.getImgLink());
        return bean;
    }
}
