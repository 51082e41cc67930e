/*
 * Wraps one WXSDKInstance as a page and registers itself on that instance for callbacks. The
 * static factories build the page and post a load or render task to the manager's handler; ae
 * later receives the root view, wires up the attach and keyboard listeners and closes render
 * statistics. Durations are begun in recordStart and PageLoadTask and ended in the callbacks
 * below, each only when a client is set. Host lifecycle calls are forwarded to the instance, and
 * destroy either parks the page in the app's cache or tears it down.
 */
package com.uc.weex.internal.impl;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.IWXStatisticsListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.a_2;
import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentFactory;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXViewUtils;
import com.uc.weex.HotRefreshAdapter;
import com.uc.weex.HotRefreshManagerInterface;
import com.uc.weex.InvokeObject;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexPage;
import com.uc.weex.WeexPageClient;
import com.uc.weex.WeexStatistics;
import com.uc.weex.internal.impl.bundle.AppBundleInfo;
import com.uc.weex.internal.impl.bundle.BundleConfigManager;
import com.uc.weex.internal.impl.component.svg.SvgManagerHolder;
import com.uc.weex.internal.impl.component.svg.SvgThreadManager;
import com.uc.weex.internal.impl.component.nav.ComponentTreeHolder;
import com.uc.weex.internal.impl.event.EventEmitter;
import com.uc.weex.internal.impl.util.IoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class WeexPageImpl implements a_2, IWXStatisticsListener, OnWXScrollListener, HotRefreshAdapter, WeexPage {
    /**
     * Bundle text keyed by page name; static, so every page with cacheBundle set shares it for the
     * life of the process.
     */
    private static HashMap<String, String> bundleCache = new HashMap();
    private static int pageCounter = 0;
    /**
     * Set by the first onHostDestroy so later calls do nothing, and checked by LayoutListener;
     * markAlive clears it when a cached page is reused.
     */
    boolean destroyed;
    LayoutListener layoutListener;
    public ComponentTreeHolder componentTreeHolder;
    private PageConfig pageConfig = null;
    /**
     * Uptime at recordStart, used by onWeexViewDetached to judge how long the page has been
     * starting; stays 0 without a client and for prepared pages.
     */
    private long startTimeMs = 0;
    String bundleUrl = null;
    public List<ThemeListener> themeListeners = new Vector<>();
    /**
     * Loaded by reflection in the constructor, so the page still works when that class is absent.
     */
    private final String hotRefreshClassName = "com.uc.weex.HotRefreshManager";
    HotRefreshManagerInterface hotRefreshManager = null;
    ValueCallback<View> readyCallback;
    View rootView;
    public WeexPageClient weexClient;
    public WXSDKInstance wxInstance;
    Context mContext;
    private View windowView;
    /**
     * Becomes true in ae once a root view exists; read by onWeexViewDetached.
     */
    private boolean viewReady = false;
    boolean preCreated = false;
    /**
     * Tracks whether a list-scroll FPS measurement is open, so it is only ended after being begun.
     */
    private boolean scrolling = false;
    /**
     * Owning app: destroy checks its state, offers the page to its cache and removes the page from
     * its list.
     */
    WeexAppImpl app;

    private WeexPageImpl(WeexAppImpl app, Context context, ValueCallback<View> callback) {
        this.app = app;
        this.wxInstance = new WXSDKInstance(context);
        // The same registration is repeated in refreshIntance for each new instance.
        this.wxInstance.pR = this;
        this.wxInstance.pS = this;
        this.wxInstance.a((OnWXScrollListener) this);
        this.readyCallback = callback;
        this.mContext = context;
        // Hot refresh is only set up when com.taobao.weex.f.cI() returns true; a missing class, no
        // constructor taking HotRefreshAdapter, or a failing constructor leaves hotRefreshManager
        // null.
        if (com.taobao.weex.f.cI()) {
            try {
                Class<?> cls = Class.forName(this.hotRefreshClassName);
                if (cls != null) {
                    this.hotRefreshManager = (HotRefreshManagerInterface) cls.getConstructor(HotRefreshAdapter.class).newInstance(this);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the page, records start statistics and queues a PageLoadTask, so the bundle loads
     * after this returns and the caller gets the page before any view exists.
     */
    static WeexPageImpl createPage(WeexAppImpl app, Context context, String bundleUrl, ValueCallback<View> callback, PageConfig pageConfig) {
        WeexPageImpl weexPageImpl = new WeexPageImpl(app, context, callback);
        weexPageImpl.weexClient = pageConfig.client;
        weexPageImpl.pageConfig = pageConfig;
        weexPageImpl.bundleUrl = bundleUrl;
        WeexPageImpl.recordStart(weexPageImpl, pageConfig);
        WeexManagerImpl.getInstance().getHandle().post(new PageLoadTask(weexPageImpl, pageConfig, context));
        return weexPageImpl;
    }

    static void recordStart(WeexPageImpl weexPageImpl, PageConfig pageConfig) {
        // Stamps startTimeMs and starts the render and T2 durations only when the page has a
        // client; ae and onFirstScreen end those two durations.
        if (weexPageImpl != null && weexPageImpl.weexClient != null) {
            weexPageImpl.startTimeMs = SystemClock.uptimeMillis();
            if (pageConfig != null) {
                weexPageImpl.weexClient.setAppName(pageConfig.pageName);
            }
            weexPageImpl.weexClient.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_APP_RENDER.toString());
            weexPageImpl.weexClient.statDurationBegin(WeexStatistics.Type.STAT_DURATION_INIT_APP_T2.toString());
        }
    }

    // Parses the header block "/*!<length>" ... "!*/" at the start of a bundle; each header line starts with '*'.
    public static JSONObject parseBundleHeader(String bundleContent) {
        JSONObject header = null;
        int markerStart = bundleContent.indexOf("/*!");
        if (markerStart != -1) {
            int lengthStart = markerStart + 3;
            // The length ends at the first line break after the marker; for a "\r\n" break the
            // "\r" search already finds it.
            int lengthEnd = bundleContent.indexOf("\r", lengthStart);
            if (lengthEnd == -1) {
                lengthEnd = bundleContent.indexOf("\n", lengthStart);
            }
            if (lengthEnd == -1) {
                lengthEnd = bundleContent.indexOf("\r\n", lengthStart);
            }
            if (lengthEnd != -1) {
                int headerLength = Integer.parseInt(bundleContent.substring(lengthStart, lengthEnd));
                int headerStart = lengthEnd + 1;
                String headerBlock = bundleContent.substring(headerStart, headerStart + headerLength);
                int endIndex = headerBlock.lastIndexOf("!*/");
                if (endIndex != -1) {
                    String headerText = headerBlock.substring(0, endIndex);
                    StringBuilder builder = new StringBuilder();
                    String[] lines = headerText.split("\r");
                    if (lines.length == 1) {
                        lines = headerText.split("\n");
                    }
                    if (lines.length == 1) {
                        lines = headerText.split("\r\n");
                    }
                    int length = lines.length;
                    for (int i = 0; i < length; i++) {
                        // replaceFirst drops the first '*' anywhere in the line, not only a
                        // leading one, and lines are joined with no separator before JSON parsing.
                        builder.append(lines[i].replaceFirst("\\*", ""));
                    }
                    header = JSONObject.parseObject(builder.toString());
                }
            }
        }
        return header;
    }

    static WXRenderStrategy renderStrategy(PageConfig pageConfig) {
        // Any value other than APPEND_ASYNC maps to APPEND_ONCE.
        return pageConfig.appendAsync == PageConfig.RenderStrategy.APPEND_ASYNC ? WXRenderStrategy.APPEND_ASYNC : WXRenderStrategy.APPEND_ONCE;
    }

    /**
     * Like createPage, but queues a PageRenderTask, which hands the URL itself to the instance,
     * and skips recordStart, so startTimeMs stays 0 and the render and T2 durations are not begun
     * here.
     */
    static WeexPageImpl createPreparedPage(WeexAppImpl app, Context context, String bundleUrl, ValueCallback<View> callback, PageConfig pageConfig) {
        WeexPageImpl weexPageImpl = new WeexPageImpl(app, context, callback);
        weexPageImpl.weexClient = pageConfig.client;
        weexPageImpl.pageConfig = pageConfig;
        weexPageImpl.bundleUrl = bundleUrl;
        if (weexPageImpl.weexClient != null) {
            weexPageImpl.weexClient.setAppName(pageConfig.pageName);
        }
        WeexManagerImpl.getInstance().getHandle().post(new PageRenderTask(weexPageImpl, pageConfig));
        return weexPageImpl;
    }

    static String loadBundle(Context context, String bundleFile, PageConfig pageConfig) {
        // Null for a null file name, or when there is no cache hit and no client. Otherwise the
        // client's loadFile is tried first with IoUtils.readTextContent as fallback, and with
        // cacheBundle the result is stored under the page name, so later pages with that name
        // reuse it whatever their file name.
        String bundleText = null;
        if (bundleFile != null) {
            if (pageConfig.cacheBundle && bundleCache.containsKey(pageConfig.pageName)) {
                bundleText = bundleCache.get(pageConfig.pageName);
            } else if (pageConfig.client != null) {
                bundleText = pageConfig.client.loadFile(bundleFile);
                if (bundleText == null) {
                    bundleText = IoUtils.readTextContent(bundleFile, context);
                }
                if (pageConfig.cacheBundle) {
                    bundleCache.put(pageConfig.pageName, bundleText);
                }
            }
        }
        return bundleText;
    }

    @Override
    public final void onHostResume() {
        if (this.wxInstance != null) {
            WXSDKInstance instance = this.wxInstance;
            WXModuleManager.D(instance.pT);
            // When pV is null only a warning is logged; the broadcast below is still sent.
            if (instance.pV != null) {
                instance.pV.eS();
            } else {
                WXLogUtils.w("Warning :Component tree has not build completely, onActivityResume can not be call!");
            }
            // Resume is announced as a wx_global_action broadcast carrying the event name and
            // instance id; onHostPause sends the matching WXApplicationWillResignActiveEvent.
            Intent intent = new Intent("wx_global_action");
            intent.putExtra("eventName", "WXApplicationDidBecomeActiveEvent");
            intent.putExtra("wx_instanceid", instance.pT);
            instance.mContext.sendBroadcast(intent);
            instance.cU();
        }
    }

    @Override
    public final void onHostPause() {
        if (this.wxInstance != null) {
            WXSDKInstance instance = this.wxInstance;
            instance.cT();
            // Performance data is recorded only on the first pause.
            if (!instance.qb) {
                Set<String> componentTypes = WXComponentFactory.aa(instance.pT);
                if (componentTypes != null && componentTypes.contains("scroller")) {
                    instance.qi.tO = 1;
                }
                instance.qi.tN = instance.qm;
                instance.qb = true;
            }
            WXModuleManager.C(instance.pT);
            if (instance.pV != null) {
                instance.pV.eR();
            } else {
                WXLogUtils.w("Warning :Component tree has not build completely,onActivityPause can not be call!");
            }
            Intent intent = new Intent("wx_global_action");
            intent.putExtra("eventName", "WXApplicationWillResignActiveEvent");
            intent.putExtra("wx_instanceid", instance.pT);
            instance.mContext.sendBroadcast(intent);
        }
    }

    /**
     * The destroyed flag makes repeat calls no-ops. While the app is alive and cachePage accepts
     * the page, the instance is kept and only "releasePage" is sent. Otherwise the page is fully
     * torn down. The page leaves the app's list in both cases.
     */
    @Override
    public final void onHostDestroy() {
        if (!this.destroyed) {
            this.destroyed = true;
            // cachePage is consulted only while the app is alive; on success wxInstance stays set,
            // so markAlive can revive the page and emit still reaches it.
            if (!this.app.destroyed && this.app.cachePage(this, this.pageConfig.cacheKey)) {
                emit("releasePage", "{}");
            } else {
                if (com.taobao.weex.f.cI() && this.hotRefreshManager != null) {
                    this.hotRefreshManager.destroy();
                }
                EventEmitter.releaseInstance(this.wxInstance.pT);
                WXSDKInstance instance = this.wxInstance;
                WXModuleManager.E(instance.pT);
                if (instance.pV != null) {
                    instance.pV.onActivityDestroy();
                } else {
                    WXLogUtils.w("Warning :Component tree has not build completely, onActivityDestroy can not be call!");
                }
                instance.destroy();
                // Drops this instance's id from the SVG manager's registeredKeys; the id is read
                // before wxInstance is cleared.
                SvgThreadManager svgManager = SvgManagerHolder.getInstance();
                String instanceId = this.wxInstance.pT;
                if (instanceId != null) {
                    svgManager.registeredKeys.remove(instanceId);
                }
                // From here on emit, onBackPressed, getViewByRef, onHostResume and onHostPause do
                // nothing.
                this.wxInstance = null;
            }
            // Runs on both paths, so a cached page is no longer in the app's page list.
            this.app.getPages().remove(this);
        }
    }

    public final void onBackPressed() {
        // Sends the back key to the page as a hardwareBackPress event with "{}" params; does
        // nothing after a full teardown.
        if (this.wxInstance != null) {
            EventEmitter.fireEvent(this.wxInstance.pT, "hardwareBackPress", "{}");
        }
    }

    @Override
    public final void ae(View view) {
        // Stores the root view, attaches an AttachStateListener so keyboard detection follows
        // window attachment, hands the view to the ready callback and marks the page ready. Each
        // call adds another AttachStateListener, all sharing the page's one LayoutListener.
        this.rootView = view;
        this.rootView.addOnAttachStateChangeListener(new AttachStateListener(this));
        if (this.readyCallback != null) {
            this.readyCallback.onReceiveValue(view);
        }
        this.viewReady = true;
        // With a client, closes the render duration from recordStart, counts a render and measures
        // root-view FPS for 500 ms, ended by FpsEndTask.
        if (this.weexClient != null) {
            this.weexClient.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_APP_RENDER.toString());
            this.weexClient.statCounter(WeexStatistics.Type.STAT_APP_RENDER_COUNTER.toString());
            this.weexClient.statFPSBegin(WeexStatistics.Type.STAT_KEY_FPS_ON_ROOTVIEW_T1.toString());
            WXSDKManager.getInstance().postOnUiThread(new FpsEndTask(this), 500L);
        }
    }

    @Override
    public final void onFirstView() {
    }

    @Override
    public final void onFirstScreen() {
        // Closes the T2 duration begun in recordStart.
        if (this.weexClient != null) {
            this.weexClient.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_APP_T2.toString());
        }
    }

    @Override
    public final void onSDKEngineInitialize() {
    }

    @Override
    public final void onJsFrameworkStart() {
    }

    @Override
    public final void onJsFrameworkReady() {
    }

    @Override
    public final void onHttpStart() {
    }

    @Override
    public final void onHeadersReceived() {
        // Closes the total duration PageLoadTask begins for remote URLs.
        if (this.weexClient != null) {
            this.weexClient.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_APP_TOTAL.toString());
        }
    }

    @Override
    public final void onHttpFinish() {
        // Closes the JS duration PageLoadTask begins for remote URLs.
        if (this.weexClient != null) {
            this.weexClient.statDurationEnd(WeexStatistics.Type.STAT_DURATION_INIT_APP_JS.toString());
        }
    }

    @Override
    public final void onException(String errorCode, String errorMsg, String arg) {
        if (this.weexClient != null) {
            this.weexClient.statException(errorCode, errorMsg, arg);
        }
    }

    @Override
    public final void a(WXSDKInstance instance, String errCode, String msg) {
        // Reports an instance error to the client with bundle metadata looked up by page name;
        // when no config exists the map stays empty but the report still goes out.
        if (this.weexClient != null) {
            Map bundleInfo = new HashMap();
            AppBundleInfo config = BundleConfigManager.getInstance().getConfig(this.pageConfig.pageName);
            if (config != null) {
                bundleInfo.put("appName", this.pageConfig.pageName);
                bundleInfo.put("jsBundleVersion", config.bundleVersion);
                bundleInfo.put("jsBundleCreateTime", config.bundleCreateTime);
                bundleInfo.put("jsBundleDigest", config.digest);
                bundleInfo.put("starkVersion", WeexManagerImpl.getInstance().getVersion());
            }
            this.weexClient.handleException(instance.pT, errCode, msg, bundleInfo);
        }
    }

    @Override
    public final void onScrolled(View view, int dx, int dy) {
        // Scroll events reach the client only after ae has supplied a root view.
        if (this.rootView != null && this.weexClient != null) {
            this.weexClient.onScrolled(view, dx, dy);
        }
    }

    @Override
    public final void onScrollStateChanged(View view, int dx, int dy, int newState) {
        if (this.rootView != null && this.weexClient != null) {
            // State 1 opens a list-scroll FPS measurement and state 0 closes it only if one is
            // open: states 1, 2, 0 give one begin and one end, a lone 0 gives none. Every state is
            // forwarded to the client either way.
            if (newState == 1) {
                this.scrolling = true;
                this.weexClient.statFPSBegin(WeexStatistics.Type.STAT_KEY_FPS_ON_LISTVIEW_SCROLL.toString());
            } else if (this.scrolling && newState == 0) {
                this.scrolling = false;
                this.weexClient.statFPSEnd(WeexStatistics.Type.STAT_KEY_FPS_ON_LISTVIEW_SCROLL.toString());
            }
            this.weexClient.onScrollStateChanged(view, dx, dy, newState);
        }
    }

    public final void onWeexViewDetached() {
        // Counts a blank page when the view detaches before ae has run and more than 1000 ms have
        // passed since startTimeMs: a detach at 1500 ms counts, one at 800 ms does not.
        if (this.weexClient != null && !this.viewReady && SystemClock.uptimeMillis() - this.startTimeMs > 1000L) {
            this.weexClient.statCounter(WeexStatistics.Type.STAT_APP_BLANK_COUNTER.toString());
        }
    }

    @Override
    public final View getRootView() {
        return this.rootView;
    }

    public final int getThemeMode() {
        // Reads int setting 3 from the client; 0 without a client.
        return this.weexClient != null ? this.weexClient.getIntSetting(3) : 0;
    }

    @Override
    public final void onOrientationChange(int orientation, int width, int height) {
        // Ignored until the instance's pV is set; stores the raw size in the page config and emits
        // orientation plus the size converted by WXViewUtils.p, all as strings.
        if (this.wxInstance != null && this.wxInstance.pV != null) {
            if (this.pageConfig != null) {
                this.pageConfig.width = width;
                this.pageConfig.height = height;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("orientation", String.valueOf(orientation));
            params.put("width", String.valueOf(WXViewUtils.p(width)));
            params.put("height", String.valueOf(WXViewUtils.p(height)));
            emit("orientationChange", params);
        }
    }

    @Override
    public final void onFullScreenChange(int width, int height) {
        // Same guard as onOrientationChange, but only updates the stored size and emits nothing.
        if (!(this.wxInstance == null || this.wxInstance.pV == null || this.pageConfig == null)) {
            this.pageConfig.width = width;
            this.pageConfig.height = height;
        }
    }

    @Override
    public final String getBundleUrl() {
        return this.bundleUrl;
    }

    /**
     * Replaces the instance and re-registers listeners as the constructor does. Local or null URLs
     * are loaded and rendered with the configured strategy. http(s) URLs always use APPEND_ASYNC.
     * Exceptions are logged.
     */
    @Override
    public final void refreshIntance() {
        if (this.wxInstance != null) {
            this.wxInstance.destroy();
        }
        this.wxInstance = new WXSDKInstance(this.mContext);
        this.wxInstance.pR = this;
        this.wxInstance.pS = this;
        this.wxInstance.a((OnWXScrollListener) this);
        try {
            String bundleText;
            if (this.bundleUrl == null || !(this.bundleUrl.startsWith("http://") || this.bundleUrl.startsWith("https://"))) {
                // Local bundles go through loadBundle, so a cached page name returns the cached
                // text rather than rereading the file.
                bundleText = WeexPageImpl.loadBundle(this.mContext, this.bundleUrl, this.pageConfig);
                this.wxInstance.b(this.pageConfig.pageName, bundleText, this.pageConfig.options, this.pageConfig.jsonInitData, WeexPageImpl.renderStrategy(this.pageConfig));
                return;
            }
            this.wxInstance.c(this.pageConfig.pageName, this.bundleUrl, this.pageConfig.options, this.pageConfig.jsonInitData, WXRenderStrategy.APPEND_ASYNC);
        } catch (Exception e) {
            WXLogUtils.e("[WeexPageImpl] refreshIntance " + this.bundleUrl + " failed: " + WXLogUtils.getStackTrace(e));
        }
    }

    public final void emit(String eventName, Map<String, Object> paramObject) {
        // Both emit overloads send through EventEmitter under the instance id and do nothing after
        // a full teardown; this one passes a map, the other a string such as "{}".
        if (this.wxInstance != null) {
            EventEmitter.fireEventWithParams(this.wxInstance.pT, eventName, paramObject);
        }
    }

    public final void emit(String eventName, String jsonParam) {
        if (this.wxInstance != null) {
            EventEmitter.fireEvent(this.wxInstance.pT, eventName, jsonParam);
        }
    }

    public final View getViewByRef(String ref) {
        View view = null;
        // Null for a null or empty ref, after teardown, or when the instance has no component with
        // that ref; otherwise the component's ys field.
        if (!(ref == null || ref.isEmpty() || this.wxInstance == null)) {
            WXComponent component = WXSDKManager.getInstance().qG.j(this.wxInstance.pT, ref);
            if (component != null) {
                view = component.ys;
            }
        }
        return view;
    }

    public final boolean isPreCreated() {
        return this.preCreated;
    }

    public final void markAlive() {
        // Revives a page kept by cachePage: clears destroyed so the next onHostDestroy runs again,
        // and resets pP. Needs wxInstance to be set, so it cannot follow a full teardown.
        this.wxInstance.pP = false;
        this.destroyed = false;
    }

    public final InvokeObject.ReturnObject invoke(String method, Object... params) {
        // No method is handled; every call returns a ReturnObject built from false and null.
        return new InvokeObject.ReturnObject(false, null);
    }

    public final View getWindow() {
        return this.windowView;
    }

    public final void setWindow(View windowView) {
        this.windowView = windowView;
    }

    @Override
    public final void onSettingChanged(String key) {
        // Only the Theme key, in any letter case, is handled: listeners first get the int mode
        // from getThemeMode, then string setting 3 goes out as themeChange through
        // EventEmitter.emit with no instance id.
        if ("Theme".equalsIgnoreCase(key)) {
            String themeSetting = "";
            if (this.weexClient != null) {
                themeSetting = this.weexClient.getStringSetting(3);
            }
            int themeMode = getThemeMode();
            for (ThemeListener themeListener : this.themeListeners) {
                themeListener.onThemeChanged(themeMode);
            }
            EventEmitter.emit("themeChange", themeSetting);
        }
    }

    static void setBundleDigest(Map options, String digest) {
        // Only overwrites a bundleDigest already present with a non-null value and never adds the
        // key: options holding bundleDigest "old" get the new digest, options without the key stay
        // as they are.
        if (options != null && digest != null) {
            if (options.containsKey("bundleDigest") && options.get("bundleDigest") != null) {
                options.put("bundleDigest", digest);
            }
        }
    }

    static LayoutListener getLayoutListener(WeexPageImpl weexPageImpl) {
        // Lazy creation keeps one listener per page, so the detach callback removes exactly the
        // object the attach callback added.
        if (weexPageImpl.layoutListener == null) {
            weexPageImpl.layoutListener = new LayoutListener(weexPageImpl);
        }
        return weexPageImpl.layoutListener;
    }
}
