package com.uc.weex;

import android.net.Uri;

import java.util.Map;

/**
 * The host's side of the manager: bundle manifests, bundle downloads and request rewriting.
 */
public interface WeexClient {
    /**
     * Called while the bundle configs load, before the recorded downloads are read, so the host
     * can add its manifests with addBundleManifest.
     */
    void initUsManifest();

    /**
     * May return null when the host does not follow bundle downloads.
     */
    BundleDownloadListener getBundleDownloadListener();

    /**
     * Gets a "request" uri and its default rewrite. Returning null keeps the default.
     */
    Uri rewrite(Uri uri, Uri rewritten);

    /**
     * Each map carries "appName"; onFinish adds "digest" and onError "errorCode".
     */
    interface BundleDownloadListener {
        void onStart(Map<String, String> config);

        void onFinish(Map<String, String> config);

        void onError(Map<String, String> config);
    }
}
