package com.uc.weex;

import java.util.Map;

/**
 * How one page is created and rendered.
 */
public final class PageConfig {
    /**
     * Pages made with the same cacheKey share a bucket of the app's page cache.
     */
    public String cacheKey;
    public String pageName;
    public Map<String, Object> options;
    public String jsonInitData;
    public RenderStrategy appendAsync = RenderStrategy.APPEND_ASYNC;
    public WeexPageClient client;
    /**
     * Reads the bundle once per page name and keeps the text.
     */
    public boolean cacheBundle;
    public int width;
    public int height;

    public enum RenderStrategy {
        APPEND_ASYNC, APPEND_ONCE
    }
}
