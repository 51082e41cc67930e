/*
 * Runnable that lets the manager's handler rerun the downloader's processQueue after a delay.
 */
package com.uc.weex.internal.impl.bundle;

final class ProcessQueueTask implements Runnable {
	final BundleConfigDownloader downloader;

	ProcessQueueTask(BundleConfigDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		downloader.processQueue();
	}
}
