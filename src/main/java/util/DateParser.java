/*
 * Parses server time strings, trying a second pattern if the first fails and throwing instead of
 * returning null, and joins title parts with dashes.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of coupons and titles of downloaded lessons. */
public class DateParser {

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", or a plain "yyyy-MM-dd"; anything else throws
     * IllegalArgumentException.
     */
    public static Date parse(String time) {
        if (time == null) {
            throw new IllegalArgumentException("no date");
        }
        // The full pattern is tried first. A date-only string fails it and then matches the second
        // pattern, giving midnight of that day; SimpleDateFormat.parse ignores any text after a
        // match.
        for (String pattern : new String[]{DateUtils.PATTERN, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + time);
    }

    /** The non-empty parts joined with "-", e.g. chapter and lesson title. */
    public static String buildTitle(String... parts) {
        StringBuilder title = new StringBuilder();
        for (String part : parts) {
            // Null, empty and blank parts are skipped without adding a dash, so ("A", " ", "B")
            // gives "A-B"; the parts that are kept are trimmed.
            if (part != null && !part.trim().isEmpty()) {
                if (title.length() > 0) {
                    title.append('-');
                }
                title.append(part.trim());
            }
        }
        return title.toString();
    }
}
