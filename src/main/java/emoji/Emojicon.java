/*
 * Holds one emoji as a string and builds the panel's full set from the code point table, keeping
 * the table's order.
 */
package emoji;

import java.io.Serializable;

/** One emoji of the emoji panel, kept as its text. */
public class Emojicon implements Serializable {

    /** The emoji the panel offers, as Unicode code points. */
    public static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F613, 0x1F614,
            0x1F618, 0x1F61A, 0x1F61C, 0x1F61D, 0x1F61E, 0x1F620, 0x1F621, 0x1F622,
            0x1F623, 0x1F625, 0x1F628, 0x1F62A, 0x1F62D, 0x1F630, 0x1F631, 0x1F632,
            0x1F633, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F44C, 0x1F64F, 0x1F4AA,
            0x1F339, 0x1F381, 0x1F389, 0x2764
    };

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // Character.toChars yields two chars for any code point above 0xFFFF, so such an emoji's
        // string has length 2.
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /** All emoji of the panel, in order. */
    public static Emojicon[] all() {
        // Every call builds a new array of new objects, so a caller may change its array without
        // affecting others.
        Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = fromCodePoint(CODE_POINTS[i]);
        }
        return emojicons;
    }

    public String getEmoji() {
        return emoji;
    }
}
