/*
 * Builds a Video from a JSON description and then only reads it back, since the fields have no
 * setters.
 */
package com.easefun.polyvsdk;

import org.json.JSONException;
import org.json.JSONObject;

/** A Polyv video as its description (videojson) gives it. */
public class Video {
	private String vid;
	private String title;
	private String duration;
	private String firstImage;
	private String mp4;
	private int df;

	public static Video fromJSONObject(JSONObject json) throws JSONException {
		Video video = new Video();
		// vid is required and a missing key throws JSONException. The other keys default to "" or
		// 0.
		video.vid = json.getString("vid");
		video.title = json.optString("title");
		video.duration = json.optString("duration");
		video.firstImage = json.optString("first_image");
		video.mp4 = json.optString("mp4");
		video.df = json.optInt("df");
		return video;
	}

	public String getVid() {
		return vid;
	}

	public String getTitle() {
		return title;
	}

	/** As "hh:mm:ss". */
	public String getDuration() {
		return duration;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public String getMp4() {
		return mp4;
	}

	/** How many definitions the video has. */
	public int getDf() {
		return df;
	}
}
