package util;

/** Alipay settings; the app fills them from the server's payment parameters. */
public class AlipayConfig {

    /** 商户私钥 */
    public static String PRIVATE = "";
    /** 支付宝公钥 */
    public static String PUBLIC = "";
    /** 服务器异步通知地址 */
    public static String NOTIFY_URL = "";
    /** 合作者身份ID */
    public static String DEFAULT_PARTNER = "";
    /** 收款支付宝账号 */
    public static String DEFAULT_SELLER = "";
}
