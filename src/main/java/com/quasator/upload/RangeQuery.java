/*
 * Asks the upload server how many bytes of a video it already holds, so an interrupted upload can
 * continue from there. queryRange(boolean) packs the video's metadata, user id and crop flag into
 * form fields, posts them to the checkupload servlet under the video's server address, and parses
 * the text body as a long. An encoding, protocol, I/O or parse failure returns -6, which
 * FileUploader treats as an upload failure.
 */
package com.quasator.upload;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class RangeQuery {
	private VideoInfo videoInfo;
	private String userId;

	public RangeQuery(VideoInfo videoInfo2, String uid) {
		videoInfo = videoInfo2;
		userId = uid;
	}

	/**
	 * Returns the parsed offset, or -6 when the form cannot be encoded or the request fails.
	 */
	private long queryRange(List list, HttpClient httpClient) {
		UrlEncodedFormEntity entity = buildEntity(list);
		if (entity == null) {
			return -6L;
		}
		HttpPost post = new HttpPost(this.videoInfo.getServer()
				+ "servlet/checkupload");
		post.setEntity(entity);
		RangeResponseHandler handler = new RangeResponseHandler(this);
		try {
			// The handler hands back the raw body bytes, or null when the response has no entity.
			byte[] response = (byte[]) httpClient.execute(post,
					handler);
			return parseRangeResponse(response);
		} catch (ClientProtocolException e) {
			return -6L;
		} catch (IOException e) {
		}
		return -6L;
	}

	private static UrlEncodedFormEntity buildEntity(List list) {
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(list, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return entity;
	}

	/**
	 * Decodes with the platform default charset and parses the text as a long: "4096" gives 4096,
	 * while an empty body, non-numeric text or a trailing newline gives -6.
	 */
	private static long parseRangeResponse(byte[] bytes) {
		long range = -6L;
		String str = new String(bytes);
		if (!"".equals(str)) {
			try {
				range = Long.parseLong(str);
			} catch (NumberFormatException e) {
				range = -6L;
			}
		}
		return range;
	}

	public final long queryRange(boolean cropMode) {
		HttpClient client = new DefaultHttpClient();
		List params = new ArrayList();
		// Every field comes from the VideoInfo that FileUploader.upload filled in, so this query
		// only makes sense after that step.
		params.add(new BasicNameValuePair("ccvid",this.videoInfo.getVideoId()));
		params.add(new BasicNameValuePair("uid", this.userId));
		params.add(new BasicNameValuePair("domain", this.videoInfo.getServer()));
		params.add(new BasicNameValuePair("servicetype",this.videoInfo.getServicetype()));
		params.add(new BasicNameValuePair("createtime",this.videoInfo.getStartDate()));
		params.add(new BasicNameValuePair("priority",this.videoInfo.getPriority()));
		params.add(new BasicNameValuePair("filename",this.videoInfo.getFileName()));
		params.add(new BasicNameValuePair("encodetype",this.videoInfo.getEncodetype()));
		params.add(new BasicNameValuePair("first",this.videoInfo.getFirstOrResume()));
		params.add(new BasicNameValuePair("md5",this.videoInfo.getMd5()));
		params.add(new BasicNameValuePair("filesize",this.videoInfo.getFileByteSize()));
		// The crop flag is always sent, as either 1 or 0.
		if(cropMode) {
			params.add(new BasicNameValuePair("iscrop", "1"));
			Log.i("isCrop", "isCrop=1");
		}else {
			params.add(new BasicNameValuePair("iscrop", "0"));
			Log.i("isCrop", "isCrop=0");
		}
		return queryRange(params, client);
	}
}
