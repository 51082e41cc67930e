package com.uc.weex.internal.impl.bundle;

import android.text.TextUtils;

import com.uc.http.core.HeaderField;
import com.uc.weex.internal.impl.util.FileUtils;
import com.uc.weex.internal.impl.util.Md5Utils;
import com.uc.weex.internal.impl.util.ZipUtils;

import java.io.File;

final class BundleUpdateTask implements Runnable {
	
    final BundleConfigDownloader cache;

    final HeaderField[] headers;
	final String type;
	final String filePath;
	final Boolean fromLocal;
	final String digest;
    final String version;
    final String url;
    final String zipMd5;
    final String bundleDigest;

    final String appName;

    BundleUpdateTask(BundleConfigDownloader cache, HeaderField[] headers,
                     String type, String filePath, Boolean fromLocal, String digest,
                     String version, String url, String zipMd5, String bundleDigest, String appName) {
        this.cache = cache;
        this.headers = headers;
		this.type = type;
        this.filePath = filePath;
        this.fromLocal = fromLocal;
        this.digest = digest;
        this.version = version;
        this.url = url;
        this.zipMd5 = zipMd5;
        this.bundleDigest = bundleDigest;
        this.appName = appName;
    }

    @Override
    public void run() {
		String lastModify = null;
		String eTag = null;
		
		if (headers != null && headers.length > 0) {
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].name.compareToIgnoreCase("last-modified") == 0) {
					lastModify = headers[i].value;
				} else if (headers[i].name.compareToIgnoreCase("etag") == 0) {
					eTag = headers[i].value;
				}
			}
		}

		if (!TextUtils.isEmpty(type) && type.equals("zip")) {
			File zipFile = new File(filePath);
			String calcMd5;

			if (this.fromLocal) {
				if (!BundleConfigDownloader.isMd5Match(this.filePath, this.digest)) {
					zipFile.delete();
					new TimestampTask(cache, appName).run();
					return;
				}

				calcMd5 = this.digest;
			} else {
				calcMd5 = Md5Utils.md5Of(zipFile);
			}

			FileUtils.deletePath(BundleConfigDownloader.TMP_DIR);

			try {
				ZipUtils.unzip(this.filePath, BundleConfigDownloader.TMP_DIR);

				File tmpDir = new File(BundleConfigDownloader.TMP_DIR);
				if (!tmpDir.exists() || !tmpDir.isDirectory()) {
					return;
				}

				File[] tmpFiles = tmpDir.listFiles();
				if (tmpFiles == null || tmpFiles.length <= 0) {
					return;
				}

				for (File f : tmpFiles) {
					if (f != null && f.isFile()) {
						String fName = f.getName();
						if (TextUtils.isEmpty(fName) || fName.equals(".") || fName.equals("..")) {
							continue;
						}
						int p = fName.indexOf(".");
						if (p == -1) {
							continue;
						}
						String appName = fName.substring(0, p);
						File newFile = new File(BundleConfigManager.getBundlePath(appName));
						f.renameTo(newFile);

						String md5 = Md5Utils.md5Of(newFile);

						BundleConfigManager.getInstance().updateConfig(appName, version, lastModify, eTag, md5, url, zipMd5, BundleConfigManager.getBundlePath(appName), calcMd5);
						cache.downloadStartTimes.put(appName, System.currentTimeMillis());
					}
				}

				tmpDir.delete();
				zipFile.delete();
			} catch (Throwable e) {
				return;
			}
		} else {
			String filePath = this.filePath;
			String calcMd5;

			if (this.fromLocal) {
				File tmpFile = new File(this.filePath);
				if (!BundleConfigDownloader.isMd5Match(this.filePath, this.bundleDigest)) {
					tmpFile.delete();
					new TimestampTask(cache, appName).run();
					return;
				}

				filePath = this.filePath.substring(0, this.filePath.length() - 8);
				File newFile = new File(filePath);
				tmpFile.renameTo(newFile);

				calcMd5 = this.bundleDigest;
				filePath = newFile.getAbsolutePath();
			} else {
				File tmpFile = new File(filePath);
				calcMd5 = Md5Utils.md5Of(tmpFile);
			}

            StringBuilder result = new StringBuilder();
            String bundleVersion = null;
            String bundleCreateTime = null;
            result.append("update config[").append(this.appName).append("]version:").append(bundleVersion).append(", createTime:").append(bundleCreateTime);

			BundleConfigManager.getInstance().updateConfig(this.appName, version, lastModify, eTag, calcMd5, url, zipMd5, filePath, null);
			cache.downloadStartTimes.put(this.appName, System.currentTimeMillis());
		}

		cache.processQueue();
	}
}
