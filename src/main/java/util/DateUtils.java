/*
 * Stateless helpers for current-time strings, differences between server time strings, second
 * counts split or formatted, decimal formatting for money and scores, a phone mask, and regex form
 * checks. Every formatter is built per call, so no SimpleDateFormat or DecimalFormat, neither of
 * which is thread-safe, is shared between threads. Most public methods are aliases that delegate
 * to one implementation in their group.
 */
package util;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** Times as the server writes them ("yyyy-MM-dd HH:mm:ss"), money and number formats, form checks. */
public class DateUtils {

    /**
     * Public because DateParser parses with the same pattern, so changing it changes both.
     */
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Eleven digits starting with 1; the digits after the first are not checked further.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 15 digits, or 17 digits plus a digit or X/x as the last character; only this shape is
     * matched.
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    // ---- current time ----

    public static String getCurrentTime() {
        return getCurrentTime(PATTERN);
    }

    public static String getCurrentTime(String pattern) {
        // Uses the device time zone and the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * getNowTime and now give the default pattern; formatNow and formatCurrentTime take a pattern.
     */
    public static String getNowTime() {
        return getCurrentTime();
    }

    public static String now() {
        return getCurrentTime();
    }

    public static String formatNow(String pattern) {
        return getCurrentTime(pattern);
    }

    public static String formatCurrentTime(String pattern) {
        return getCurrentTime(pattern);
    }

    // ---- differences ----

    /** Milliseconds from start to end, both "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"); 0 when either cannot be read. */
    public static long getTimeDifference(String start, String end) {
        Date from = parse(start);
        Date to = parse(end);
        // Negative when end is before start; for example, 10:00:00 to 10:01:30 on the same day
        // gives 90000.
        return from == null || to == null ? 0 : to.getTime() - from.getTime();
    }

    public static long getTimeDiff(String start, String end) {
        return getTimeDifference(start, end);
    }

    public static long diffMillis(String start, String end) {
        return getTimeDifference(start, end);
    }

    public static long timeBetween(String start, String end) {
        return getTimeDifference(start, end);
    }

    /**
     * Unlike DateParser.parse, this returns null on empty or unreadable text instead of throwing.
     */
    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        for (String pattern : new String[]{PATTERN, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    /** Seconds as {days, hours, minutes, seconds}. */
    public static long[] splitSeconds(long totalSeconds) {
        long seconds = Math.max(totalSeconds, 0);
        // Negative input is clamped to 0. Example: 90061 seconds is 1 day (86400) + 1 hour + 1
        // minute + 1 second, giving {1, 1, 1, 1}.
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }

    /** Seconds as "HH:mm:ss" (hours may pass 24). */
    public static String formatSeconds(long totalSeconds) {
        long seconds = Math.max(totalSeconds, 0);
        // Hours do not wrap at 24: 90061 gives "25:01:01".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Seconds as "X小时Y分钟", or "Y分钟" under an hour. */
    public static String formatDuration(int totalSeconds) {
        int minutes = Math.max(totalSeconds, 0) / 60;
        // Leftover seconds are dropped: 3725 is 62 minutes, giving "1小时2分钟", and 59 gives "0分钟".
        return minutes >= 60 ? (minutes / 60) + "小时" + (minutes % 60) + "分钟" : minutes + "分钟";
    }

    // ---- numbers and money ----

    /** Two decimals, e.g. 12.5 gives "12.50". */
    public static String formatMoney(double amount) {
        // Always two decimals, rounded half up: 3 gives "3.00".
        return decimal("0.00", RoundingMode.HALF_UP).format(amount);
    }

    public static String format(double amount) {
        return formatMoney(amount);
    }

    public static String formatPrice(double amount) {
        return formatMoney(amount);
    }

    /** A whole number of cents, e.g. 1250.0 gives "1250". */
    public static String formatCents(double cents) {
        // Rounds half up to a whole number: 1249.5 gives "1250".
        return decimal("0", RoundingMode.HALF_UP).format(cents);
    }

    /** At most one decimal, cut off: 1.3345 gives "1.3", 2.0 gives "2". */
    public static String formatDecimal(Double value) {
        // A null Double counts as 0 and prints "0".
        return decimal("0.#", RoundingMode.DOWN).format(value == null ? 0 : value);
    }

    /** At most two decimals, e.g. 85.5 gives "85.5". */
    public static String formatNumber(Double value) {
        // Trailing zeros are dropped and rounding is half up: 2.0 gives "2" and 3.456 gives
        // "3.46".
        return decimal("0.##", RoundingMode.HALF_UP).format(value == null ? 0 : value);
    }

    private static DecimalFormat decimal(String pattern, RoundingMode mode) {
        // Uses the default locale's symbols, so the decimal separator may be a comma.
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(mode);
        return format;
    }

    /** The phone number with `count` digits after the first three masked: 138****5678. */
    public static String maskPhone(String phone, int count) {
        // A number too short for three visible digits plus the mask comes back unchanged, and null
        // stays null.
        if (phone == null || phone.length() < 3 + count) {
            return phone;
        }
        StringBuilder masked = new StringBuilder(phone.substring(0, 3));
        for (int i = 0; i < count; i++) {
            masked.append('*');
        }
        // Example: "12345678901" with count 4 keeps "123", adds four stars and then the rest from
        // index 7, giving "123****8901".
        return masked.append(phone.substring(3 + count)).toString();
    }

    // ---- form checks ----

    public static boolean isMobile(String text) {
        // matches() needs the whole string to fit, so spaces or a leading country code fail.
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** A 15 or 18 character mainland ID card number. */
    public static boolean isIdCard(String text) {
        return text != null && ID_CARD.matcher(text).matches();
    }
}
