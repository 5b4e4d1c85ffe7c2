/*
 * Fetches a URL with HttpURLConnection into a file in a directory and reports the result through a
 * callback, all on the caller's thread. Every failure, from connecting to renaming, becomes
 * onFailure after the partial file is removed.
 */
package com.solrovia.wifimaster.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file in the calling thread. The data goes to a temporary file that is renamed
 * only when complete, so a failed download leaves no file behind.
 */
public class Downloader {

	private final String url;

	public Downloader(String url) {
		this.url = url;
	}

	public void download(String dir, String name, DownloadCallback callback) {
		File target = new File(dir, name);
		File temp = new File(dir, name + ".tmp");
		try {
			new File(dir).mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Both limits are 30 seconds; the read timeout applies to each read, so a slow but
			// steady transfer is not cut off.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			try {
				int code = connection.getResponseCode();
				// Only 2xx codes go on; a 404, for example, throws here and reaches the catch as a
				// failure.
				if (code < 200 || code > 299) {
					throw new IOException("responseCode = " + code);
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			// Any older file under the name is removed first, because renameTo can fail when the
			// target exists.
			target.delete();
			if (!temp.renameTo(target)) {
				throw new IOException("cannot rename " + temp + " to " + target);
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			callback.onFailure();
			return;
		}
		// This call is outside the try, so an exception thrown by onSuccess reaches the caller and
		// does not turn into onFailure.
		callback.onSuccess();
	}

	public abstract class DownloadCallback {
		public abstract void onSuccess();

		public abstract void onFailure();
	}
}
