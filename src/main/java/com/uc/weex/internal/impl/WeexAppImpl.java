/*
 * Holds one host's pages: a live list of pages in use and an optional per-key cache of spare
 * pages, at most cacheSize per key. Creating a page first tries the cache, taking a spare only
 * when its root view is detached, and otherwise builds a new one; either way the page joins the
 * live list. Pause and resume reach live pages only, while setting, orientation and full-screen
 * changes also reach cached pages. Destroying the app tears down both groups and removes it from
 * the manager.
 */
package com.uc.weex.internal.impl;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.uc.weex.InvokeObject;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexPage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeexAppImpl implements WeexApp {
    volatile boolean destroyed;
    /**
     * Pages in use; a copy-on-write list, so the forwarding loops walk a fixed snapshot even if a
     * page is added meanwhile.
     */
    private List<WeexPage> pages;
    /**
     * Per-key limit checked by cachePage and PreCreatePageTask; set only through setCacheSize.
     */
    volatile int cacheSize;
    /**
     * Stays null until setCacheSize gets a positive size; while it is null, every cache path below
     * is skipped.
     */
    public volatile Map<String, List<WeexPage>> pageCache;
    /**
     * Set when a page named "SubList" is built fresh; PreCreatePageTask reads it to stop
     * pre-building under the key "SubList".
     */
    volatile boolean hasSubListPage = false;

    WeexAppImpl() {
        pages = new CopyOnWriteArrayList<WeexPage>();
    }

    /**
     * Looks only at the head of the list for config.cacheKey and takes it only if its root view
     * has no parent. If the head is still attached, it returns null even when later entries are
     * free. The taken page is removed under the app lock, so one spare is never handed out twice.
     */
    private WeexPage getCachedPage(PageConfig config) {
        WeexPage cachedPage = null;
        if (pageCache != null && config.cacheKey != null) {
            List<WeexPage> pages = pageCache.get(config.cacheKey);
            synchronized (this) {
                if (pages != null && pages.size() > 0) {
                    View view = pages.get(0).getRootView();
                    if (view != null && view.getParent() == null) {
                        cachedPage = pages.remove(0);
                    }
                }
            }
        }

        return cachedPage;
    }

    /**
     * On a cache hit the spare is reused without being built again: its timing restarts, the new
     * ready callback is set, it is marked alive, it gets "refreshPage" with the new options, and
     * the callback receives its root view at once.
     */
    public WeexPage createPageByUrl(Context context, String url, final ValueCallback<View> callback, PageConfig config) {
        WeexManagerImpl.getInstance().setHasOpenWeexPage(true);
        WeexPageImpl page = null;
        if (config == null) {
            config = new PageConfig();
        }

        page = (WeexPageImpl) getCachedPage(config);
        if (page == null) {
            if ("SubList".equals(config.pageName)) {
                hasSubListPage = true;
            }

            // Writes uc.__PRE_CREATED__ = false into config.options before building, the opposite
            // of what PreCreatePageTask writes.
            markPreCreated(config, false);
            page = WeexPageImpl.createPage(this, context, url, callback, config);
        } else {
            WeexPageImpl.recordStart(page, config);
            page.readyCallback = callback;
            page.markAlive();
            page.emit("refreshPage", config.options);
            callback.onReceiveValue(page.getRootView());
        }

        // Fresh and reused pages alike join the live list; a reused page has already been taken
        // out of the cache.
        pages.add(page);
        return page;
    }

    /**
     * Follows the same flow as createPageByUrl, but a cache miss builds the page through
     * createPreparedPage.
     */
    public WeexPage createPage(Context context, String url, final ValueCallback<View> callback, PageConfig config) {
        WeexManagerImpl.getInstance().setHasOpenWeexPage(true);
        WeexPageImpl page = null;
        if (config == null) {
            config = new PageConfig();
        }

        page = (WeexPageImpl) getCachedPage(config);
        if (page == null) {
            if ("SubList".equals(config.pageName)) {
                hasSubListPage = true;
            }

            markPreCreated(config, false);
            page = WeexPageImpl.createPreparedPage(this, context, url, callback, config);
        } else {
            WeexPageImpl.recordStart(page, config);
            page.readyCallback = callback;
            page.markAlive();
            page.emit("refreshPage", config.options);
            callback.onReceiveValue(page.getRootView());
        }

        this.pages.add(page);
        return page;
    }

    /**
     * The shared network receiver is unregistered, then only live pages are paused; cached pages
     * get no pause.
     */
    public  void onHostPause() {
        WeexManagerImpl.getInstance().unregisterReciever();
        for (WeexPage page : this.pages) {
            page.onHostPause();
        }
    }

    /**
     * Registers the network receiver again, then resumes live pages only, mirroring onHostPause.
     */
    public  void onHostResume() {
        WeexManagerImpl.getInstance().registerReciever();
        for (WeexPage page : this.pages) {
            page.onHostResume();
        }
    }

    /**
     * Order: mark destroyed, destroy live pages, leave the manager's app list, destroy every
     * cached page, empty the cache, unregister the receiver.
     */
    public  void onHostDestroy() {
        this.destroyed = true;
        for (WeexPage page : this.pages) {
            page.onHostDestroy();
        }
        WeexManagerImpl.getInstance().getApps().remove(this);
        if (this.pageCache != null) {
            Iterator<List<WeexPage>> iterator = this.pageCache.values().iterator();
            while (iterator.hasNext()) {
                List<WeexPage> cachedPages = iterator.next();
                for (WeexPage cachePage : cachedPages) {
                    // A cached page is marked destroyed already: clear the mark so its teardown runs.
                    ((WeexPageImpl) cachePage).destroyed = false;
                    cachePage.onHostDestroy();
                }
            }
            this.pageCache.clear();
        }
        WeexManagerImpl.getInstance().unregisterReciever();
    }

    public void onSettingChanged(String key) {
        for (WeexPage page : this.pages) {
            page.onSettingChanged(key);
        }
        // Cached pages are told too, so a spare taken later already reflects the new setting.
        if (this.pageCache != null) {
            Iterator<List<WeexPage>> iterator = this.pageCache.values().iterator();
            while (iterator.hasNext()) {
                List<WeexPage> cachedPages = iterator.next();
                for (WeexPage cachePage : cachedPages) {
                    cachePage.onSettingChanged(key);
                }
            }
        }
    }

    /**
     * Forwarded to live and cached pages alike, as in onSettingChanged.
     */
    public void onOrientationChange(int orientation, int width, int height) {
        for (WeexPage page : this.pages) {
            page.onOrientationChange(orientation, width, height);
        }
        if (this.pageCache != null) {
            Iterator<List<WeexPage>> iterator = this.pageCache.values().iterator();
            while (iterator.hasNext()) {
                List<WeexPage> cachedPages = iterator.next();
                for (WeexPage cachePage : cachedPages) {
                    cachePage.onOrientationChange(orientation, width, height);
                }
            }
        }
    }

    /**
     * Forwarded to live and cached pages alike, as in onSettingChanged.
     */
    public void onFullScreenChange(int mode, int status) {
        for (WeexPage page : this.pages) {
            page.onFullScreenChange(mode, status);
        }
        if (this.pageCache != null) {
            Iterator<List<WeexPage>> iterator = this.pageCache.values().iterator();
            while (iterator.hasNext()) {
                List<WeexPage> cachedPages = iterator.next();
                for (WeexPage cachePage : cachedPages) {
                    cachePage.onFullScreenChange(mode, status);
                }
            }
        }
    }

    public List<WeexPage> getPages() {
        return this.pages;
    }

    /**
     * Takes effect only while no cache exists. A positive size creates the cache and fixes the
     * limit; zero or less stores the size but leaves the cache null. For example, setCacheSize(0)
     * then setCacheSize(3) gives a limit of 3, while setCacheSize(3) then setCacheSize(5) keeps 3.
     */
    public synchronized void setCacheSize(int cacheSize) {
        if (this.pageCache == null) {
            this.cacheSize = cacheSize;
            if (cacheSize > 0) {
                this.pageCache = new ConcurrentHashMap<String, List<WeexPage>>();
            }
        }
    }

    /**
     * Creates config.options and its "uc" sub-map when missing and keeps existing entries. A
     * config with null options ends as options = {uc: {__PRE_CREATED__: flag}}.
     */
    static void markPreCreated(PageConfig config, boolean isPreCreated) {
        Map options = config.options;
        if (options == null) {
            options = config.options = new HashMap();
        }

        Map ucOpts = (Map) options.get("uc");
        if (ucOpts == null) {
            ucOpts = new HashMap();
            options.put("uc", ucOpts);
        }

        ucOpts.put("__PRE_CREATED__", isPreCreated);
    }

    /**
     * Builds nothing now: the task runs on the manager's handler thread after 1000 ms. Even then
     * it does nothing if the cache is off, the list is full, or the key is blocked.
     */
    public void preCreatePageByUrl(Context context, String url, PageConfig config, ValueCallback<WeexPage> callback) {
        WeexManagerImpl.getInstance().getHandle().postDelayed(new PreCreatePageTask(this, config, context, url, callback), 1000L);
    }

    /**
     * Adds page to the list for key when it holds fewer than cacheSize entries, creating the list
     * on first use. Returns false when the cache is off, key is null, or the list is full; with
     * cacheSize 2 and two pages stored, a third call returns false.
     */
    final boolean cachePage(WeexPage page, String key) {
        boolean cached = false;
        if (this.pageCache != null && key != null) {
            synchronized (this) {
                List pages = this.pageCache.get(key);
                if (pages == null) {
                    pages = new CopyOnWriteArrayList();
                    this.pageCache.put(key, pages);
                }

                if (pages.size() < this.cacheSize) {
                    cached = pages.add(page);
                }
            }
        }

        return cached;
    }

    /**
     * Handles no operation names; every call returns ReturnObject(false, true) whatever the
     * arguments.
     */
    public InvokeObject.ReturnObject invoke(String object, Object... params) {
        return new InvokeObject.ReturnObject(false, true);
    }
}
