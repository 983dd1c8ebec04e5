/*
 * Renders an HTML string into a TextView when it is constructed. Html.fromHtml gets an image
 * getter that returns placeholder drawables and fills each one once Volley delivers its bitmap. A
 * placeholder sizes itself from the bitmap and the view: inline images match the text height, and
 * others are scaled by screen density and capped at the view's inner width. An image that arrives
 * late causes the text to be set again so that layout picks up the new bounds.
 */
package richtext;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.prisavan.App;

/**
 * 把试题的 HTML 文本（题干、材料、选项、作答）显示到 TextView，其中的 &lt;img&gt; 经 App.imageLoader 异步加载，
 * 图片到达后刷新文字。构造即渲染。
 */
public class HtmlTextRenderer {

    private final Activity activity;
    private final TextView textView;
    private final boolean inline;

    /**
     * @param inline    选项等行内文字：图片缩放到与文字同高；否则按屏幕密度放大，最宽不超过控件宽度
     * @param keepLines 文本中的换行符按换行显示（作答等纯文本内容）
     */
    public HtmlTextRenderer(Activity activity, TextView textView, String html, boolean inline, boolean keepLines) {
        this.activity = activity;
        this.textView = textView;
        this.inline = inline;
        // Null html renders as empty text.
        String source = html == null ? "" : html;
        if (keepLines) {
            // "\r\n" is replaced first so that it becomes a single <br/> rather than being handled
            // piece by piece.
            source = source.replace("\r\n", "<br/>").replace("\n", "<br/>");
        }
        textView.setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, this::getDrawable, null));
    }

    private Drawable getDrawable(String url) {
        final ImageHolder holder = new ImageHolder();
        // An img tag without a source gets a placeholder with empty bounds, which takes no space.
        if (TextUtils.isEmpty(url)) {
            return holder;
        }
        App.imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap == null) {
                    return;
                }
                holder.setImage(new BitmapDrawable(activity.getResources(), bitmap), bitmap.getWidth(), bitmap.getHeight());
                // An image from the cache arrives while the text is still being built; a later one
                // needs the text set again so the line heights are measured anew.
                if (!isImmediate) {
                    textView.setText(textView.getText());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        return holder;
    }

    /** 先占位、图片到达后再画出来的 Drawable */
    private class ImageHolder extends BitmapDrawable {
        private Drawable image;

        void setImage(Drawable drawable, int width, int height) {
            int w;
            int h;
            if (inline) {
                // Inline example: a text size of 42 px and a 200x100 bitmap give h 42 and w
                // 200*42/100 = 84. A zero bitmap height falls back to a square.
                h = (int) textView.getTextSize();
                w = height == 0 ? h : width * h / height;
            } else {
                float density = activity.getResources().getDisplayMetrics().density;
                // Block example: 300x200 at density 3 gives 900x600. With 720 px of inner width it
                // becomes 720 wide and 600*720/900 = 480 tall.
                w = (int) (width * density);
                h = (int) (height * density);
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                // A view that is not laid out yet has width 0, so maxWidth is not positive and no
                // cap is applied.
                if (maxWidth > 0 && w > maxWidth) {
                    h = h * maxWidth / w;
                    w = maxWidth;
                }
            }
            drawable.setBounds(0, 0, w, h);
            // The real drawable and the placeholder get the same bounds, because the text measures
            // the placeholder while draw() paints with the real image.
            setBounds(0, 0, w, h);
            image = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until the bitmap arrives.
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
