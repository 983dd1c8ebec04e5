/*
 * Downloads a remote file over HTTP into a local file, resuming from the current file length when
 * the file already exists. begin() does the whole transfer on the calling thread and keeps
 * updating downloaded, which getDownloaded(), getPercent() and stop() read or set.
 */
package com.easefun.polyvsdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
	private URL url;
	private File file;

	private long fileLength;
	private long downloaded = 0;
	private boolean stopped;
	private HttpURLConnection connection;

	/**
	 * 创建一个下载工具对象
	 * 
	 * @param vid
	 *            视频vid
	 * @param path
	 *            视频保存路径
	 * */
	public Downloader(String vid, File path) {
		try {
			// If the URL can't be built, url stays null and begin() only prints the resulting
			// exception.
			url = new URL("http://v.polyv.net/uc/video/getMp4?vid=" + vid);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		file = path;
	}

	/**
	 * 创建一个下载工具对象
	 * 
	 * @param url
	 *            下载地址
	 * @param path
	 *            视频保存路径
	 * */
	public Downloader(URL url, File path) {
		this.url = url;
		file = path;
	}

	/**
	 * 开始下载，处理完成之后，保存到本地。
	 */
	public void begin() {
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");

			// The first connection only learns the full length; it is then dropped and reopened,
			// because request headers such as Range can't be set once a request has been sent.
			if (connection.getResponseCode() == 200)// 可获取文件大小
			{
				fileLength = connection.getContentLength();
				connection.disconnect();
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
			}

			boolean firstTime = true;
			// An existing file resumes: bytes=N- asks for the rest, writing appends, and the first
			// byte is left alone.
			if (file.exists()) {
				downloaded = file.length();
				connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
				firstTime = false;
			}

			BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
			FileOutputStream fileOutputStream = downloaded == 0 ? new FileOutputStream(file) : new FileOutputStream(
					file, true);
			BufferedOutputStream output = new BufferedOutputStream(fileOutputStream, 1024);

			int count;
			byte[] buffer = new byte[1024];
			boolean changeFisrtByte = false;
			// stopped is checked after each read and never cleared, so a chunk read after stop()
			// is dropped.
			while ((count = input.read(buffer, 0, 1024)) >= 0 && !stopped) {
				if (firstTime && !changeFisrtByte) {
					// Only on a fresh download, the lowest bit of the very first byte is inverted;
					// SDKUtil.saveVideo applies the same XOR, so running it once on the finished
					// file restores that byte.
					buffer[0] ^= 1;
					changeFisrtByte = true;
				}
				output.write(buffer, 0, count);
				downloaded += count;
			}
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getDownloaded() {
		return downloaded;
	}

	public long getFileLength() {
		return fileLength;
	}

	/**
	 * @return 下载进度，0-100
	 */
	public int getPercent() {
		// This is a percentage of the whole file, because fileLength comes from the request
		// without Range; e.g. 512 of 2048 bytes gives 25, and a fileLength of 0 gives 0.
		return (int) (fileLength == 0 ? 0 : (downloaded * 100 / fileLength));
	}

	/**
	 * 停止下载操作
	 * */
	public void stop() {
		stopped = true;
	}
}
