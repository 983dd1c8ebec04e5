package helper;

/**
 * 下拉刷新布局的手指滑动状态回调（首页据此收起/显示客服悬浮按钮）。
 */
public interface ScrollStateListener {

    /**
     * @param atTop    松手时内容已回到顶部
     * @param dragging 手指正在滑动
     */
    void onScrollEdge(boolean atTop, boolean dragging);
}
