/*
 * Converts between dp and pixels using the display density, and builds the InputFilter chains for
 * the nickname, name and address fields. Each chain puts EmojiFilter first and a LengthFilter
 * last. The length limit therefore counts only the characters that survived the earlier filters.
 */
package util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/** dp/px conversion and the input filters of the profile and agreement forms. */
public class DensityUtil2 {

    /**
     * The limits count UTF-16 chars, as LengthFilter does.
     */
    private static final int NICKNAME_MAX = 12;
    private static final int NAME_MAX = 20;
    private static final int ADDRESS_MAX = 50;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 10dp is
        // 27.5 + 0.5 = 28.0, so 28 px. The cast truncates toward zero, so -10dp gives -27.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 is 10.18 + 0.5, which casts to 10
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /** At most 12 characters, no emoji. */
    public static InputFilter[] getNicknameFilters(Context context) {
        return new InputFilter[]{new EmojiFilter(context), new InputFilter.LengthFilter(NICKNAME_MAX)};
    }

    /** A real name: Chinese characters, letters and the middle dot, at most 20. */
    public static InputFilter[] nameFilters(Context context) {
        InputFilter nameChars = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetter(c) || c == '·') {
                    kept.append(c);
                }
            }
            // Returning null keeps the input unchanged. Otherwise the kept letters and middle dots
            // replace it, so pasting "Li3 Na" becomes "LiNa", with the digit and the space
            // dropped.
            return kept.length() == end - start ? null : kept.toString();
        };
        return new InputFilter[]{new EmojiFilter(context), nameChars, new InputFilter.LengthFilter(NAME_MAX)};
    }

    /** A postal address: at most 50 characters, no emoji. */
    public static InputFilter[] addressFilters(Context context) {
        return new InputFilter[]{new EmojiFilter(context), new InputFilter.LengthFilter(ADDRESS_MAX)};
    }

    /** Drops emoji (surrogate pairs and symbol characters) and says so in a toast. */
    private static class EmojiFilter implements InputFilter {
        private final Context context;

        EmojiFilter(Context context) {
            this.context = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                // Every surrogate char is dropped, so any character outside the Basic Multilingual
                // Plane goes, not only emoji. Both halves of a pair fail the test, so no lone half
                // is left behind. OTHER_SYMBOL catches BMP symbols such as ☺.
                if (!Character.isSurrogate(c) && type != Character.OTHER_SYMBOL) {
                    kept.append(c);
                }
            }
            // When nothing was dropped, null leaves the typed text as it is and no toast appears.
            // A toast appears on every edit that loses at least one character.
            if (kept.length() == end - start) {
                return null;
            }
            Toast.makeText(context, "不支持输入表情", Toast.LENGTH_SHORT).show();
            return kept.toString();
        }
    }
}
