// Stand-in for the rendering SDK's uri adapter: resolves a relative uri against the instance's bundle url.
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

import java.net.URI;

public class DefaultUriAdapter {
    public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
        String base = instance == null ? null : instance.getBundleUrl();
        if (uri == null || uri.isAbsolute() || base == null) {
            return uri;
        }
        try {
            return Uri.parse(URI.create(base).resolve(uri.toString()).toString());
        } catch (IllegalArgumentException e) {
            return uri;
        }
    }
}
