package util;

/** Prepares a question text for HTML rendering. */
public class TextFormatUtil {

    /** Trims the text and turns its line breaks into {@code <br/>}; null becomes "". */
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replace("\r\n", "<br/>").replace("\n", "<br/>");
    }
}
