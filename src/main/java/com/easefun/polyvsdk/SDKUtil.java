/*
 * Shared helpers. Two GET helpers fetch JSON for a user id or a video id, and readStream turns
 * each response body into text. The converters build Video objects from a response's data array,
 * and saveVideo inverts the lowest bit of a file's first byte. The network helpers return null on
 * any failure instead of throwing, while the JSON converters let JSONException through to the
 * caller.
 */
package com.easefun.polyvsdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 使用到的一些公共方法集合
 */
public class SDKUtil {

	/**
	 * 从stream中读取数据,保存为字符串返回
	 * 
	 * @param inputStream
	 * @return 读取失败时返回null
	 */
	private static String readStream(InputStream inputStream) {
		// Returns null only when reading or decoding fails; every line, the last included, gets a
		// trailing newline, so "a\nb" comes back as "a\nb\n".
		String result = null;
		StringBuilder sb = new StringBuilder();
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		String line = "";
		try {
			inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			reader = new BufferedReader(inputStreamReader);
			// 每次读取一行，保存到sb中，加上换行
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭流
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The caller's stream is closed here as well, so it can't be read again afterwards.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 解析json字符串，转化为Video实例。
	 * @param json json格式数据
	 * @return
	 * @throws JSONException
	 */
	public static Video convertJsonToVideo(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		// Only the first element of data is converted; an empty array makes getJSONObject throw
		// JSONException.
		Video v1 = Video.fromJSONObject(jsonArray.getJSONObject(0));
		return v1;
	}

	/**
	 * 解析json字符串，转化为Video实例列表。
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList convertJsonToVideoList(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		JSONArray jsonArray = jsonObject.getJSONArray("data");

		// Raw list holding one Video per data element in array order; an empty array yields an
		// empty list.
		ArrayList videos = new ArrayList();
		for (int i = 0; i < jsonArray.length(); i++) {
			videos.add(Video.fromJSONObject(jsonObject.getJSONArray("data").getJSONObject(i)));
		}
		return videos;
	}

	/**
	 * 使用发送请求获得的json数据，获取errorCode
	 * @param json
	 * @return errorCode
	 * @throws JSONException
	 */
	public static int getErrorCodeFromJson(String json) throws JSONException {
		// Throws JSONException when the top-level "error" key is missing or not numeric.
		return new JSONObject(json).getInt("error");
	}

	/**
	 * 通过http请求，从服务器获取用户信息
	 * @param userid
	 * @return sJson
	 */

	public static JSONObject loadUserJson(String userid) {
		JSONObject sJSONObject = null;
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		try {
			HttpGet httpGet = new HttpGet("http://v.polyv.net/userjson/" + userid + ".js");
			httpGet.addHeader("User-Agent", "polyv-android-sdk");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			inputStream = httpResponse.getEntity().getContent();
			String s = readStream(inputStream);
			// A null body from readStream, or text that isn't a JSON object, ends in the catch, so
			// null is returned.
			sJSONObject = new JSONObject(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sJSONObject;
	}

	/**
	 * 通过http请求，从服务器获取视频的详细信息
	 * @param vid
	 * @return sJson
	 */
	public static JSONObject loadVideoJson(String vid) {
		JSONObject sJSONObject = null;
		HttpClient httpClient = new DefaultHttpClient();
		InputStream inputStream = null;
		try {
			HttpGet httpGet = new HttpGet("http://v.polyv.net/videojson/" + vid + ".js");
			httpGet.addHeader("User-Agent", "polyv-android-sdk");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			inputStream = httpResponse.getEntity().getContent();
			String s = readStream(inputStream);
			sJSONObject = new JSONObject(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sJSONObject;
	}

	/**
	 * 通过将开头的byte位取反,达到保存不能播的视频的目的
	 * @param path 视频地址
	 */
	public static void saveVideo(String path) {
		try {
			RandomAccessFile raf = new RandomAccessFile(path, "rw");
			// Reads byte 0, XORs it with 1 and writes it back, e.g. 0x00 becomes 0x01 and returns
			// to 0x00 on a second call. On an empty file read gives -1, and -1 ^ 1 is -2, so the
			// byte 0xFE is written.
			raf.seek(0);
			int ctr = raf.read();
			ctr = ctr ^ 0x1;
			raf.seek(0);
			raf.write(ctr);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
