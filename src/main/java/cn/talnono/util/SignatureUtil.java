/*
 * Builds the timestamp and signature sent with requests, either as a map or as Apache HttpClient
 * name-value pairs. The pairs are copied from a fresh map, so every call carries a new timestamp.
 */
package cn.talnono.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pelvefen.Constant;

/** The common request parameters: a time stamp and its signature md5(token + timestamp). */
public class SignatureUtil {

    public static HashMap<String, String> getComMaps() {
        // Whole seconds since the epoch, e.g. 12345678 ms gives 12345.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("timestamp", timestamp);
        // Constant.TOKEN and the timestamp are joined as strings before hashing, so the receiver
        // must build the same concatenation.
        map.put("signature", md5(Constant.TOKEN + timestamp));
        return map;
    }

    public static List<NameValuePair> getComParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : getComMaps().entrySet()) {
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return params;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // Each digest byte becomes two lowercase hex digits, giving 32 characters. A
                // negative byte prints as its unsigned value, e.g. -1 becomes ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
