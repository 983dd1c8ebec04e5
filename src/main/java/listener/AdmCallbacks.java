/*
 * Namespace class holding the listener for page changes in the ad carousel.
 */
package listener;

/**
 * 广告（AM）轮播相关回调。
 */
public class AdmCallbacks {

    /** 广告轮播翻到某一页时回调，用于同步指示器 */
    public interface AdmIndicatorListener {
        void onAdmPageSelected(int position);
    }
}
