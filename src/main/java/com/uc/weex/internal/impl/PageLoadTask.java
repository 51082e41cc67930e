/*
 * Runs on the manager's handler after createPage and picks a remote or a local load by the URL
 * scheme. Remote URLs go straight to wxInstance.c, and the total and JS durations begun here are
 * closed later by the page's onHeadersReceived and onHttpFinish. Local bundles are read through
 * WeexPageImpl.loadBundle, tagged with the digest from their header, and passed as text to
 * wxInstance.b. An exception on either path is logged.
 */
package com.uc.weex.internal.impl;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.utils.WXLogUtils;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexStatistics;

/**
 * Loads and renders a page made by createPage. bundleUrl must not be null; a null URL ends the
 * task in the catch below, which logs it, with nothing rendered.
 */
final class PageLoadTask implements Runnable {
    final WeexPageImpl page;
    final PageConfig config;
    final Context context;

    PageLoadTask(WeexPageImpl page, PageConfig config, Context context) {
        this.page = page;
        this.config = config;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            String bundleText;
            if (this.page.bundleUrl.startsWith("http://") || this.page.bundleUrl.startsWith("https://")) {
                if (this.page.weexClient != null) {
                    this.page.weexClient.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_APP_TOTAL.toString());
                    this.page.weexClient.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_APP_JS.toString());
                }
                this.page.wxInstance.c(this.config.pageName, this.page.bundleUrl, this.config.options, this.config.jsonInitData, WeexPageImpl.renderStrategy(this.config));
                if (com.taobao.weex.f.cI() && this.page.hotRefreshManager != null) {
                    this.page.hotRefreshManager.startHotRefresh(this.page.bundleUrl);
                }
            } else {
                if (this.page.weexClient != null) {
                    this.page.weexClient.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_APP_JS.toString());
                    // For a local bundle the total duration is begun and ended at once, so only
                    // the JS duration spans the read.
                    this.page.weexClient.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_APP_TOTAL.toString());
                    this.page.weexClient.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_APP_TOTAL.toString());
                }
                bundleText = WeexPageImpl.loadBundle(this.context, this.page.bundleUrl, this.config);
                // When loadBundle returns null, nothing is rendered and nothing is logged.
                if (bundleText != null) {
                    if (this.page.weexClient != null) {
                        this.page.weexClient.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_APP_JS.toString());
                        // Digest extraction runs only when a client exists; header parse errors,
                        // such as a non-numeric length, are swallowed so the bundle still renders.
                        try {
                            JSONObject header = WeexPageImpl.parseBundleHeader(bundleText);
                            String digest = null;
                            if (header != null) {
                                digest = header.getString("digest");
                            }
                            // Done before b so the options passed on carry the bundle's digest.
                            WeexPageImpl.setBundleDigest(this.config.options, digest);
                        } catch (Throwable e) {
                        }
                    }
                    this.page.wxInstance.b(this.config.pageName, bundleText, this.config.options, this.config.jsonInitData, WeexPageImpl.renderStrategy(this.config));
                }
            }
        } catch (Exception e) {
            WXLogUtils.e("[PageLoadTask] load " + this.page.bundleUrl + " failed: " + WXLogUtils.getStackTrace(e));
        }
    }
}
