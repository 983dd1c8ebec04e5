/*
 * Single-method callback that reports which ad index was closed.
 */
package helper;

/**
 * 弹窗广告页的关闭回调，带回被关闭的广告下标。
 */
public interface OnCloseListener {

    void onClose(int index);
}
