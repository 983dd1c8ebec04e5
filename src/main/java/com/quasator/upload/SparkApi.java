/*
 * Requests upload validation from a remote service. validateUpload first asks for the server time,
 * then builds a sorted query string and signs it, sends the validation request and parses the XML
 * reply into a VideoInfo. The signature is an MD5 of the query plus time and salt; the salt itself
 * is never sent, only the hash. HTTP goes through HttpUtils, and every failure shows up as a null
 * or partly filled result rather than an exception.
 */
package com.quasator.upload;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * API上传视频时需要请求的接口集合
 * 
 */
final class SparkApi {

    /**
     * 验证请求上传
     * 
     * @param filename
     *            上传的文件名
     * @param filesize
     *            上传的文件大小
     * @param userid
     *            用户身份标识（用户账户）
     * @param title
     *            视频标题
     * @param description
     *            视频简介
     * @param tag
     *            视频tag，多个tag用逗号隔开 。例如"标签1,标签2"
     * @param salt
     *            计算hash时使用的salt
     * @param notify_url
     *            通知地址
     * @return VideoInfo {@link VideoInfo}
     */
    public static VideoInfo validateUpload(String filename, String filesize, String userid, String title,
            String description, String tag, String salt, String notify_url) {

        // Falls back to the device clock when the server time is unavailable; either value is
        // treated as milliseconds and divided by 1000 below.
        long time = fetchServerTime();
        // 以毫秒为单位，下面统一换算为秒
        if (time == 0)
            time = System.currentTimeMillis();

        VideoInfo videoInfo = null;

        Map<String, String> qsParams = new HashMap<String, String>();
        qsParams.put("userid", userid.trim());
        qsParams.put("title", title);
        qsParams.put("description", description);
        qsParams.put("tag", tag);
        // Copying into a TreeMap makes iteration follow key order (description, tag, title,
        // userid), so the same inputs always produce the same query text.
        qsParams = new TreeMap<String, String>(qsParams);

        String qs = HttpUtils.buildQuery(qsParams);

        String finalParams = null;
        if (qs == null) {
            // A null query skips the time conversion and signing, and appending null below puts
            // the text "null" into the URL.
            finalParams = null;
        } else {
            // Integer division gives seconds, e.g. 5999 ms becomes 5; the same value goes into
            // both the hashed string and the URL, so they match.
            time = time / 1000;
            String data = String.format("%s&time=%d&salt=%s", qs, time, salt);
            String hash = Md5Utils.md5(data).toLowerCase();

            // The sent parameters carry the hash in place of the salt.
            finalParams = String.format("%s&time=%d&hash=%s", qs, time, hash);
        }


        StringBuilder urlBuffer = new StringBuilder("http://spark.bokecc.com/api/uploadvalidate?");
        // filename and notify_url are appended after the signed part, so they are not covered by
        // the hash.
        urlBuffer.append(finalParams).append("&filename=").append(urlEncode(filename)).append("&filesize=")
                .append(filesize).append("&videouploadtype=10&client_type=2").append("&notify_url=")
                .append(urlEncode(notify_url));

        String url = urlBuffer.toString();

        // 网络请求
        String result = HttpUtils.httpGet(url);
        Log.i("document", result);
        if (result != null && !"".equals(result)) {
            try {
                // Any reply text, even an error reply, yields a non-null VideoInfo; null comes
                // only from an empty or null reply or from a parse exception.
                videoInfo = parseVideoInfo(result);
            } catch (XmlPullParserException e) {
                videoInfo = null;

                Log.i("SparkAPI", e.getMessage());
            } catch (IOException e) {
                videoInfo = null;

                Log.i("SparkAPI", e.getMessage());
            }
        }

        return videoInfo;
    }

    private static VideoInfo parseVideoInfo(String in) throws IOException, XmlPullParserException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);

        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(in));

        VideoInfo info = null;
        int eventType = xpp.getEventType();

        info = new VideoInfo();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
            case XmlPullParser.START_TAG: {

                // An error element ends parsing at once, so fields after it are never read;
                // unknown tags are ignored and a repeated tag overwrites the earlier value.
                if ("error".equals(xpp.getName())) {
                    // error不为空；表示发生错误，并返回错误信息；
                    info.setError(xpp.nextText());
                    return info;
                }
                if ("videoid".equals(xpp.getName()))
                    info.setVideoId(xpp.nextText());
                if ("createtime".equals(xpp.getName()))
                    info.setStartDate(xpp.nextText());
                if ("servicetype".equals(xpp.getName()))
                    info.setServicetype(xpp.nextText());
                if ("priority".equals(xpp.getName()))
                    info.setPriority(xpp.nextText());
                if ("encodetype".equals(xpp.getName()))
                    info.setEncodetype(xpp.nextText());
                if ("server".equals(xpp.getName()))
                    info.setServer(xpp.nextText());
                break;
            }

            default:
                break;
            }

            // nextText has already moved the parser to the element's end tag, so next() continues
            // after the element.
            eventType = xpp.next();// 下一个event
        }

        return info;
    }

    private static String urlEncode(String str) {
        // Returns an empty string if UTF-8 is unsupported; spaces become '+', e.g. "my clip.mp4"
        // becomes "my+clip.mp4".
        String s = "";
        try {
            // 编码包括文件名
            String enc = "UTF-8";
            s = URLEncoder.encode(str, enc);
        } catch (UnsupportedEncodingException e) {
            Log.i("SparkAPI", e.getMessage());
        }

        return s;
    }

    /**
     * 获取cc视频服务器端时间
     */
    private static long fetchServerTime() {
        long serverTime = 0;

        String url = "http://spark.bokecc.com/api/system/localtime?format=json";

        String result = HttpUtils.httpGet(url);
        if (result != null && !"".equals(result)) {
            try {
                JSONObject root = new JSONObject(result);
                // Expects {"system":{"time":...}}; a missing key throws JSONException and 0 is
                // returned, and an empty or null reply also leaves 0.
                JSONObject data = (JSONObject) root.get("system");
                serverTime = data.getLong("time");
            } catch (JSONException e) {
                // 如果出错，以本地时间为准; 返回0
                serverTime = 0;
                Log.i("SparkAPI", "server is error :" + e.getMessage());
            }
        }

        return serverTime;
    }

}
