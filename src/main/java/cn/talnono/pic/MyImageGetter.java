/*
 * Renders HTML into a TextView at construction and serves its images. Each source is requested
 * once through the shared image loader, and when a picture arrives later the whole HTML is parsed
 * again so the new drawable appears.
 */
package cn.talnono.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import cn.talnono.App;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/** Shows an HTML text in a TextView; its pictures are loaded and the text is shown again with them. */
public class MyImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;
    private final String html;
    /**
     * Maps each source to its drawable. A key mapped to null means the image was requested but is
     * not loaded, which stops repeated requests when the text is parsed again.
     */
    private final Map<String, Drawable> loaded = new HashMap<String, Drawable>();

    public MyImageGetter(Context context, TextView textView, String html) {
        this.context = context;
        this.textView = textView;
        this.html = html == null ? "" : html;
        show();
    }

    private void show() {
        textView.setText(Html.fromHtml(html, this, null));
    }

    @Override
    public Drawable getDrawable(final String source) {
        Drawable d = loaded.get(source);
        if (d == null && !loaded.containsKey(source)) {
            loaded.put(source, null);
            App.mImageLoader.get(source, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        loaded.put(source, drawable);
                        // An immediate response arrives during the get call itself, and the lookup
                        // after that call already returns the drawable; only a late response needs
                        // show() to render again. An error leaves the null entry in place, so that
                        // source is not requested again.
                        if (!isImmediate) {
                            show();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            d = loaded.get(source);
        }
        return d;
    }
}
