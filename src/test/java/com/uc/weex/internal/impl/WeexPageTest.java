/*
 * Drives pages through the host-facing WeexApp and WeexPage API and checks what reaches the host:
 * entries in the shared calls list, log lines under the WXSDKInstance, WXBridge and
 * WXModuleManager tags, and the views produced. Each test takes an app from the manager inherited
 * from HostTestBase. It opens pages from an asset, a file, HTTP or inline JSON. It then waits with
 * idle, awaitLog or ShadowSystemClock so that asynchronous work has run before the assertions.
 * pageCalls strips the init entries, so comparisons see only page-level calls.
 */
package com.uc.weex.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.uc.weex.HttpAdapter;
import com.uc.weex.InitConfig;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class WeexPageTest extends HostTestBase {
    /**
     * The packaged demo bundle. The first test expects its digest to replace any bundleDigest
     * passed in the page options.
     */
    private static final String DEMO = "assets://WeexApps/demo.bundle";
    /**
     * Minimal render tree, a single div with ref t, so a non-null getViewByRef("t") proves the
     * text was rendered.
     */
    private static final String TREE = "{\"type\":\"div\",\"ref\":\"t\"}";

    @Test
    public void localBundleRendersWithHeaderDigestAndStatistics() throws Exception {
        PageConfig config = pageConfig("demo");
        config.options = new HashMap<>();
        // A stale value, so the assertion below shows that open overwrote the caller's entry
        // rather than keeping it.
        config.options.put("bundleDigest", "old");
        open(manager.createApp(), DEMO, config);
        assertEquals("522c418e3f23fab80bfa4df109b67dde", config.options.get("bundleDigest"));
        // Lets delayed work run, so the fps begin and end entries are in calls before the list is
        // compared.
        idle(500);
        // Order matters: the spans open as RENDER, T2, JS, TOTAL. TOTAL closes before loadFile,
        // and JS, T2 and RENDER close after it in reverse order. The render counter precedes the
        // root view fps sample.
        assertEquals(Arrays.asList("begin STAT_DURATION_INIT_APP_RENDER", "begin STAT_DURATION_INIT_APP_T2",
                "begin STAT_DURATION_INIT_APP_JS", "begin STAT_DURATION_INIT_APP_TOTAL", "end STAT_DURATION_INIT_APP_TOTAL",
                "loadFile " + DEMO, "end STAT_DURATION_INIT_APP_JS", "end STAT_DURATION_INIT_APP_T2", "end STAT_DURATION_INIT_APP_RENDER",
                "counter STAT_APP_RENDER_COUNTER", "fpsBegin STAT_KEY_FPS_ON_ROOTVIEW_T1", "fpsEnd STAT_KEY_FPS_ON_ROOTVIEW_T1"),
                pageCalls());
    }

    @Test
    public void bundleTextComesFromClientThenFileThenCache() throws Exception {
        WeexApp app = manager.createApp();
        // With fileText set, /nowhere.js need not exist, because the text comes from the page
        // client rather than from the file system.
        fileText = TREE;
        assertNotNull(open(app, "/nowhere.js", pageConfig("a")).getViewByRef("t"));

        // With fileText cleared, the client supplies nothing, so the page falls back to reading
        // the real file written below.
        fileText = null;
        File file = new File(context.getFilesDir(), "page.js");
        Files.write(file.toPath(), "{\"type\":\"div\",\"ref\":\"f\"}".getBytes());
        PageConfig cached = pageConfig("cached");
        // With cacheBundle on, the second open of the same path reuses the text, and the frequency
        // check below proves the file was loaded once.
        cached.cacheBundle = true;
        assertNotNull(open(app, file.getPath(), cached).getViewByRef("f"));
        assertNotNull(open(app, file.getPath(), cached).getViewByRef("f"));
        assertEquals(1, Collections.frequency(calls, "loadFile " + file.getPath()));

        PageConfig noClient = pageConfig("none");
        // Without a client the page never renders: the root callback stays incomplete and no
        // render log appears for its id.
        noClient.client = null;
        CompletableFuture<View> root = new CompletableFuture<>();
        WeexPage page = app.createPageByUrl(context, file.getPath(), root::complete, noClient);
        idle(200);
        assertFalse(root.isDone());
        assertFalse(logs("WXSDKInstance").contains("render " + id(page) + " none"));

        // createPage takes the template text itself, so no url and no loading step are involved.
        WeexPage prepared = app.createPage(context, TREE, null, pageConfig("text"));
        awaitLog("WXSDKInstance", "render " + id(prepared) + " text");
        assertNotNull(prepared.getViewByRef("t"));
    }

    @Test
    public void remoteBundleComesThroughTheHostHttpAdapter() throws Exception {
        List<String> urls = new ArrayList<>();
        InitConfig config = config("/* framework */");
        // Records each url, then answers any url ending in missing.js with status 404 and every
        // other url with 200 and the TREE bytes.
        config.httpAdapter = (request, listener) -> {
            urls.add(request.url);
            listener.onHttpStart();
            listener.onHeadersReceived(200, new HashMap<>());
            HttpAdapter.Response response = new HttpAdapter.Response();
            response.statusCode = request.url.endsWith("missing.js") ? "404" : "200";
            response.originalData = TREE.getBytes();
            listener.onHttpFinish(response);
        };
        // Re-inits with this adapter before the app exists, so remote bundles are fetched through
        // it.
        assertTrue(init(config));
        WeexApp app = manager.createApp();
        assertNotNull(open(app, "http://bundle.test/page.js", pageConfig("remote")).getViewByRef("t"));
        // A single recorded url shows the bundle was fetched once, through the adapter.
        assertEquals(Collections.singletonList("http://bundle.test/page.js"), urls);
        assertTrue(calls.containsAll(Arrays.asList("begin STAT_DURATION_INIT_APP_TOTAL", "end STAT_DURATION_INIT_APP_TOTAL",
                "begin STAT_DURATION_INIT_APP_JS", "end STAT_DURATION_INIT_APP_JS")));

        // Clearing calls leaves only the entries from the failing load below.
        calls.clear();
        app.createPageByUrl(context, "http://bundle.test/missing.js", null, pageConfig("demo"));
        // Polls at most 100 times 20 ms, because the network failure is handled asynchronously.
        for (int i = 0; i < 100 && pageCalls().stream().noneMatch(call -> call.startsWith("handleException")); i++) {
            idle(20);
        }
        assertTrue(pageCalls().contains("exception wx_network_error"));
        // The exception carries the page's appName demo together with the bundle metadata stored
        // for that app.
        assertTrue(pageCalls().contains("handleException wx_network_error {appName=demo, jsBundleCreateTime=2026-12-16 10:00:00, "
                + "jsBundleDigest=b0f6777995269ee3f4b6dfe9e71855da, jsBundleVersion=1.0.0, starkVersion=0.10.0.0}"));
    }

    @Test
    public void blankPageIsCountedWhenItsViewLeavesBeforeRendering() throws Exception {
        // A missing file gives the page nothing to render.
        WeexPage page = manager.createApp().createPageByUrl(context, "/missing.js", null, pageConfig("blank"));
        idle(100);
        // After only 100 ms, a detach is not counted as blank. Once the clock moves on by 1001 ms,
        // the second detach counts the page.
        page.onWeexViewDetached();
        assertFalse(calls.contains("counter STAT_APP_BLANK_COUNTER"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        page.onWeexViewDetached();
        assertTrue(calls.contains("counter STAT_APP_BLANK_COUNTER"));
    }

    @Test
    public void listScrollingReachesTheHostWithItsFpsSample() throws Exception {
        CompletableFuture<View> root = new CompletableFuture<>();
        // A 100 px high list holding a 300 px child, so the list has room to scroll.
        WeexPage page = manager.createApp().createPage(context, "{\"type\":\"uc-list\",\"ref\":\"L\",\"style\":{\"height\":100},"
                + "\"children\":[{\"type\":\"div\",\"style\":{\"height\":300}}]}", root::complete, pageConfig("list"));
        // Exact 320x470 measure and layout give the list real bounds, so it can receive touches.
        await(root).measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.get().layout(0, 0, 320, 470);
        // Clears calls, so the expected list holds only the scroll entries.
        calls.clear();
        View list = ((BounceRecyclerView) page.getViewByRef("L")).EF;
        // A down at y 50, then a move and an up at y 20, drag the content 30 px, which matches the
        // expected scrolled 30.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
        }
        // fpsBegin comes with drag state 1, and fpsEnd comes just before idle state 0.
        assertEquals(Arrays.asList("fpsBegin STAT_KEY_FPS_ON_LISTVIEW_SCROLL", "scrollState 1", "scrolled 30",
                "fpsEnd STAT_KEY_FPS_ON_LISTVIEW_SCROLL", "scrollState 0"), calls);
    }

    @Test
    public void pageCacheHandsOutPrecreatedAndReleasedPages() throws Exception {
        WeexApp app = manager.createApp();
        app.setCacheSize(1);
        PageConfig config = pageConfig("demo");
        config.cacheKey = "list";
        CompletableFuture<WeexPage> precreated = new CompletableFuture<>();
        // Pre-creation is deferred: after 100 ms the callback has not fired, and it fires only
        // after another second of main looper time.
        app.preCreatePageByUrl(context, DEMO, config, precreated::complete);
        idle(100);
        assertFalse(precreated.isDone());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WeexPage cachedPage = await(precreated);
        assertTrue(cachedPage.isPreCreated());
        // Waits until the pre-created page has a root view, so the next request can hand that view
        // over.
        for (int i = 0; i < 100 && cachedPage.getRootView() == null; i++) {
            idle(20);
        }

        CompletableFuture<View> root = new CompletableFuture<>();
        // A request with the same cacheKey returns the pre-created page and passes its existing
        // root view to the callback before returning.
        assertSame(cachedPage, app.createPageByUrl(context, DEMO, root::complete, config));
        assertSame(cachedPage.getRootView(), root.getNow(null));
        // The reused page is told through a refreshPage event flagged __PRE_CREATED__.
        awaitLog("WXBridge", "fireEvent " + id(cachedPage) + " refreshPage {\"uc\":{\"__PRE_CREATED__\":true}}");

        // Destroying a cached page releases it back into the cache under its key instead of
        // destroying it.
        cachedPage.onHostDestroy();
        awaitLog("WXBridge", "fireEvent " + id(cachedPage) + " releasePage {}");
        assertEquals(Collections.singletonList(cachedPage), ((WeexAppImpl) app).pageCache.get("list"));
        // With the cached root view attached to a parent, the next open with the same key creates
        // a fresh page.
        new FrameLayout(context).addView(cachedPage.getRootView());
        WeexPage second = open(app, DEMO, config);
        assertNotSame(cachedPage, second);
        String secondId = id(second);
        // A page the cache does not take back is destroyed and leaves the app's page list.
        second.onHostDestroy();
        awaitLog("WXSDKInstance", "destroy " + secondId);
        assertTrue(app.getPages().isEmpty());

        // the cached page is torn down with its app, once
        String cachedId = id(cachedPage);
        app.onHostDestroy();
        awaitLog("WXSDKInstance", "destroy " + cachedId);
        // Repeating the destroy on both app and page must not tear anything down again, which the
        // two frequency checks confirm.
        app.onHostDestroy();
        cachedPage.onHostDestroy();
        idle(100);
        assertEquals(1, Collections.frequency(logs("WXSDKInstance"), "destroy " + cachedId));
        assertEquals(1, Collections.frequency(logs("WXModuleManager"), "destroy " + cachedId));
    }

    @Test
    public void hostLifecycleReachesEveryPage() throws Exception {
        WeexApp app = manager.createApp();
        String first = id(open(app, DEMO, pageConfig("demo")));
        String second = id(open(app, DEMO, pageConfig("demo")));
        // Pausing leaves no registered receiver, and resuming registers exactly one, even with two
        // pages open.
        app.onHostPause();
        assertTrue(shadowOf(context).getRegisteredReceivers().isEmpty());
        app.onHostResume();
        assertEquals(1, shadowOf(context).getRegisteredReceivers().size());
        app.onHostDestroy();
        for (String id : Arrays.asList(first, second)) {
            assertTrue(logs("WXSDKInstance").containsAll(Arrays.asList("pause " + id, "resume " + id, "destroy " + id)));
            assertTrue(logs("WXModuleManager").containsAll(Arrays.asList("pause " + id, "resume " + id, "destroy " + id)));
        }
        assertEquals(4, shadowOf(context).getBroadcastIntents().stream()
                .filter(intent -> "wx_global_action".equals(intent.getAction())).count());
        // Destroying the app also removes it from the manager's app list.
        assertFalse(manager.getApps().contains(app));
    }

    /**
     * Works on a copy, so dropping init entries leaves the shared calls list intact.
     */
    private List<String> pageCalls() {
        List<String> pageCalls = new ArrayList<>(calls);
        pageCalls.removeIf(call -> call.startsWith("init"));
        return pageCalls;
    }
}
