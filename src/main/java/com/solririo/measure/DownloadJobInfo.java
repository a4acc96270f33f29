package com.solririo.measure;

public class DownloadJobInfo {
	public interface DownloadListener {
		void DownLoadUpdate(DownloadJobInfo job, String url);

		void DownLoadFinish(DownloadJobInfo job, String url);

		void FileSizeUpdate(DownloadJobInfo job, String url);

		void DownLoadException(DownloadJobInfo job, String url);
	}

	public DownloadJobInfo(String dir, String fileName, String url, String md5, DownloadListener listener) {
	}

	public void setCheckRequestFileSize(boolean check) {
	}

	public void startDownload() {
	}

	public void stopDownload() {
	}

	public String getFilePath() {
		return null;
	}
}
