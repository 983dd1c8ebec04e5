/*
 * Small fluent builder. with() creates a fresh request, and load() and centerCrop() record
 * options. into() applies the scale type, tags the view with the url and asks the shared Volley
 * loader for the bitmap.
 */
package imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.prisavan.App;

/**
 * 链式图片加载：ImageLoaderRequest.with(context).load(url).centerCrop().into(imageView)，
 * 经 App.imageLoader（Volley）取图并设置到 ImageView。
 */
public class ImageLoaderRequest {

    private String url;
    private boolean centerCrop;

    /** Volley 的 ImageLoader 全局共用，context 只为调用方式与常见图片库一致。 */
    public static ImageLoaderRequest with(Context context) {
        // Each call returns a new request, so options never carry over between loads.
        return new ImageLoaderRequest();
    }

    public ImageLoaderRequest load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoaderRequest centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public void into(final ImageView imageView) {
        // The scale type is set even when the url turns out to be empty.
        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // An empty or null url returns without touching the image or the tag, so any previous
        // image stays.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The view remembers the URL it waits for, so a recycled view ignores a late older image.
        imageView.setTag(url);
        final String requestUrl = url;
        App.imageLoader.get(requestUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley may call this first with no bitmap while the load is still pending. Those
                // calls are skipped, as are bitmaps for a url the view no longer waits for.
                if (response.getBitmap() != null && requestUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
