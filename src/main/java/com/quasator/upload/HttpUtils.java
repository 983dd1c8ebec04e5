/*
 * HTTP helpers: one builds a URL-encoded query string from a map, the other fetches a URL's body
 * as text.
 */
package com.quasator.upload;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

final class HttpUtils {
	/**
	 * Map转GET参数.
	 * @param map 参数表
	 * @return GET参数串，map为空时返回null
	 */
	public static String buildQuery(Map map) {
		StringBuilder sb;
		if (map == null) {
			return null;
		}
		try {
			sb = new StringBuilder();
			// Keys and values are cast to String, so any other type throws a ClassCastException,
			// which is not caught here.
			for (Iterator iterator = map.entrySet().iterator();iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Null values are skipped; keys are trimmed only, values are trimmed and UTF-8
				// encoded, e.g. title=" a b" becomes title=a+b.
				if (entry.getValue() != null){
					String param = String.format("%s=%s&", 
							new Object[] {((String)entry.getKey()).trim(),
							URLEncoder.encode(((String) entry.getValue()).trim(), "utf-8") });
					sb.append(param);
				}
			}
			// Drops the trailing ampersand; with no non-null entries the builder is empty,
			// substring(0, -1) throws, and the catch returns null.
			return sb.substring(0, sb.length() - 1);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			return null;
		}
	}

	/**
	 * Lines are joined without separators, and on any failure the text read so far, often empty,
	 * is returned instead of an error.
	 */
	public static String httpGet(String str) {
		StringBuffer buffer = new StringBuffer();
		try {
			URL url = new URL(str);
			URLConnection connection = url.openConnection();
			// Only the connect timeout is set, so reading uses the connection's default read
			// timeout.
			connection.setConnectTimeout(5000);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
		} catch (MalformedURLException e) {
			Log.e("HttpConnect Error", e.getMessage());
		} catch (IOException e) {
			Log.e("HttpConnect Error", e.getMessage());
		}
		return buffer.toString();
	}
}
