package com.lanravan.xzh.download;

/**
 * Callback for DownloadService progress and completion.
 */
public interface DownloadListener {
	/**
	 * 汇报下载进度
	 * @param progress 当前下载累计进度
	 */
	public void onDownload(int progress);

	/**
	 * 当完成下载任务时被调用
	 */
	public void onComplete();

}
