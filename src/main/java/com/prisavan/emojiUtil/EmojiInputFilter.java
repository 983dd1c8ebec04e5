/*
 * Filters text as it is typed or pasted. The text is left unchanged unless some code point counts
 * as emoji; in that case a copy without those code points is returned.
 */
package com.prisavan.emojiUtil;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops emoji (and other symbol/surrogate characters) from typed or pasted text. */
public class EmojiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // kept stays null until the first dropped code point, so input without emoji is never
        // copied.
        StringBuilder kept = null;
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(source, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                if (kept == null) {
                    // Copies everything before the first dropped code point once. Later code
                    // points that are kept are appended one at a time.
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                // Example: "a", one surrogate-pair emoji, then "b" gives "ab". If every code point
                // is dropped, the empty builder is returned and nothing is inserted.
                kept.append(source, i, i + length);
            }
            i += length;
        }
        // null keeps the source as it is
        return kept;
    }

    private static boolean isEmoji(int codePoint) {
        // Every code point above U+FFFF counts, whatever it is.
        return Character.isSupplementaryCodePoint(codePoint)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)   // misc symbols, dingbats
                || codePoint == 0xFE0F || codePoint == 0x200D;     // variation selector, joiner
    }
}
