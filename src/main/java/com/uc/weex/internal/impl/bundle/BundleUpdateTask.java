/*
 * Finishes one bundle download. It reads Last-Modified and ETag from the response headers, matched
 * without regard to case. A zip download is optionally checked against zipMd5, unpacked into
 * TMP_DIR, and each file is moved to its bundle path and recorded. A single-file download is
 * optionally checked against digest, renamed and recorded. On a checksum mismatch the download is
 * deleted and TimestampTask runs inline; otherwise processQueue is called at the end.
 */
package com.uc.weex.internal.impl.bundle;

import android.text.TextUtils;

import com.uc.http.core.HeaderField;
import com.uc.weex.internal.impl.util.FileUtils;
import com.uc.weex.internal.impl.util.Md5Utils;
import com.uc.weex.internal.impl.util.ZipUtils;

import java.io.File;

final class BundleUpdateTask implements Runnable {
	
    final BundleConfigDownloader downloader;

    final HeaderField[] headers;
	final String bundleType;
	final String filePath;
	final Boolean checkValidation;
	final String zipMd5;
    final String version;
    final String relVersion;
    final String url;
    final String digest;

    final String appName;

    BundleUpdateTask(BundleConfigDownloader downloader, HeaderField[] headers,
                     String bundleType, String filePath, Boolean checkValidation, String zipMd5,
                     String version, String relVersion, String url, String digest, String appName) {
        this.downloader = downloader;
        this.headers = headers;
		this.bundleType = bundleType;
        this.filePath = filePath;
        this.checkValidation = checkValidation;
        this.zipMd5 = zipMd5;
        this.version = version;
        this.relVersion = relVersion;
        this.url = url;
        this.digest = digest;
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

		if (!TextUtils.isEmpty(bundleType) && bundleType.equals("zip")) {
			File zipFile = new File(filePath);
			String calcMd5;

			// With validation, the expected zipMd5 is trusted once it matches; without it, the
			// hash is computed from the file.
			if (this.checkValidation) {
				if (!BundleConfigDownloader.isMd5Match(this.filePath, this.zipMd5)) {
					zipFile.delete();
					new TimestampTask(downloader, appName).run();
					return;
				}

				calcMd5 = this.zipMd5;
			} else {
				calcMd5 = Md5Utils.md5Of(zipFile);
			}

			// Emptied before unpacking so that files left by an earlier run are not installed
			// again.
			FileUtils.deletePath(BundleConfigDownloader.TMP_DIR);

			try {
				ZipUtils.unzip(this.filePath, BundleConfigDownloader.TMP_DIR);

				File tmpDir = new File(BundleConfigDownloader.TMP_DIR);
				if (!tmpDir.exists() || !tmpDir.isDirectory()) {
					// These returns, and the catch below, end the run without calling
					// processQueue.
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
						// The app name is the text before the first dot. Example: "home.js" gives
						// "home", and "a.b.c" gives "a"; names without a dot are skipped.
						String appName = fName.substring(0, p);
						File newFile = new File(BundleConfigManager.getBundlePath(appName));
						f.renameTo(newFile);

						String md5 = Md5Utils.md5Of(newFile);

						// The per-file md5 becomes the digest, while the zip hash is stored as
						// zipMd5 for every app found in the archive.
						BundleConfigManager.getInstance().updateConfig(appName, version, lastModify, eTag, md5, relVersion, url, BundleConfigManager.getBundlePath(appName), calcMd5);
						downloader.downloadStartTimes.put(appName, System.currentTimeMillis());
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

			if (this.checkValidation) {
				File tmpFile = new File(this.filePath);
				if (!BundleConfigDownloader.isMd5Match(this.filePath, this.digest)) {
					tmpFile.delete();
					new TimestampTask(downloader, appName).run();
					return;
				}

				// The final name is the downloaded path minus its last eight characters, so this
				// branch expects a temporary path with an eight-character suffix.
				filePath = this.filePath.substring(0, this.filePath.length() - 8);
				File newFile = new File(filePath);
				tmpFile.renameTo(newFile);

				calcMd5 = this.digest;
				filePath = newFile.getAbsolutePath();
			} else {
				File tmpFile = new File(filePath);
				calcMd5 = Md5Utils.md5Of(tmpFile);
			}

            StringBuilder result = new StringBuilder();
            String bundleVersion = null;
            String bundleCreateTime = null;
            result.append("update config[").append(this.appName).append("]version:").append(bundleVersion).append(", createTime:").append(bundleCreateTime);

			// A null zipMd5 leaves the entry's stored zipMd5 unchanged.
			BundleConfigManager.getInstance().updateConfig(this.appName, version, lastModify, eTag, calcMd5, relVersion, url, filePath, null);
			downloader.downloadStartTimes.put(this.appName, System.currentTimeMillis());
		}

		downloader.processQueue();
	}
}
