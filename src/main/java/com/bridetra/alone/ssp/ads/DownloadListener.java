/*
 * Callbacks a DownloadTask fires, passing its shared DownloadRecord as the download changes state.
 */
package com.bridetra.alone.ssp.ads;

/**
 * 下载进度监听器
 */
public interface DownloadListener {
	
	/**
	 * 入队等待下载
	 *
	 * @param record 下载记录（含下载进度）
	 */
	void onQueued(DownloadRecord record);
	
	/**
	 * 取消下载
	 *
	 * @param record 下载记录（含下载进度）
	 */
	void onCancelled(DownloadRecord record);

	/**
	 * 下载成功
	 *
	 * @param record 下载记录（含下载进度）
	 */
	void onCompleted(DownloadRecord record);

	/**
	 * 下载进度更新
	 *
	 * @param record 下载记录（含下载进度）
	 */
	void onUpdated(DownloadRecord record);

	/**
	 * 下载失败
	 *
	 * @param record 下载记录（含下载进度）
	 * @param e      错误异常信息
	 */
	void onFailed(DownloadRecord record,Exception e);

	/**
	 * Carries raw byte counts instead of a record: bytes already downloaded and the total length,
	 * which stays -1 when no length header was readable.
	 */
	void onProgress(long downloadedBytes, long totalLength);
}
