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
		BundleConfigManager bundleConfig = BundleConfigManager.getInstance();
		ConcurrentHashMap<String, AppBundleInfo> list = null;
		if (bundleConfig.configs != null && bundleConfig.configs.size() != 0) {
			list = bundleConfig.configs;
		}

		if (null != list) {
			for (Iterator<Map.Entry<String, AppBundleInfo>> iter = list.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<String, AppBundleInfo> entry = iter.next();
				String key = entry.getKey();

				if (BundleConfigDownloader.isFrameworkCompatible(key, true)) {
					AppBundleInfo it = entry.getValue();
					String time = it.lastModifyTime;
					String etag = it.etag;
					String path = "";
					if (!TextUtils.isEmpty(it.bundleType) && it.bundleType.equals("zip")) {
						path = BundleConfigDownloader.TMP_ZIP_PATH;
					} else {
						path = BundleConfigManager.getBundlePath(key);
					}

					boolean shouldUpdate = false;
					if (!FileUtils.fileExists(it.filePath)) {
						// the files does not exists
						shouldUpdate = true;
						time = "";
						etag = "";
					} else {
						// compare version
						String localVersion = it.jsVersion;
						String fromSCVersion = it.attributes.get("version");
						int compareResult = 0;
						if ((localVersion == null && fromSCVersion == null)
								|| (TextUtils.isEmpty(localVersion) && TextUtils.isEmpty(fromSCVersion))) {
							compareResult = 0;
						} else if (fromSCVersion == null || TextUtils.isEmpty(fromSCVersion)) {
							compareResult = 1;
						} else if (localVersion == null || TextUtils.isEmpty(localVersion)) {
							compareResult = -1;
						} else {
							String[] verLocals = TextUtils.split(localVersion, "\\.");
							String[] verRemotes = TextUtils.split(fromSCVersion, "\\.");
							int minLength = Math.min(verLocals.length, verRemotes.length);
							for (int i = 0; i < minLength; i++) {
								int vLocal = StringUtils.parseHexOrDecimal(verLocals[i]);
								int vRemote = StringUtils.parseHexOrDecimal(verRemotes[i]);
								if (vLocal != vRemote) {
									compareResult = vLocal - vRemote;
									break;
								}
							}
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
							if (it.url != null) {
								if (!it.url.equalsIgnoreCase(it.attributes.get("js_url"))) {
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

						BundleRecord task = new BundleRecord(downloader, (byte) 0);
						task.appName = key;
						task.url = it.attributes.get("js_url");
						task.bundlePath = path;

						task.jsVersion = it.attributes.get("version");
						task.headers = tmpHeader;
						task.digest = it.attributes.get("js_md5");
						task.relVersion = it.attributes.get("js_rel_version");
						task.valid = it.attributes.valid;
						task.bundleType = it.attributes.get("js_bundle_type");
						task.zipMd5 = it.attributes.get("js_zip_md5");

						downloader.addTask(task);
					}
				}
			}
			downloader.processQueue();
		}
	}
}
