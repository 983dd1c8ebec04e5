/*
 * Static helper that loads a drawable through Resources.getDrawable with the given theme.
 */
package j;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 按主题读取 Drawable 资源。
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
