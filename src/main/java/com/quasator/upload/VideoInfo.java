/*
 * Mutable holder of strings plus one long, filled through setters. A new instance has every String
 * null and range 0 until they are set. CCVideoUploader keeps the instance it is given and passes
 * it to the FileUploader it builds for a resume.
 */
package com.quasator.upload;

/** The video the upload host registered (id, server, ...) and the local file's details. */
public class VideoInfo {
	private String videoId;
	private String server;
	private String servicetype;
	private String startDate;
	private String priority;
	private String encodetype;
	private String error;
	private String filePath;
	private String fileName;
	/**
	 * The file size is stored as text, like every other field except range.
	 */
	private String fileByteSize;
	private String md5;
	private String title;
	private String firstOrResume;
	/**
	 * The only numeric field; as a long it holds values above Integer.MAX_VALUE.
	 */
	private long range;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServicetype() {
		return servicetype;
	}

	public void setServicetype(String servicetype) {
		this.servicetype = servicetype;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getEncodetype() {
		return encodetype;
	}

	public void setEncodetype(String encodetype) {
		this.encodetype = encodetype;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileByteSize() {
		return fileByteSize;
	}

	public void setFileByteSize(String fileByteSize) {
		this.fileByteSize = fileByteSize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstOrResume() {
		return firstOrResume;
	}

	public void setFirstOrResume(String firstOrResume) {
		this.firstOrResume = firstOrResume;
	}

	public long getRange() {
		return range;
	}

	public void setRange(long range) {
		this.range = range;
	}
}
