/*
 * Keeps an upload's status and registered VideoInfo, and hands the actual work to a FileUploader
 * run on UploadExecutor. Each start or resume builds a new FileUploader and task. resume reuses
 * the stored VideoInfo, so it falls back to start until setVideoInfo has been called. The upload
 * code writes status and VideoInfo through package-private setters. Once the status is FINISH,
 * resume does nothing and pause is skipped.
 */
package com.quasator.upload;

/**
 * Uploads one local video to the CC upload host, in the background: start registers the file and
 * sends it; pause stops after the current chunk; resume asks the host how many bytes it holds and
 * sends the rest.
 */
public class CCVideoUploader {
	/**
	 * Values reported through UploadListenner.handleStatus and returned by getStatus.
	 */
	public static final int WAIT = 100;
	public static final int UPLOADING = 200;
	public static final int PAUSE = 300;
	public static final int FINISH = 400;

	private final UploadInfo uploadInfo;
	private final UploadListenner listener;
	private final boolean cropMode;
	/**
	 * Volatile so that a status written on another thread is seen by getStatus, pause and resume.
	 */
	private volatile int status = WAIT;
	private VideoInfo videoInfo;
	FileUploader fileUploader;
	private Runnable task;

	public CCVideoUploader(UploadInfo uploadInfo, UploadListenner listener) {
		this(uploadInfo, listener, false);
	}

	public CCVideoUploader(UploadInfo uploadInfo, UploadListenner listener, boolean cropMode) {
		this.uploadInfo = uploadInfo;
		this.listener = listener;
		this.cropMode = cropMode;
	}

	public void start() {
		fileUploader = new FileUploader(listener, uploadInfo, this, cropMode);
		task = new UploadTask(this);
		UploadExecutor.getInstance().execute(task);
	}

	public void pause() {
		if (fileUploader != null && status != FINISH) {
			fileUploader.pause();
			// PAUSE goes to the listener right away; the stored status is not changed here.
			listener.handleStatus(uploadInfo, PAUSE);
		}
	}

	/** Continues a paused upload; before the host registered the video it starts over. */
	public void resume() {
		if (status == FINISH) {
			return;
		}
		if (videoInfo == null) {
			start();
			return;
		}
		fileUploader = new FileUploader(listener, uploadInfo, this, videoInfo, cropMode);
		task = new ResumeTask(this);
		UploadExecutor.getInstance().execute(task);
	}

	public void delete() {
		if (fileUploader != null) {
			fileUploader.delete();
		}
		// Cancels the last task handed to the executor, whether it came from start or resume.
		if (task != null) {
			UploadExecutor.getInstance().cancel(task);
		}
	}

	public int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
}
