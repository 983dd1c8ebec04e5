/*
 * Static helpers that format amounts, times and codes, pull image addresses out of HTML, and check
 * input text against fixed patterns. Each method stands alone except isFastClick, which keeps one
 * timestamp shared by every caller in the process.
 */
package cn.talnono.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Time of the previous isFastClick call in milliseconds. It starts at 0, so the first call is
     * never fast.
     */
    private static long lastClickTime;

    /** Two decimals: 12.5 -> "12.50". */
    public static String formatAmount(double amount) {
        // The pattern takes the default locale's symbols, so the separator can be a comma.
        return new DecimalFormat("0.00").format(amount);
    }

    public static String get6BitSmsCode() {
        // nextInt gives 0 to 999999 and %06d pads it to six digits, so 42 becomes "000042".
        return String.format("%06d", new Random().nextInt(1000000));
    }

    public static String getCurrentTime(String format) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. An
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date());
    }

    /** The src addresses of the <img> tags in an HTML text. */
    public static List<String> getImg(String html) {
        List<String> list = new ArrayList<String>();
        if (html != null) {
            // The match ignores case. The lazy match takes the first src in a tag, and the address
            // ends at a quote, whitespace or '>', so <IMG alt="x" src='a.png'> gives "a.png".
            Matcher m = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE).matcher(html);
            while (m.find()) {
                list.add(m.group(1));
            }
        }
        return list;
    }

    /** Index of value in array, or -1. */
    public static int getIndexInArray(String value, String[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** 0 -> "A", 1 -> "B"...; "" for a negative index. */
    public static String index2ABCD(int index) {
        return index < 0 ? "" : String.valueOf((char) ('A' + index));
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /** True when called again within a second. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The stamp is updated even on a fast call, so taps 900 ms apart all count as fast.
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /** 15 digits, or 17 digits and a digit or X. */
    public static boolean isIdNumberCorrect(String s) {
        return s != null && s.matches("^(\\d{15}|\\d{17}[\\dXx])$");
    }

    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("^1\\d{10}$");
    }

    public static boolean isMsgAuthCode(String s) {
        return s != null && s.matches("^\\d{6}$");
    }

    public static boolean isQQCorrect(String s) {
        // Accepts 5 to 12 digits with no leading zero.
        return s != null && s.matches("^[1-9]\\d{4,11}$");
    }

    /** Replaces every occurrence of target, taken literally. */
    public static String replaceAll(String s, String target, String replacement) {
        // A null replacement deletes every occurrence. The target must not be null.
        return s == null ? null : s.replace(target, replacement == null ? "" : replacement);
    }
}
