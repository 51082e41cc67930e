/*
 * Queues bundle downloads per app, starts at most one per processQueue call, and turns download
 * callbacks into work posted on the config manager's handler. Update tasks build BundleRecord
 * entries, add them through addTask and then call processQueue. When an app's recorded start time
 * is under a minute old, processQueue reposts itself through ProcessQueueTask. startDownload
 * stores every record field as a DownloadTask parameter so that onDownloadSuccess can read them
 * back for BundleUpdateTask, while failures post a TimestampTask. pendingTasks and
 * downloadStartTimes are shared state, read and written by the update tasks and by these
 * callbacks.
 */
package com.uc.weex.internal.impl.bundle;

import android.text.TextUtils;

import com.uc.http.core.HeaderField;
import com.uc.weex.WeexClient;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.http.DownloadListener;
import com.uc.weex.internal.impl.http.DownloadTask;
import com.uc.weex.internal.impl.util.Md5Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BundleConfigDownloader implements DownloadListener {
	/**
	 * Staging locations under the apps directory; UpdateAllTask and UpdateAppTask send zip bundles
	 * to TMP_ZIP_PATH instead of the app's bundle path.
	 */
	static final String TMP_DIR = BundleConfigManager.appsDir + File.separator + "tmp" + File.separator;
	static final String TMP_ZIP_PATH = BundleConfigManager.appsDir + File.separator + "tmp.zip";

	private final String TAG = "BundleConfigDownloader";

	private final String IF_MODIFIED_SINCE = "If-Modified-Since";
	private final String IF_NONE_MATCH = "If-None-Match";

	/**
	 * Appended to the saved file name when startDownload decides a download needs later
	 * validation.
	 */
	private final String UNCHECK_SUFFIX = ".uncheck";

	/**
	 * Time in milliseconds of the last UpdateAppTask run; it is one value for all apps, so that
	 * task's five-minute throttle is global.
	 */
	long lastUpdateTime = 0;

	/**
	 * Stays null until an update task creates it; processQueue accepts null, but addTask iterates
	 * it directly, so it must exist before addTask runs.
	 */
	ArrayList<BundleRecord> pendingTasks;
	// 0 while downloading, otherwise the recorded time
	HashMap<String, Long> downloadStartTimes = new HashMap<String, Long>();

	/**
	 * 检查app 与所依赖的weex 库版本是否兼容
	 *
	 * @param appName
	 *            app 名
	 * @param isOnRelVersion
	 *            是否按 js_rel_version 检查
	 * @return {@code true}::当前app 支持<br>
	 *         {@code false}：不支持当前app。 形如：0.9.9 or 2.0.4
	 * 
	 */
	static boolean isFrameworkCompatible(String appName, boolean isOnRelVersion) {
		boolean result = true;
		String dependVersion = BundleConfigManager.getInstance().getRelVersion(appName);
		BundleAttributes attributes = BundleConfigManager.getInstance().getAttributes(appName);
		// A missing rel version or missing attributes means the app has no config, and it counts
		// as incompatible.
		if (dependVersion == null || attributes == null) {
			result = false;// no config
			new StringBuilder().append("app ").append(appName).append(" config is empty");
		} else {
			BundleVersion currentVersion = new BundleVersion(WeexManagerImpl.getInstance().getVersion());
			BundleVersion appVersion = new BundleVersion(dependVersion);
			// With isOnRelVersion, the required version comes from the js_rel_version attribute
			// instead of getRelVersion.
			if (isOnRelVersion) {
				appVersion = new BundleVersion(attributes.get("js_rel_version"));
			}
			// Major, minor and patch must match exactly, and the running build may only be equal
			// or newer; e.g. with equal major, minor and patch, a current build of 5 accepts a
			// required build of 3 but rejects a required build of 7.
			if (currentVersion.major != appVersion.major || currentVersion.minor != appVersion.minor
					|| currentVersion.patch != appVersion.patch || currentVersion.build < appVersion.build) {
				result = false;
				new StringBuilder().append("app ");
				new StringBuilder().append(appName);
				new StringBuilder().append(" require framework ");
				new StringBuilder().append(appVersion.toString());
				new StringBuilder().append(" current is ");
				new StringBuilder().append(currentVersion.toString());
			}
		}
		return result;
	}

	// 校验文件的 md5 是否与期望值一致
	static boolean isMd5Match(String filePath, String expectedMd5) {
		// A null or empty expected digest always fails, as does a null result from md5Of; the hex
		// comparison ignores case.
		if (!TextUtils.isEmpty(expectedMd5)) {
			String md5 = Md5Utils.md5Of(new File(filePath));
			if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(expectedMd5)) {
				return true;
			}
		}
		return false;
	}

	void addTask(BundleRecord task) {
		final String appName = task.appName;
		// Records without an app name or url are dropped silently.
		if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(task.url)) {
			return;
		}
		// already in download list
		for (BundleRecord pendingTask : pendingTasks) {
			if (pendingTask.appName.equals(appName)) {
				return;
			}
		}
		// A zero start time marks a download in flight, so no second record is queued for that
		// app.
		if (downloadStartTimes.containsKey(appName) && 0 == downloadStartTimes.get(appName)) {
			new StringBuilder().append(appName).append(" is downloading, ignore addDownloadTask");
			return;
		}
		pendingTasks.add(task);
	}

	final void processQueue() {
		// The loop only repeats to skip records for apps already downloading; every other path
		// ends in break, so one call starts at most one download.
		while (pendingTasks != null && pendingTasks.size() > 0) {
			BundleRecord task = pendingTasks.get(0);
			if (task != null && downloadStartTimes.containsKey(task.appName)) {
				if (0 == downloadStartTimes.get(task.appName)) {
					new StringBuilder().append(task.appName).append(" is downloading, ignore task");
					pendingTasks.remove(0);
					continue;
				} else {
					// With a nonzero start time under 60000 ms old, the whole queue is rescheduled
					// for the remaining time and the record stays at the head; e.g. 45000 ms
					// elapsed gives a 15000 ms delay.
					long timeDiff = System.currentTimeMillis() - downloadStartTimes.get(task.appName);
					if (timeDiff < 60000) {
						long delay = 60000 - timeDiff;
						// A delay above 60000 only arises from a negative elapsed time, such as
						// after the clock moves back.
						if (delay < 0 || delay > 60000) {
							// 大于1分钟可能有问题，延迟1分钟
							delay = 60000;
						}
						new StringBuilder().append(task.appName).append(" is downloading, wait ");
						new StringBuilder().append(delay);
						new StringBuilder().append(" ms");
						BundleConfigManager.getInstance().handler.postDelayed(new ProcessQueueTask(this), delay);
						break;
					}
				}
			}
			// The app is marked in flight with 0 before starting, so addTask and later
			// processQueue calls skip it; a null head is removed and startDownload ignores it.
			pendingTasks.remove(0);
			if (task != null) {
				downloadStartTimes.put(task.appName, 0L);
			}
			startDownload(task);
			break;
		}
	}

	private void startDownload(BundleRecord task) {
		if (task != null) {
			// Splits bundlePath at its last separator; e.g. "/x/apps/foo/main.js" gives the save
			// dir "/x/apps/foo" and the file name "main.js".
			String path = task.bundlePath.substring(0, task.bundlePath.lastIndexOf(File.separator));
			String fileName = task.bundlePath.substring(task.bundlePath.lastIndexOf(File.separator) + 1);
			Boolean checkValidation = false;
			String protocol = "";
			String url = task.url;
			if (url != null && url.length() != 0) {
				// The protocol is the text before "://", and it stays empty when that marker is
				// absent or at index 0.
				int separatorIdx = url.indexOf("://");
				if (separatorIdx > 0) {
					protocol = url.substring(0, separatorIdx);
				}
			}
			// Non-https downloads of records not flagged valid are saved under the ".uncheck" name
			// and carry checkValidation true to the success callback.
			if (!"https".equalsIgnoreCase(protocol) && !task.valid) {
				fileName = fileName + UNCHECK_SUFFIX;
				checkValidation = true;
			}
			DownloadTask download = new DownloadTask(task.url, path, fileName);
			download.setListener(this);
			// The params travel with the DownloadTask, so the callbacks can rebuild the record
			// without touching pendingTasks.
			download.putParam("name", task.appName);
			download.putParam("version", task.jsVersion);
			download.putParam("checkValidation", checkValidation);

			download.putParam("js_md5", task.digest);
			download.putParam("js_rel_version", task.relVersion);
			download.putParam("js_bundle_type", task.bundleType);
			download.putParam("js_zip_md5", task.zipMd5);
			download.overwriteExisting = true; // 如果存在，允许覆盖。
			// The conditional headers prepared by the update tasks are sent here, which is how a
			// 304 reply can reach onDownloadFailure.
			if (null != task.headers && task.headers.size() > 0) {
				for (Iterator<Map.Entry<String, String>> iter = task.headers.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<String, String> entry = iter.next();
					download.putHeader(entry.getKey(), entry.getValue());
					new StringBuilder("add header ").append(entry.getKey()).append(":").append(entry.getValue());
				}
			}
			download.putHeader("Accept-Encoding", "gzip, deflate");

			new StringBuilder("start download ").append(task.url).append(" file path ").append(fileName);

			download.start();
			// 通知调用方，下载开始
			WeexClient client = WeexManagerImpl.getInstance().getWeexClient();
			if (client != null && client.getBundleDownloadListener() != null) {
				Map<String, String> config = new HashMap<String, String>();
				config.put("appName", task.appName);
				client.getBundleDownloadListener().onStart(config);
			}
		}
	}

	@Override
	public final void onDownloadSuccess(DownloadTask task) {
		// Reads back the params set in startDownload; path joins the save dir with the file name
		// the task reports.
		final Boolean checkValidation = (Boolean) task.getParam("checkValidation");
		final HeaderField[] headers = task.responseData; // 协议返回的头信息
		final String appName = (String) task.getParam("name");
		final String version = (String) task.getParam("version");
		final String digest = (String) task.getParam("js_md5");
		final String path = task.saveDir + task.getFileName();
		final String relVersion = (String) task.getParam("js_rel_version");
		final String url = task.getOriginalUrl();
		final String bundleType = (String) task.getParam("js_bundle_type");
		final String zipMd5 = (String) task.getParam("js_zip_md5");
		// 通知业务层，下载完成
		WeexClient client = WeexManagerImpl.getInstance().getWeexClient();
		if (client != null && client.getBundleDownloadListener() != null) {
			Map<String, String> config = new HashMap<String, String>();
			config.put("appName", appName);
			config.put("digest", digest);
			client.getBundleDownloadListener().onFinish(config);
		}
		// File handling runs later on the manager's handler, after listeners have already been
		// told the download finished.
		BundleConfigManager.getInstance().handler.post(new BundleUpdateTask(this, headers, bundleType, path, checkValidation, zipMd5,
				version, relVersion, url, digest, appName));
	}

	@Override
	public final void onDownloadFailure(DownloadTask task) {
		final String appName = (String) task.getParam("name");
		final int code = task.statusCode;
		new StringBuilder().append("download fail. code:").append(code).append(" url:").append(task.getOriginalUrl());
		// 304: 未修改，不算失败
		if (HttpURLConnection.HTTP_NOT_MODIFIED != code) {
			WeexClient client = WeexManagerImpl.getInstance().getWeexClient();
			// 通知业务层，下载失败
			if (client != null && client.getBundleDownloadListener() != null) {
				Map<String, String> config = new HashMap<>();
				config.put("appName", appName);
				config.put("errorCode", String.valueOf(code));
				client.getBundleDownloadListener().onError(config);
			}
		}

		// Posted for both real failures and 304, carrying only the app name.
		BundleConfigManager.getInstance().handler.post(new TimestampTask(this, appName));
	}

}
