/*
 * Callbacks through which an upload reports progress, completion, deletion, errors, status changes
 * and the video the host registered.
 */
package com.quasator.upload;

import com.quasator.exception.DWException;

/** What an upload reports; called on the upload thread. */
public interface UploadListenner {
	/** uploaded counts from the start of the file, so a resumed upload reports its offset too. */
	void handleProcess(long uploaded, long total, String videoId, UploadInfo info);

	void handleFinish(String videoId, UploadInfo info);

	void handleDelete(UploadInfo info);

	/**
	 * The exception's DWErrorCode tells network errors apart from processing failures.
	 */
	void handleException(DWException exception, UploadInfo info);

	/** status is one of CCVideoUploader's status constants. */
	void handleStatus(UploadInfo info, int status);

	/** The video id and upload server the host gave, before any bytes are sent. */
	void handleVideoInfo(VideoInfo videoInfo);
}
