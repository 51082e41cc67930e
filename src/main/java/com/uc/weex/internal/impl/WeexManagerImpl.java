/*
 * Acts as a process-wide singleton that links the pieces. It owns a background handler thread used
 * for start-up and page pre-creation, and keeps the app list so pages can be found by the l object
 * in their wxInstance field. It receives framework lifecycle, exception and scroll callbacks from
 * the interfaces it implements and turns some into statistics, and it fronts the bundle config
 * manager. init stores the result callback and runs WeexInitTask on the handler thread, and
 * onFrameworkInit later reports success through it. Apps join through createApp and leave in their
 * own onHostDestroy.
 */
package com.uc.weex.internal.impl;

import android.content.Context;
import android.content.IntentFilter;
import android.mini.support.v7.widget.be;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.taobao.weex.common.d;
import com.taobao.weex.utils.WXLogUtils;
import com.uc.weex.ImageLoaderAdapter;
import com.uc.weex.InitConfig;
import com.uc.weex.InvokeObject;
import com.uc.weex.Keep;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexClient;
import com.uc.weex.WeexIdleOperation;
import com.uc.weex.WeexPage;
import com.uc.weex.WeexStatistics;
import com.uc.weex.internal.impl.bundle.AppBundleInfo;
import com.uc.weex.internal.impl.bundle.BundleAttributes;
import com.uc.weex.internal.impl.bundle.BundleConfigDownloader;
import com.uc.weex.internal.impl.bundle.BundleConfigManager;
import com.uc.weex.internal.impl.bundle.UpdateAllTask;
import com.uc.weex.internal.impl.bundle.UpdateAppTask;
import com.uc.weex.internal.impl.component.ImageLoadModeManager;
import com.uc.weex.internal.impl.component.ImageModeObserver;
import com.uc.weex.internal.impl.component.list.ListRecyclerView;
import com.uc.weex.internal.impl.event.GlobalEventEmitter;
import com.uc.weex.internal.impl.http.NetworkChangeReceiver;
import com.uc.weex.internal.impl.util.IoUtils;
import com.uc.weex.internal.interfaces.IWeexManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Keep
public final class WeexManagerImpl implements IWeexManager,
        com.taobao.weex.b_2,
        com.taobao.weex.c_2,
        d {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    private static volatile WeexManagerImpl instance;
    /**
     * This class never assigns this field or imageLoaderAdapter, networkChangeReceiver, statistics
     * and appContext; their getters return null until package code stores a value.
     */
    WeexClient weexClient;
    private Handler handler;
    private HandlerThread handlerThread;
    ImageLoaderAdapter imageLoaderAdapter;
    NetworkChangeReceiver networkChangeReceiver = null;
    /**
     * While this is null, every statistics hook below does nothing.
     */
    WeexStatistics statistics = null;
    /**
     * Set by init and read by onFrameworkInit; a second init call replaces it.
     */
    private ValueCallback<Boolean> initCallback;
    /**
     * setImageMode sets this false for mode 0 and true for mode 2.
     */
    private boolean networkImageEnabled = true;
    /**
     * Raised by each page creation in WeexAppImpl and lowered by notifyIdle, so idle work runs
     * only after a page has been opened.
     */
    private boolean openWeexPage = false;
    public static String gDataDir = null;
    Context appContext = null;
    /**
     * Copy-on-write, so a walk such as getPageByInstance sees a fixed snapshot even if an app
     * removes itself meanwhile.
     */
    private List<WeexAppImpl> apps;

    /**
     * Starts the "WeexManagerThread" once, together with the singleton; handler posts to that
     * thread's looper.
     */
    private WeexManagerImpl() {
        this.apps = new CopyOnWriteArrayList<WeexAppImpl>();
        this.handlerThread = new HandlerThread("WeexManagerThread");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    public static WeexManagerImpl getInstance() {
        if (instance == null) {
            synchronized (WeexManagerImpl.class) {
                if (instance == null) {
                    instance = new WeexManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once: start-up runs on the handler thread and success arrives later through
     * onFrameworkInit. The callback is stored before posting, so it is in place when the task
     * runs.
     */
    public final void init(Context ctx, InitConfig config, ValueCallback<Boolean> callback) {
        this.initCallback = callback;
        handler.post(new WeexInitTask(this, ctx, config));
    }

    /**
     * The app must be in apps for page lookup, debug refresh and its own removal on destroy to
     * work.
     */
    public final WeexApp createApp() {
        WeexAppImpl app = new WeexAppImpl();
        apps.add(app);
        return app;
    }

    public final void emit(String event, HashMap<String, Object> params) {
        GlobalEventEmitter.emit(event, params);
    }

    public final void emit(String event, String data) {
        GlobalEventEmitter.emit(event, data);
    }

    /**
     * Acts only when url is non-empty, the f.cI() check passes, and url contains "_wx_devtool"
     * anywhere. It stores that query parameter in f.px (null if the text appears but no such
     * parameter exists), calls h.reload(), refreshes each live page, and clears each app's cache
     * so no spare built before the switch is reused. Returns true only on this path.
     */
    public final boolean switchDebugModel(String url) {
        boolean ret = false;
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            if (com.taobao.weex.f.cI() && url.contains("_wx_devtool")) {
                String devtoolUrl = uri.getQueryParameter("_wx_devtool");
                com.taobao.weex.f.px = devtoolUrl;
                com.taobao.weex.h.reload();

                // 刷新页面
                for (WeexAppImpl app : getApps()) {
                    for (WeexPage page : app.getPages()) {
                        ((WeexPageImpl) page).refreshIntance();
                    }
                    if (app.pageCache != null) {
                        app.pageCache.clear();
                    }
                }

                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onSDKEngineInitialize() {
        // Starts the native and total init durations; the total is ended in onJsFrameworkReady.
        if (statistics != null) {
            statistics.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_FRAMEWORK_NATIVE.toString());
            statistics.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_FRAMEWORK_TOTAL.toString());
        }
    }

    @Override
    public void onFrameworkInit(boolean success) {
        // Passes the framework init result to the callback given to init; nothing happens if init
        // was never called.
        if (initCallback != null) {
            initCallback.onReceiveValue(success);
        }
    }

    public void onJsFrameworkStart() {
        if (statistics != null) {
            statistics.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_FRAMEWORK_JS.toString());
        }
    }

    /**
     * Ends the JS duration started in onJsFrameworkStart and the total started in
     * onSDKEngineInitialize.
     */
    public void onJsFrameworkReady() {
        if (statistics != null) {
            statistics.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_FRAMEWORK_JS.toString());
            statistics.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_FRAMEWORK_TOTAL.toString());
        }
    }

    /**
     * Left empty, like the first-view, HTTP and scroll hooks below, so these events are ignored.
     */
    public void onFirstScreen() {

    }

    public void onFirstView() {

    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onHeadersReceived() {

    }

    @Override
    public void onHttpFinish() {

    }

    @Override
    public void onException(String errCode, String errMsg, String fatal) {
        // Exceptions are reported only when statistics exist; otherwise they are dropped here.
        if (statistics != null) {
            statistics.statException(errCode, errMsg, fatal);
        }
    }

    @Override
    public void onScrolled(View view, int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(View view, int newState, int dx, int dy) {

    }

    /**
     * Makes the directory with a single mkdir, so if a parent is missing nothing is written and
     * nothing is logged. The file is named from the value of w.qD plus ".heapsnapshot": with path
     * "snaps" and value 7 the target is "snaps/7.heapsnapshot", and a trailing separator is not
     * doubled. If bridgeManager.rX is false, only an error is logged; otherwise the path goes in a
     * message with what 13 to rT.
     */
    public void takeJSHeapSnapshot(String path) {
        com.taobao.weex.w sdkManager = com.taobao.weex.w.db();
        File dir = new File(path);
        if (dir.exists() || dir.mkdir()) {
            String snapshotId = String.valueOf(com.taobao.weex.w.qD.get());
            String filePrefix = (!path.endsWith(File.separator) ? path + File.separator : path) + snapshotId;
            String snapshotPath = filePrefix + ".heapsnapshot";
            com.taobao.weex.bridge.i bridgeManager = sdkManager.qF;
            if (!bridgeManager.rX) {
                WXLogUtils.e("[WXBridgeManager] takeJSHeapSnapshot: framework.js uninitialized.");
            } else {
                // 交给 JS 线程写出堆快照
                Message message = bridgeManager.rT.obtainMessage();
                message.obj = snapshotPath;
                message.what = 13;
                message.setTarget(bridgeManager.rT);
                message.sendToTarget();
            }
        }
    }

    /**
     * Does nothing unless a page was created since the last call. SERIALIZE_CODE_CACHE queues a
     * bridge j task and NOTIFY_CONTEXT_DISPOSE a bridge q task, each through the a method of
     * w.db().qF. Any id, even an unknown one, lowers the flag, so two calls with no page opened
     * between them leave the second with nothing to do.
     */
    public void notifyIdle(int id) {
        if (hasOpenWeexPage()) {
            if (id == WeexIdleOperation.SERIALIZE_CODE_CACHE) {
                com.taobao.weex.bridge.i bridgeManager = com.taobao.weex.w.db().qF;
                bridgeManager.a(new com.taobao.weex.bridge.j(bridgeManager));
            } else if (id == WeexIdleOperation.NOTIFY_CONTEXT_DISPOSE) {
                com.taobao.weex.bridge.i bridgeManager = com.taobao.weex.w.db().qF;
                bridgeManager.a(new com.taobao.weex.bridge.q(bridgeManager));
            }

            setHasOpenWeexPage(false);
        }
    }

    /**
     * 获取所有的WeexApps
     */
    public List<WeexAppImpl> getApps() {
        return this.apps;
    }

    /**
     * Searches app by app, each app's live pages before its cached ones, and returns the first
     * page whose wxInstance is the same object (==) as sdkInstance, or null. The outer while(true)
     * runs once; continue appLoop moves to the next app when its live pages are exhausted and it
     * has no cache, or after its cache was searched.
     */
    public WeexPageImpl getPageByInstance(com.taobao.weex.l sdkInstance) {
        Iterator it = this.apps.iterator();

        while (true) {
            appLoop:
            while (it.hasNext()) {
                WeexAppImpl app = (WeexAppImpl) it.next();
                Iterator pageIterator = app.getPages().iterator();

                WeexPageImpl page;
                do {
                    if (!pageIterator.hasNext()) {
                        if (app.pageCache == null) {
                            continue appLoop;
                        }

                        Iterator cacheIterator = app.pageCache.values().iterator();

                        while (cacheIterator.hasNext()) {
                            List pages = (List) cacheIterator.next();
                            Iterator cachedPageIterator = pages.iterator();

                            while (cachedPageIterator.hasNext()) {
                                page = (WeexPageImpl) cachedPageIterator.next();
                                if (page.wxInstance == sdkInstance) {
                                    return page;
                                }
                            }
                        }
                        continue appLoop;
                    }

                    page = (WeexPageImpl) pageIterator.next();
                } while (page.wxInstance != sdkInstance);

                return page;
            }

            return null;
        }
    }

    /**
     * Returns the owner of the page found by getPageByInstance, or null when no live or cached
     * page holds the instance.
     */
    public WeexAppImpl getAppByInstance(com.taobao.weex.l sdkInstance) {
        WeexPageImpl page = this.getPageByInstance(sdkInstance);
        return page == null ? null : page.app;
    }

    /**
     * Does nothing if no receiver is stored. The registered flag makes repeated resumes register
     * the receiver only once, for connectivity-change broadcasts on its own context.
     */
    public void registerReciever() {
        if (networkChangeReceiver != null) {
            NetworkChangeReceiver receiver = networkChangeReceiver;
            if (!receiver.registered) {
                receiver.registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                receiver.mContext.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Unregisters only when the flag says registered, so a pause or destroy without a prior resume
     * never calls unregisterReceiver.
     */
    public void unregisterReciever() {
        if (networkChangeReceiver != null) {
            NetworkChangeReceiver receiver = networkChangeReceiver;
            if (receiver.registered) {
                receiver.mContext.unregisterReceiver(receiver);
                receiver.registered = false;
            }
        }
    }

    public Handler getHandle() {
        return this.handler;
    }

    public ImageLoaderAdapter getImageLoaderAdapter() {
        return imageLoaderAdapter;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean loadNetworkImage() {
        return networkImageEnabled;
    }

    public void setLoadNetworkImage(boolean enabled) {
        this.networkImageEnabled = enabled;
    }

    public NetworkChangeReceiver getNetworkChangeReceiver() {
        return networkChangeReceiver;
    }

    /**
     * Does nothing when mode equals the current one. Otherwise it stores mode (and webUa when
     * non-null) and creates and registers the observer once, under a lock on the image manager.
     * Then mode 0 turns network images off, mode 2 turns them on and resumes them, and any other
     * mode calls refreshImageMode. Switching from 0 to 2 with webUa null keeps the old UA.
     */
    public void setImageMode(int mode, String webUa) {
        final ImageLoadModeManager imageModeManager = ImageLoadModeManager.getInstance();
        if (mode != imageModeManager.mode) {
            imageModeManager.mode = mode;
            if (webUa != null) {
                imageModeManager.webUa = webUa;
            }

            if (imageModeManager.observer == null) {
                synchronized (imageModeManager) {
                    if (imageModeManager.observer == null) {
                        imageModeManager.observer = new ImageModeObserver(imageModeManager);
                        ImageLoadModeManager.registerObserver(imageModeManager.observer);
                    }
                }
            }

            if (mode == 0) {
                WeexManagerImpl.getInstance().setLoadNetworkImage(false);
            } else if (2 == mode) {
                WeexManagerImpl.getInstance().setLoadNetworkImage(true);
                imageModeManager.resumeNetworkImages();
            } else {
                imageModeManager.refreshImageMode();
            }
        }
    }

    public boolean hasOpenWeexPage() {
        return openWeexPage;
    }

    public void setHasOpenWeexPage(boolean hasOpen) {
        openWeexPage = hasOpen;
    }

    public String getVersion() {
        return "0.10.0.0";
    }

    /**
     * Handles no operation names; every call returns ReturnObject(false, null).
     */
    public InvokeObject.ReturnObject invoke(String object, Object... params) {
        return new InvokeObject.ReturnObject(false, null);
    }

    public boolean instanceofRecyclerView(View view) {
        return (view instanceof ListRecyclerView);
    }

    /**
     * Returns the kl field of what E(childView) gives on the list view, or null when rootView is
     * not a ListRecyclerView or E gives null.
     */
    public View getChildViewHolderItemView(View rootView, View childView) {
        View itemView = null;
        if (instanceofRecyclerView(rootView)) {
            ListRecyclerView listRecyclerView = (ListRecyclerView) rootView;
            be viewHolder = listRecyclerView.E(childView);
            if (viewHolder != null) {
                itemView = viewHolder.kl;
            }

        }
        return itemView;
    }

    /**
     * Parses the manifest text, read as bytes in the platform default charset, into
     * BundleAttributes; if parsing fails, nothing is stored. On success the bundle is stored under
     * its "name" attribute, replacing any earlier entry. With update set, an UpdateAppTask is
     * posted only when that name is non-empty and found in configs, which right after the put
     * holds for any non-empty name.
     */
    public void addBundleManifest(String manifest, boolean update) {
        BundleConfigManager manager = BundleConfigManager.getInstance();
        BundleAttributes attributes = new BundleAttributes();
        ByteArrayInputStream is = new ByteArrayInputStream(manifest.getBytes());
        boolean success = attributes.load(is);
        IoUtils.closeQuietly(is);
        if (success) {
            String appName = attributes.get("name");
            AppBundleInfo bundleInfo = new AppBundleInfo(manager, attributes);
            manager.configs.put(appName, bundleInfo);
            if (update) {
                BundleConfigDownloader downloader = manager.downloader;
                BundleConfigManager current = BundleConfigManager.getInstance();
                if (current.configs != null && !TextUtils.isEmpty(appName) ? current.configs.containsKey(appName) : false) {
                    BundleConfigManager.getInstance().handler.post(new UpdateAppTask(downloader, appName));
                }
            }
        }
    }

    /**
     * Posts an update of every configured app to the bundle config handler, so the work runs
     * there, not on the caller's thread.
     */
    public void updateApps() {
        BundleConfigDownloader downloader = BundleConfigManager.getInstance().downloader;
        BundleConfigManager.getInstance().handler.post(new UpdateAllTask(downloader));
    }

    public Handler getmWeexConfigHandler() {
        return BundleConfigManager.getInstance().handler;
    }

    public String[] getAppJsPathDigest(String appName, boolean update) {
        BundleConfigManager.getInstance();
        return BundleConfigManager.getAppJsPathDigest(appName, update);
    }

    public WeexStatistics getStatistics() {
        return statistics;
    }

    public WeexClient getWeexClient() {
        return weexClient;
    }
}
