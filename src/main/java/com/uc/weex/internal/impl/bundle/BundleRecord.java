/*
 * Mutable record of one bundle's download details (type, digests, versions, URL, headers, target
 * path), tied to the downloader that created it, with valid starting false.
 */
package com.uc.weex.internal.impl.bundle;

import java.util.HashMap;

final class BundleRecord {
	
    final BundleConfigDownloader downloader;

    public String bundleType;
    public String digest;
    public String appName;
    public String jsVersion;
    public String zipMd5;
    public HashMap<String, String> headers;
	public String relVersion;
	public String bundlePath;
	public String url;
	public String version;
	
	public boolean valid;

    BundleRecord(BundleConfigDownloader downloader, byte unused) {
		this.downloader = downloader;
		this.valid = false;
	}
}
