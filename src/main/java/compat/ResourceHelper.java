/*
 * Thin static wrapper that loads a drawable resource for a given theme by passing straight through
 * to Resources.getDrawable.
 */
package compat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 按主题取 Drawable，theme 可为 null。
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
