/*
 * Receives a download's running byte count and then its outcome.
 */
package com.cylatra.util;

/**
 * What a DownloadTask reports, on the main thread.
 */
public interface DownloadListener {
	/** The bytes written so far. */
	void onProgress(int progress);
	void onSuccess();
	void onFailed();
	void onPaused();
	void onCanceled();
}
