/*
 * Runs one download off the caller's thread: it resets the task's URL and redirect count, posts
 * the start code, then calls download().
 */
package com.uc.weex.internal.impl.http;

final class DownloadThread extends Thread {
	
	final DownloadTask task;
	
	DownloadThread(DownloadTask task, String name) {
		super(name);
		this.task = task;
	}
	
	@Override
	public final void run() {
		super.run();
		// reset the current url variable
		task.currentUrl = task.originalUrl;
		task.redirectCount = 0;
		// callback
		task.notifyState(DownloadListener.STATE_START);
		task.download();
	}
}
