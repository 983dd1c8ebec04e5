/*
 * Runnable that calls upload on the uploader's current FileUploader, registering the file and then
 * streaming it.
 */
package com.quasator.upload;

final class UploadTask implements Runnable {
	final CCVideoUploader uploader;

	UploadTask(CCVideoUploader ccvideouploader) {
		uploader = ccvideouploader;
	}

	@Override
	public final void run() {
		uploader.fileUploader.upload();
	}
}
