/*
 * Holds one app bundle's metadata. The first constructor seeds it from a BundleAttributes lookup,
 * leaving modify time, etag and file path empty. The second copies every field of an existing
 * entry so BundleConfigManager can change a copy instead of the live object.
 */
package com.uc.weex.internal.impl.bundle;

public final class AppBundleInfo {

    final BundleConfigManager manager;

    public BundleAttributes attributes;

    public String jsVersion;
    public String digest;
    public String etag;
    public String lastModifyTime;
    public String relVersion;
    public String url;
    public String filePath;
	public String bundleVersion;
	public String bundleCreateTime;
	public String bundleType;
	public String zipMd5;

    public AppBundleInfo(BundleConfigManager manager, BundleAttributes attributes) {
        this.manager = manager;
		this.attributes = attributes;
		this.jsVersion = attributes.get("version");
		this.lastModifyTime = "";
		this.etag = "";
		this.digest = attributes.get("js_md5");
		this.relVersion = attributes.get("js_rel_version");
		this.url = attributes.get("js_url");
		this.filePath = "";
		this.bundleType = attributes.get("js_bundle_type");
		// A missing js_zip_md5 becomes "" rather than null. The other attribute-backed fields keep
		// whatever get returns, which may be null.
		this.zipMd5 = attributes.get("js_zip_md5") == null ? "" : attributes.get("js_zip_md5");
	}

    public AppBundleInfo(BundleConfigManager manager, AppBundleInfo other) {
        this.manager = manager;

		// The attributes reference is shared with the source entry, not duplicated, so both
		// entries see the same BundleAttributes object.
		this.attributes = other.attributes;
		this.jsVersion = other.jsVersion;
		this.lastModifyTime = other.lastModifyTime;
		this.etag = other.etag;
		this.digest = other.digest;
		this.relVersion = other.relVersion;
		this.url = other.url;
		this.filePath = other.filePath;

		this.bundleVersion = other.bundleVersion;
		this.bundleCreateTime = other.bundleCreateTime;

		this.bundleType = other.bundleType;
		this.zipMd5 = other.zipMd5;
	}
}
