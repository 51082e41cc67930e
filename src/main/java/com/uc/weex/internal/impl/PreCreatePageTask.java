/*
 * Builds one spare page ahead of time into an app's page cache. A page is made only when the app
 * has a cache, the config names a cache key, and that key's list holds fewer than cacheSize pages.
 * The new page is flagged as pre-created in its config options and on the page object, then passed
 * to the optional callback.
 */
package com.uc.weex.internal.impl;

import android.content.Context;
import android.webkit.ValueCallback;

import com.uc.weex.PageConfig;

import java.util.List;
import java.util.Vector;

final class PreCreatePageTask implements Runnable {
    final WeexAppImpl app;
    final PageConfig config;
    final Context context;
    final String url;
    final ValueCallback callback;

    PreCreatePageTask(WeexAppImpl app, PageConfig config, Context context, String url, ValueCallback callback) {
        this.app = app;
        this.config = config;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    public void run() {
        List pages;
        if (app.pageCache != null && config != null && config.cacheKey != null) {

            synchronized (this) {
                // Once the app has built a page whose pageName is "SubList", no more pages are
                // pre-built under the cache key "SubList".
                if (!config.cacheKey.equals("SubList") || !app.hasSubListPage) {
                    pages = app.pageCache.get(config.cacheKey);
                    if (pages == null) {
                        pages = new Vector(app.cacheSize);
                        app.pageCache.put(config.cacheKey, pages);
                    }

                    if (pages.size() < app.cacheSize) {
                        WeexAppImpl.markPreCreated(config, true);
                        WeexPageImpl page = WeexPageImpl.createPage(app, context, url, null, config);
                        page.preCreated = true;
                        pages.add(page);
                        if (callback != null) {
                            callback.onReceiveValue(page);
                        }
                    }
                }
            }
        }
    }
}
