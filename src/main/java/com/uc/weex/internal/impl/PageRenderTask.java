/*
 * Posted by WeexPageImpl.createPreparedPage; passes the page's bundle URL itself, not loaded
 * bundle text, to wxInstance.b along with the config's name, options, initial data and render
 * strategy.
 */
package com.uc.weex.internal.impl;

import com.uc.weex.PageConfig;

final class PageRenderTask implements Runnable {
    final WeexPageImpl page;
    final PageConfig config;

    PageRenderTask(WeexPageImpl page, PageConfig config) {
        this.page = page;
        this.config = config;
    }

    @Override
    public final void run() {
        this.page.wxInstance.b(this.config.pageName, this.page.bundleUrl, this.config.options, this.config.jsonInitData, WeexPageImpl.renderStrategy(this.config));
    }
}
