/*
 * Runs on an AsyncTask worker: doInBackground makes one OkHttp request, streams the body to the
 * file and publishes the running total after each chunk, then onProgressUpdate and onPostExecute
 * pass the totals and the Boolean result to the listener on the main thread. Each run builds its
 * own client, and tasks share no state.
 */
package com.cylatra.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads params[0] (the url) to params[1] (the full path of the file), reporting the bytes
 * written so far, then success or failure, to its listener.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	private final DownloadListener listener;

	public DownloadTask(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			Request request = new Request.Builder().url(params[0]).build();
			try (Response response = new OkHttpClient().newCall(request).execute()) {
				// A non-2xx status returns before the file or its folder is made, so a 404 leaves
				// no file behind.
				if (!response.isSuccessful()) {
					return false;
				}
				File file = new File(params[1]);
				File dir = file.getParentFile();
				if (dir != null) {
					// mkdirs creates every missing parent, so a path such as patch/data.zip works
					// in a new folder; its result is ignored, and a folder that cannot be made
					// shows up as the FileOutputStream's exception, which ends in false.
					dir.mkdirs();
				}
				try (InputStream in = response.body().byteStream();
				     OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					int written = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						written += n;
						// Publishes the total, not the chunk size: for a 40,000-byte body, reads
						// of 8,192 bytes would report 8192, 16384, 24576, 32768 and 40000.
						publishProgress(written);
					}
				}
				return true;
			}
		} catch (Exception e) {
			// a bad url (IllegalArgumentException) or an I/O error
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// doInBackground only ever returns true or false, so unboxing success here cannot throw.
		if (success) {
			listener.onSuccess();
		} else {
			listener.onFailed();
		}
	}
}
