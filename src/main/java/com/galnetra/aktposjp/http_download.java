/*
 * Runs each download on a new thread that writes a temporary file and swaps it in, while the
 * caller polls isMoveEnd and getErrorCode from its own thread. Both fields are volatile, so those
 * polls see the worker's writes.
 */
package com.galnetra.aktposjp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file download in the background: the body goes to fname + ".tmp" and is moved to fname
 * when complete, which isMoveEnd then reports. A failure leaves the error code set: the HTTP
 * status for a refused request, -1 when the server cannot be reached or the file not written.
 */
public class http_download {
	private volatile boolean mMoveEnd = false;
	private volatile int mErrorCode = 0;

	public void download(final String url, final String fname) {
		// Cleared so that a poller does not see the previous download's end. The error code is
		// left as it is until setErrorCode or a failure changes it.
		mMoveEnd = false;
		new Thread(new Runnable() {
			public void run() {
				File part = new File(fname + ".tmp");
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					if (con.getResponseCode() >= 300) {
						mErrorCode = con.getResponseCode();
						return;
					}
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					// Copies in 8 KB chunks until read returns -1 at end of stream.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					File target = new File(fname);
					// Deleting any old copy first lets renameTo put the new file in its place.
					target.delete();
					if (!part.renameTo(target)) {
						throw new IOException("cannot move to " + fname);
					}
					mMoveEnd = true;
				} catch (IOException | IllegalArgumentException e) {
					// The partial temporary file is removed, so a failed download leaves no .tmp
					// behind.
					part.delete();
					mErrorCode = -1;
				}
			}
		}).start();
	}

	public boolean isMoveEnd() {
		return mMoveEnd;
	}

	public void setErrorCode(int code) {
		mErrorCode = code;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
