package com.uc.weex.internal.impl.bundle;

import java.util.HashMap;

final class BundleRecord {
	
    final BundleConfigDownloader cache;

    public String zipMd5;
    public String digest;
    public String createTime;
    public String bundleType;
    public String etag;
    public HashMap<String, String> headers;
	public String url;
	public String bundlePath;
	public String bundleName;
	public String version;
	
	public boolean valid;

    BundleRecord(BundleConfigDownloader cache, byte unused) {
		this.cache = cache;
		this.valid = false;
	}
}
