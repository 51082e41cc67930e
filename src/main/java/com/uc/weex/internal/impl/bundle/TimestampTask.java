package com.uc.weex.internal.impl.bundle;

final class TimestampTask implements Runnable {
	
	final BundleConfigDownloader cache;
	final String appName;

    TimestampTask(BundleConfigDownloader cache, String appName) {
		this.cache = cache;
		this.appName = appName;
	}

    @Override
    public void run() {
		cache.downloadStartTimes.put(this.appName, System.currentTimeMillis());
		cache.processQueue();
	}
}
