/*
 * Runnable that calls resume on the uploader's current FileUploader, continuing from the offset
 * the server reports.
 */
package com.quasator.upload;

final class ResumeTask implements Runnable {
	final CCVideoUploader uploader;
	
	ResumeTask(CCVideoUploader ccvideouploader) {
		uploader = ccvideouploader;
	}

	@Override
	public final void run() {
		uploader.fileUploader.resume();
	}
}
