/*
 * App-wide constants: a session usage limit, two API base URLs, a token, a password key, an app
 * ID, and three action names for pausing, resuming and changing a count.
 */
package cn.pelvefen;

public class Constant {

    /**
     * session最大使用时间
     */
    public static final long SESSION_MAX = 10700000;

    /**
     * API接口地址
     */
    public final static String API_SERVICE_URL = "http://api.service.example/App/";
    /**
     * Both base URLs end in a slash, so a caller can append a path directly.
     */
    public final static String API2_SERVICE_URL = "http://api2.service.example/Api/";

    public static final String TOKEN = "YOUR_TOKEN";
    public static final String PWDKEY = "YOUR_PWDKEY"; // 密码key
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String ACTION_COUNT_PASUE = "cn.talnono.question.COUNT_PASUE";
    public static final String ACTION_COUNT_RESUME = "cn.talnono.question.COUNT_RESUME";
    public static final String ACTION_COUNT_CHANGED = "cn.talnono.question.COUNT_CHANGED";

}
