/*
 * Immutable holder for an upload request. All seven strings are set once in the constructor and
 * only read back through getters.
 */
package com.quasator.upload;

/** What to upload (a local file) and under which account, title, description and tags. */
public class UploadInfo {
	private final String path;
	private final String userId;
	private final String apiKey;
	private final String title;
	private final String description;
	private final String tag;
	private final String notifyUrl;

	/**
	 * Every parameter is a String, so swapping two of them, such as title and description, still
	 * compiles.
	 */
	public UploadInfo(String path, String userId, String apiKey, String title, String description,
			String tag, String notifyUrl) {
		this.path = path;
		this.userId = userId;
		this.apiKey = apiKey;
		this.title = title;
		this.description = description;
		this.tag = tag;
		this.notifyUrl = notifyUrl;
	}

	public String getPath() {
		return path;
	}

	public String getUserId() {
		return userId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getTag() {
		return tag;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}
}
