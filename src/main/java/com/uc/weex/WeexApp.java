package com.uc.weex;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import java.util.List;

/**
 * One host app's pages, with an optional cache of pages kept for reuse.
 */
public interface WeexApp extends InvokeObject {
    /**
     * Reads the bundle at url (assets://, a file path, or http(s)) and renders it. The root view
     * arrives through callback.
     */
    WeexPage createPageByUrl(Context context, String url, ValueCallback<View> callback, PageConfig config);

    /**
     * Renders the given text itself as the bundle.
     */
    WeexPage createPage(Context context, String url, ValueCallback<View> callback, PageConfig config);

    void preCreatePageByUrl(Context context, String url, PageConfig config, ValueCallback<WeexPage> callback);

    void setCacheSize(int cacheSize);

    List<WeexPage> getPages();

    void onHostPause();

    void onHostResume();

    void onHostDestroy();

    void onSettingChanged(String key);

    void onOrientationChange(int orientation, int width, int height);

    void onFullScreenChange(int mode, int status);
}
