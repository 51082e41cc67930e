package com.uc.weex.internal.impl.http;

/**
 * Both callbacks arrive on the main looper through CallbackHandler. STATE_START is posted but has
 * no callback.
 */
public interface DownloadListener{
	// message codes posted to the task's callback handler
	public static final int STATE_START = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAILURE = 3;

	/**
	 * 下载失败
	 * */
	public void onDownloadFailure(DownloadTask task);

	/**
	 * 下载成功，此时文件已经下载成功的在本地指定目录下了
	 * */
	public void onDownloadSuccess(DownloadTask task);
}
