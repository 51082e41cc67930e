/*
 * Queues a fresh download of one app's bundle without comparing versions, sending conditional
 * headers so that an unchanged bundle yields a 304. Runs are throttled through the downloader's
 * shared lastUpdateTime, and the queue is processed right after addTask.
 */
package com.uc.weex.internal.impl.bundle;

import android.text.TextUtils;

import com.uc.weex.internal.impl.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class UpdateAppTask implements Runnable {
	final BundleConfigDownloader downloader;

	final String appName;

	public UpdateAppTask(BundleConfigDownloader downloader, String appName) {
		this.downloader = downloader;
		this.appName = appName;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		// The timestamp is shared by all apps and is updated before any other check, so any run
		// within 300000 ms of the previous one, for any app, is dropped, even if the earlier run
		// queued nothing.
		if (now - downloader.lastUpdateTime < 300000)// 300s 以内不多次执行
			return;
		else
			downloader.lastUpdateTime = now;

		BundleAttributes attributes = BundleConfigManager.getInstance().getAttributes(appName);
		if (attributes != null) {
			new StringBuilder().append("updateApp ").append(appName);
			// Compatibility here uses the stored rel version, not the js_rel_version attribute
			// that UpdateAllTask uses.
			if (BundleConfigDownloader.isFrameworkCompatible(appName, false)) {
				// A missing config leaves these values null; a null bundle type then fails the zip
				// test and selects the bundle path.
				String time = BundleConfigManager.getInstance().getConfig(appName) == null ? null : BundleConfigManager.getInstance().getConfig(appName).lastModifyTime;
				String etag = BundleConfigManager.getInstance().getConfig(appName) == null ? null : BundleConfigManager.getInstance().getConfig(appName).etag;
				String bundleType = BundleConfigManager.getInstance().getConfig(appName) == null ? null : BundleConfigManager.getInstance().getConfig(appName).bundleType;
				String path;
				if ("zip".equals(bundleType))
					path = BundleConfigDownloader.TMP_ZIP_PATH;
				else
					path = BundleConfigManager.getBundlePath(appName);
				String filePath = BundleConfigManager.getInstance().getFilePath(appName);
				String url = BundleConfigManager.getInstance().getConfig(appName) == null ? null : BundleConfigManager.getInstance().getConfig(appName).url;
				String localVersion = BundleConfigManager.getInstance().getConfig(appName) == null ? null : BundleConfigManager.getInstance().getConfig(appName).jsVersion;
				String relVersion = BundleConfigManager.getInstance().getRelVersion(appName);
				String zipMd5 = BundleConfigManager.getInstance().getConfig(appName) == null ? null : BundleConfigManager.getInstance().getConfig(appName).zipMd5;
				// A missing local file means no conditional headers, which forces a full download.
				if (!FileUtils.fileExists(filePath)) {
					// the file does not exists
					time = "";
					etag = "";
				}

				HashMap<String, String> tmpHeader = new HashMap<String, String>();
				if (!TextUtils.isEmpty(time)) {
					tmpHeader.put("If-Modified-Since", time);
				}
				if (!TextUtils.isEmpty(etag)) {
					tmpHeader.put("If-None-Match", etag);
				}

				if (null == downloader.pendingTasks) {
					downloader.pendingTasks = new ArrayList<BundleRecord>();
				}

				// Unlike UpdateAllTask, the url, version and zip digest come from the stored
				// config rather than the attributes; only js_md5 is read from attributes, and
				// valid is not assigned here.
				BundleRecord task = new BundleRecord(downloader, (byte) 0);
				task.appName = appName;
				task.url = url;
				task.bundlePath = path;

				task.jsVersion = localVersion;
				task.headers = tmpHeader;
				task.digest = attributes.get("js_md5");
				task.relVersion = relVersion;
				task.bundleType = bundleType;
				task.zipMd5 = zipMd5;

				downloader.addTask(task);

				downloader.processQueue();
			}
		}
	}
}
