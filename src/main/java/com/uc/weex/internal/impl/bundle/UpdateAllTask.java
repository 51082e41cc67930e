/*
 * Checks every configured app whose rel version is compatible. It queues a download when the
 * bundle file is missing, when the manifest version differs from the local one, or when js_url
 * changed. Each record goes through addTask, and processQueue runs once after the loop, so one
 * pass starts at most one download.
 */
package com.uc.weex.internal.impl.bundle;

import android.text.TextUtils;

import com.uc.weex.internal.impl.util.FileUtils;
import com.uc.weex.internal.impl.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateAllTask implements Runnable {
	final BundleConfigDownloader downloader;

	public UpdateAllTask(BundleConfigDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		BundleConfigManager configManager = BundleConfigManager.getInstance();
		ConcurrentHashMap<String, AppBundleInfo> configs = null;
		// An empty config map is treated like null: nothing is queued and processQueue is not
		// called.
		if (configManager.configs != null && configManager.configs.size() != 0) {
			configs = configManager.configs;
		}

		if (null != configs) {
			for (Iterator<Map.Entry<String, AppBundleInfo>> iter = configs.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, AppBundleInfo> entry = iter.next();
				String key = entry.getKey();

				if (BundleConfigDownloader.isFrameworkCompatible(key, true)) {
					AppBundleInfo info = entry.getValue();
					String time = info.lastModifyTime;
					String etag = info.etag;
					String path = "";
					// Zip bundles download to the shared temporary zip path; other bundles go
					// straight to the app's bundle path.
					if (!TextUtils.isEmpty(info.bundleType) && info.bundleType.equals("zip")) {
						path = BundleConfigDownloader.TMP_ZIP_PATH;
					} else {
						path = BundleConfigManager.getBundlePath(key);
					}

					boolean shouldUpdate = false;
					// Without a local file, the conditional headers are cleared, so the server
					// must send the full bundle instead of a 304.
					if (!FileUtils.fileExists(info.filePath)) {
						// the files does not exists
						shouldUpdate = true;
						time = "";
						etag = "";
					} else {
						// compare version
						String localVersion = info.jsVersion;
						String manifestVersion = info.attributes.get("version");
						// Only whether compareResult is zero matters, not its sign; a version that
						// is empty on just one side always counts as different.
						int compareResult = 0;
						if ((localVersion == null && manifestVersion == null)
								|| (TextUtils.isEmpty(localVersion) && TextUtils.isEmpty(manifestVersion))) {
							compareResult = 0;
						} else if (manifestVersion == null || TextUtils.isEmpty(manifestVersion)) {
							compareResult = 1;
						} else if (localVersion == null || TextUtils.isEmpty(localVersion)) {
							compareResult = -1;
						} else {
							// Dot-separated parts are compared as numbers: "1.2.10" against
							// "1.2.9" gives 10-9=1, and "0x10" parses as 16, so "0x10" and "16"
							// count as equal.
							String[] verLocals = TextUtils.split(localVersion, "\\.");
							String[] verRemotes = TextUtils.split(manifestVersion, "\\.");
							int minLength = Math.min(verLocals.length, verRemotes.length);
							for (int i = 0; i < minLength; i++) {
								int vLocal = StringUtils.parseHexOrDecimal(verLocals[i]);
								int vRemote = StringUtils.parseHexOrDecimal(verRemotes[i]);
								if (vLocal != vRemote) {
									compareResult = vLocal - vRemote;
									break;
								}
							}
							// When all shared parts are equal, the part counts decide, so "1.2"
							// against "1.2.0" gives -1 and triggers an update.
							if (compareResult == 0) {
								// 最小部分的都相等的时候，比较长度
								compareResult = verLocals.length - verRemotes.length;
							}
						}

						if (compareResult != 0) {
							shouldUpdate = true;
						} else {
							// check jsUrl
							// 如果version一样，但jsUrl不同，也认为需要更新
							if (info.url != null) {
								if (!info.url.equalsIgnoreCase(info.attributes.get("js_url"))) {
									shouldUpdate = true;
								}
							}
						}
					}
					if (shouldUpdate) {
						// should update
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

						// Every field of the record comes from the manifest attributes rather than
						// from the stored local info.
						BundleRecord task = new BundleRecord(downloader, (byte) 0);
						task.appName = key;
						task.url = info.attributes.get("js_url");
						task.bundlePath = path;

						task.jsVersion = info.attributes.get("version");
						task.headers = tmpHeader;
						task.digest = info.attributes.get("js_md5");
						task.relVersion = info.attributes.get("js_rel_version");
						task.valid = info.attributes.valid;
						task.bundleType = info.attributes.get("js_bundle_type");
						task.zipMd5 = info.attributes.get("js_zip_md5");

						downloader.addTask(task);
					}
				}
			}
			downloader.processQueue();
		}
	}
}
