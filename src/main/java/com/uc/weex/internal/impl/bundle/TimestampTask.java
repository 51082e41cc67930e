/*
 * Records the current time as the app's download start in the downloader, then asks the downloader
 * to process its queue.
 */
package com.uc.weex.internal.impl.bundle;

final class TimestampTask implements Runnable {
	
	final BundleConfigDownloader downloader;
	final String appName;

    TimestampTask(BundleConfigDownloader downloader, String appName) {
		this.downloader = downloader;
		this.appName = appName;
	}

    @Override
    public void run() {
		downloader.downloadStartTimes.put(this.appName, System.currentTimeMillis());
		downloader.processQueue();
	}
}
