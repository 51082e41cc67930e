/*
 * Applies the default Weex URI rewrite, then, for "request" URIs only, lets the global client
 * replace it with a non-null result; the client receives both the original URI and the
 * default-rewritten one.
 */
package com.uc.weex.internal.impl;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.DefaultUriAdapter;

public final class UriRewriter extends DefaultUriAdapter {
    @Override
    public final Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
        Uri rewritten = super.rewrite(instance, type, uri);
        if ("request".equals(type) && WeexManagerImpl.getInstance().getWeexClient() != null) {
            Uri clientUri = WeexManagerImpl.getInstance().getWeexClient().rewrite(uri, rewritten);
            if (clientUri != null) {
                return clientUri;
            }
        }
        return rewritten;
    }
}
