/*
 * Uploads one local file to the video server in two phases. upload registers the file through
 * SparkApi and fills a VideoInfo with name, size, MD5 and title, then calls resume; resume asks
 * RangeQuery how many bytes the server already holds, seeks the file there and streams the rest as
 * a chunked POST. Progress, finish, delete, status and error events go to the UploadListenner, and
 * status changes also go to the owning CCVideoUploader. pause and delete only set flags that the
 * streaming loop checks after each 1 KB read, so they take effect after the current write.
 */
package com.quasator.upload;

import android.util.Log;

import com.quasator.exception.DWErrorCode;
import com.quasator.exception.DWException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

final class FileUploader {
	/**
	 * Set by delete; once the loop stops, streamData calls handleDelete and clears it.
	 */
	private boolean deleteRequested;
	private VideoInfo videoInfo;
	private UploadInfo uploadInfo;
	private HttpURLConnection connection;
	private RandomAccessFile randomFile;
	private OutputStream outputStream;
	private UploadListenner listener;
	private CCVideoUploader uploader;
	/**
	 * Checked by the read loop after each read; set by pause and delete.
	 */
	private boolean cancelled;
	/**
	 * File pointer after the last chunk written, an absolute offset that includes the resumed
	 * range.
	 */
	private long uploadedBytes;
	/**
	 * Passed to the range query, which sends it as iscrop=1 or iscrop=0.
	 */
	private boolean cropMode;

	public FileUploader(UploadListenner uploadListenner, UploadInfo info, 
			CCVideoUploader ccvideouploader, VideoInfo video, boolean cropMode) {
		outputStream = null;
		uploadedBytes = 0L;
		deleteRequested = false;
		this.cropMode = false;
		listener = uploadListenner;
		uploadInfo = info;
		uploader = ccvideouploader;
		videoInfo = video;
		this.cropMode = cropMode;
	}
	
	/**
	 * Builds without a VideoInfo; upload must run first, because resume reads videoInfo.
	 */
	public FileUploader(UploadListenner uploadListenner, UploadInfo info, 
			CCVideoUploader ccvideouploader, boolean cropMode) {
		outputStream = null;
		uploadedBytes = 0L;
		deleteRequested = false;
		this.cropMode = false;
		listener = uploadListenner;
		uploadInfo = info;
		uploader = ccvideouploader;
		this.cropMode = cropMode;
	}

	/**
	 * Sets up the POST with a 5-second connect timeout and 1 KB chunked streaming, so the body is
	 * sent as it is written without a known length; a bad URL or I/O failure reports a network
	 * error and returns null.
	 */
	private HttpURLConnection createConnection(String map) {
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(map);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("POST");
			httpConnection.setConnectTimeout(5000);
			httpConnection.setChunkedStreamingMode(1024);
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setUseCaches(false);
		} catch (MalformedURLException e) {
			Log.i("HttpUploader", e.getMessage());
			handleNetworkError();
		} catch (ProtocolException e) {
			Log.i("HttpUploader", e.getMessage());
			handleNetworkError();
		} catch (IOException e) {
			Log.i("HttpUploader", e.getMessage());
			handleNetworkError();
		}
		
		return httpConnection;
	}

	/**
	 * Copies the file from its current pointer to the connection in 1 KB pieces, reporting
	 * progress after each, and reads the server's reply only when the whole file was sent.
	 */
	private void streamData(String map, UploadListenner uploadListenner) {
		byte[] buffer = new byte[1024];
		try {
			int read;
			this.connection = createConnection(map);
			if (this.connection == null) {
				handleNetworkError();
				return;
			}
			
			this.outputStream = this.connection.getOutputStream();
			// The read is evaluated before the cancel check, so after cancellation the loop exits
			// without writing the chunk it just read.
			while (((read = randomFile.read(buffer)) != -1) && (!this.cancelled)) {
				this.outputStream.write(buffer, 0, read);
				this.uploadedBytes = this.randomFile.getFilePointer();

				// Progress is absolute: resuming a 10,000-byte file at range 4,096 first reports
				// 5,120 of 10,000.
				uploadListenner.handleProcess(this.uploadedBytes,
						this.randomFile.length(), this.videoInfo.getVideoId(),
						this.uploadInfo);
			}
			String result = "";
			// A paused or deleted upload stops short of the file length and skips the reply, so
			// only a complete send can reach FINISH.
			if (this.uploadedBytes == this.randomFile.length()) {
				result = readResponse();
				// Reading the reply has closed the request body; flushing it again would fail.
				this.outputStream = null;
				// Only the reply "1" marks success; any other reply neither finishes nor reports a
				// failure here.
				if (result.equals("1")) {
					Log.i("result", "" + Integer.valueOf(result));
					uploadListenner.handleFinish(this.videoInfo.getVideoId(),
							this.uploadInfo);
					this.uploader.setStatus(CCVideoUploader.FINISH);
				}
			}
			// Deletion is reported after the stream stops, whether or not the file was fully sent.
			if (this.deleteRequested) {
				uploadListenner.handleDelete(this.uploadInfo);
				this.deleteRequested = false;
			}
			return;
		} catch (IOException e) {
			Log.i("HttpUploader", e.getMessage());
			handleUploadFailure();
			return;
		} finally {
			// Runs on every path, including the early return for a null connection: closes the
			// output and the file, then disconnects.
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
				randomFile.close();
			} catch (IOException e) {
				Log.i("HttpUploader", e.getMessage());
				handleUploadFailure();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Moves the uploader to PAUSE and sends the listener a NETWORK_ERROR exception followed by the
	 * PAUSE status.
	 */
	private void handleNetworkError() {
		uploader.setStatus(CCVideoUploader.PAUSE);
		listener.handleException(new DWException(
				DWErrorCode.NETWORK_ERROR), uploadInfo);
		listener.handleStatus(uploadInfo,
				CCVideoUploader.PAUSE);
	}
	
	/**
	 * Like the network case, but with PROCESS_FAIL and a message asking the user to check the
	 * network and retry.
	 */
	private void handleUploadFailure() {
		uploader.setStatus(CCVideoUploader.PAUSE);
		listener.handleException(new DWException(
				DWErrorCode.PROCESS_FAIL, "上传失败，请检查网络后重试"),
				uploadInfo);
		listener.handleStatus(uploadInfo,
				CCVideoUploader.PAUSE);
	}
	
	/**
	 * Reads only the first byte of the reply and decodes it as GBK, enough for the one-character
	 * code that streamData compares.
	 */
	private String readResponse() {
		String result = "";
		try {
			InputStream is = connection.getInputStream();
			byte[] buffer = new byte[1];
			is.read(buffer);
			is.close();
			result = new String(buffer, "GBK");
		} catch (IOException e) {
			Log.i("HttpUploader", e.getMessage());
			handleUploadFailure();
		}
		return result;
	}

	/**
	 * Only sets flags; the running loop stops at its next check and then reports the deletion.
	 */
	public final void delete() {
		deleteRequested = true;
		cancelled = true;
	}

	/**
	 * Stops the loop and sets the uploader's status; no listener callback is sent here.
	 */
	public final void pause() {
		cancelled = true;
		uploader.setStatus(CCVideoUploader.PAUSE);
	}

	/**
	 * Marks UPLOADING, then asks the server for the offset it already holds; -6 is what RangeQuery
	 * returns when encoding, sending or parsing fails, and -5 is treated as a failure too.
	 */
	public final void resume() {
		uploader.setStatus(CCVideoUploader.UPLOADING);
		listener.handleStatus(uploadInfo,CCVideoUploader.UPLOADING);
		long range = new RangeQuery(videoInfo, uploadInfo.getUserId()).
				queryRange(cropMode);
		if ((range == -6L) || (range == -5L)) {
			Log.i("httpUploader-----", range + "");
			handleUploadFailure();
			return;
		}
		// The stored offset is used both to seek the file and as the range parameter in the URL,
		// so the bytes sent start where the URL says.
		videoInfo.setRange(range);
		Log.i("range", "---" + range + "----");
		try {
			randomFile = new RandomAccessFile(this.uploadInfo.getPath(), "r");
			randomFile.seek(videoInfo.getRange());
		} catch (FileNotFoundException e) {
			Log.i("HttpUploader", e.getMessage());
			handleUploadFailure();
			return;
		} catch (IOException e) {
			Log.i("HttpUploader", e.getMessage());
			handleUploadFailure();
			return;
		}

		// The servlet path is appended directly to the server address from videoInfo.
		String uploadUrl = this.videoInfo.getServer()
				+ "servlet/resumereceive?ccvid="
				+ this.videoInfo.getVideoId() + "&range="
				+ this.videoInfo.getRange();

		streamData(uploadUrl, this.listener);
	}

	/**
	 * Invoked through UploadTask; the validation request and the MD5 pass over the whole file both
	 * finish before any bytes are streamed.
	 */
	public final void upload() {
		uploader.setStatus(CCVideoUploader.UPLOADING);
		listener.handleStatus(uploadInfo, CCVideoUploader.UPLOADING);

		UploadInfo uploadInfo = this.uploadInfo;
		File file = new File(uploadInfo.getPath());
		String fileName = file.getName();
		String fileByteSize = file.length() + "";
		
		VideoInfo videoInfo = SparkApi.validateUpload(fileName, fileByteSize, uploadInfo.getUserId(), 
				uploadInfo.getTitle(), uploadInfo.getDescription(), uploadInfo.getTag(), 
				uploadInfo.getApiKey(), uploadInfo.getNotifyUrl());
		
		if (videoInfo == null) {
			videoInfo = null;
		}else {
			videoInfo.setFilePath(uploadInfo.getPath());
			// The MD5 is computed over the full file and later sent with the range query.
			String md5 = Md5Utils.fileMd5(new File(videoInfo.getFilePath()));
			videoInfo.setFileName(fileName);
			videoInfo.setFileByteSize(fileByteSize);
			videoInfo.setMd5(md5);
			videoInfo.setTitle(uploadInfo.getTitle());
			videoInfo.setFirstOrResume("1");
		}
		
		this.videoInfo = videoInfo;
		// A null from validateUpload becomes a network error, and a VideoInfo carrying an error
		// becomes an upload failure; only a valid one reaches the uploader, the listener and
		// resume.
		if (this.videoInfo == null) {
			handleNetworkError();
		}else if (this.videoInfo.getError() != null){
			handleUploadFailure();
		}else {
			this.uploader.setVideoInfo(this.videoInfo);
			this.listener.handleVideoInfo(this.videoInfo);
			resume();
		}
	}	
}
