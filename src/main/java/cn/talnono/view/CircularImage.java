/*
 * An ImageView that draws its picture clipped to a circle. It can fetch the picture through the
 * app's shared Volley ImageLoader.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.talnono.App;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/** A round picture (a user's photo) loaded from a URL. */
public class CircularImage extends ImageView {

    /**
     * One path is reused for each draw, so no path is allocated per frame.
     */
    private final Path clip = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url leaves the current picture as it is.
            return;
        }
        App.mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // Volley's ImageLoader may answer at once with no bitmap while the download runs,
                // so only a real bitmap replaces the picture.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reset so circles from earlier draws and sizes don't pile up.
        clip.reset();
        // The radius is half the shorter side: a 100x80 view gets a circle of radius 40 centred at
        // (50, 40).
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
