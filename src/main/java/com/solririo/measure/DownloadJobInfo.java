/*
 * startDownload runs download() on a new thread. It streams the HTTP body into a .part temp file
 * while feeding an MD5 digest, then checks length and hash before renaming the temp file to the
 * target. Every event goes through post(), which queues a Runnable on a main-looper Handler. The
 * volatile stopped flag is shared by the read loop and every queued Runnable. The finally block
 * disconnects and deletes the temp file whether the run succeeded or not.
 */
package com.solririo.measure;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads one file in the background into a temporary file, which becomes dir/fileName only once
 * size and md5 are checked. A failed or stopped download leaves no file. The listener hears on the
 * main thread, and nothing after stopDownload().
 */
public class DownloadJobInfo {
	public interface DownloadListener {
		void DownLoadUpdate(DownloadJobInfo job, String url);

		void DownLoadFinish(DownloadJobInfo job, String url);

		void FileSizeUpdate(DownloadJobInfo job, String url);

		void DownLoadException(DownloadJobInfo job, String url);
	}

	/**
	 * Event codes for post(); any value other than SIZE, UPDATE or FINISH is delivered as
	 * DownLoadException.
	 */
	private static final int SIZE = 0;
	private static final int UPDATE = 1;
	private static final int FINISH = 2;
	private static final int EXCEPTION = 3;

	private final File dir;
	private final File file;
	private final String url;
	private final String md5;
	private final DownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Read on the worker thread, so set it before startDownload for it to apply to that run.
	 */
	private boolean checkRequestFileSize;
	private volatile boolean stopped;

	public DownloadJobInfo(String dir, String fileName, String url, String md5, DownloadListener listener) {
		this.dir = new File(dir);
		this.file = new File(dir, fileName);
		this.url = url;
		this.md5 = md5;
		this.listener = listener;
	}

	/**
	 * When set, the size the server announced must be the size received.
	 */
	public void setCheckRequestFileSize(boolean check) {
		checkRequestFileSize = check;
	}

	public void startDownload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// After download() returns, exactly one of FINISH or EXCEPTION is posted for each
				// run.
				post(download() ? FINISH : EXCEPTION);
			}
		}).start();
	}

	public void stopDownload() {
		// The read loop stops at its next check, and queued events are dropped; the EXCEPTION
		// posted when download() then returns false is dropped as well.
		stopped = true;
	}

	public String getFilePath() {
		return file.getAbsolutePath();
	}

	private boolean download() {
		File part = null;
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			// The temp file is created in the target's own directory, so the final renameTo only
			// changes a name within dir.
			part = File.createTempFile(file.getName(), ".part", dir);
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length; SIZE is then not posted, and the
			// listener gets no size value either way.
			long size = conn.getContentLengthLong();
			if (size >= 0) {
				post(SIZE);
			}
			MessageDigest digest = MessageDigest.getInstance("MD5");
			long received = 0;
			long lastUpdate = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// stopped is tested before each read, so a stop takes effect once the current read
				// returns.
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					digest.update(buffer, 0, n);
					received += n;
					// progress is told at most every 200 ms
					if (System.currentTimeMillis() - lastUpdate >= 200) {
						// lastUpdate starts at 0, so the first chunk always posts UPDATE.
						lastUpdate = System.currentTimeMillis();
						post(UPDATE);
					}
				}
			}
			finally {
				out.close();
				in.close();
			}
			// With size 1000, receiving 900 bytes fails and 1200 passes unless the check is set.
			// An unknown size of -1 never fails the first test, but with the check set it always
			// fails.
			if (stopped || received < size || checkRequestFileSize && received != size) {
				return false;
			}
			// %032x left-pads with zeros, so a digest with leading zero bytes still yields 32 hex
			// digits for the case-insensitive compare.
			String got = String.format("%032x", new BigInteger(1, digest.digest()));
			// A null or empty md5 skips the hash check.
			if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(got)) {
				return false;
			}
			// Clears any earlier file at the target so the rename can take its place; if renameTo
			// still returns false, the run fails and the temp file is removed below.
			file.delete();
			return part.renameTo(file);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (part != null) {
				// After a successful rename nothing exists at part's path, so this removes the
				// partial file only on failure.
				part.delete();
			}
		}
	}

	private void post(final int event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is read on the main thread when the Runnable runs, so events queued
				// before stopDownload() are dropped too.
				if (stopped) {
					return;
				}
				if (event == SIZE) {
					listener.FileSizeUpdate(DownloadJobInfo.this, url);
				}
				else if (event == UPDATE) {
					listener.DownLoadUpdate(DownloadJobInfo.this, url);
				}
				else if (event == FINISH) {
					listener.DownLoadFinish(DownloadJobInfo.this, url);
				}
				else {
					listener.DownLoadException(DownloadJobInfo.this, url);
				}
			}
		});
	}
}
