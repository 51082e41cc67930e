/*
 * Tests the manager's init paths, debug-model switching, heap snapshots, idle operations and URI
 * rewriting through the host's WeexClient. Each test starts from the init done in HostTestBase. It
 * then checks calls, the WXBridge and WXSDKInstance log lines, or state read directly from the
 * manager, its apps and SDK objects.
 */
package com.uc.weex.internal.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.uc.weex.InitConfig;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexClient;
import com.uc.weex.WeexIdleOperation;
import com.uc.weex.WeexPage;
import com.uc.weex.internal.impl.component.div.DivComponent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class WeexManagerTest extends HostTestBase {

    @Test
    public void initReportsTheFrameworkAndWiresTheSdk() throws Exception {
        // The init that HostTestBase ran before this test reported begin and end for the native,
        // JS and total framework durations.
        assertTrue(calls.containsAll(Arrays.asList(
                "initBegin STAT_DURATION_INIT_FRAMEWORK_NATIVE", "initEnd STAT_DURATION_INIT_FRAMEWORK_NATIVE",
                "initBegin STAT_DURATION_INIT_FRAMEWORK_JS", "initEnd STAT_DURATION_INIT_FRAMEWORK_JS",
                "initBegin STAT_DURATION_INIT_FRAMEWORK_TOTAL", "initEnd STAT_DURATION_INIT_FRAMEWORK_TOTAL")));
        File framework = new File(context.getFilesDir(), "framework.js");
        Files.write(framework.toPath(), "/* framework */".getBytes());
        // With no inline text, the framework is read from the file at jsFrameworkPath.
        InitConfig fromPath = config(null);
        fromPath.jsFrameworkPath = framework.getPath();
        assertTrue(init(fromPath));
        // With neither text nor path, init fails and reports a framework init exception flagged
        // fatal.
        assertFalse(init(config(null)));
        assertTrue(calls.contains("statException wx_framework_init_failed true"));

        // Init registered the manager's network change receiver on the application context.
        assertTrue(shadowOf(context).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == manager.getNetworkChangeReceiver()));
        // The demo app name resolves to its bundle path followed by its digest string.
        assertArrayEquals(new String[]{"assets://WeexApps/demo.bundle", "b0f6777995269ee3f4b6dfe9e71855da"},
                manager.getAppJsPathDigest("demo", false));
        // a registered type is built as the project's component
        WeexPage page = manager.createApp().createPage(context, "{\"type\":\"uc-div\",\"ref\":\"d\"}", null, pageConfig("p"));
        // Awaiting the render line first ensures the component lookup below finds the tree; ref d
        // names the div in the JSON.
        awaitLog("WXSDKInstance", "render " + id(page) + " p");
        assertTrue(WXSDKManager.getInstance().qG.j(id(page), "d") instanceof DivComponent);
    }

    @Test
    public void debugModelNeedsDevtoolUrlAndDebuggableApp() throws Exception {
        WeexApp app = manager.createApp();
        // A cache of one page is enough to keep the page destroyed under key k.
        app.setCacheSize(1);
        WeexPage page = open(app, "assets://WeexApps/demo.bundle", pageConfig("demo"));
        PageConfig cached = pageConfig("demo");
        cached.cacheKey = "k";
        // This page is opened with cacheKey k and destroyed at once, which leaves it in the app's
        // page cache, as the check further down shows.
        open(app, "assets://WeexApps/demo.bundle", cached).onHostDestroy();
        String before = id(page);
        String url = "http://host/page?_wx_devtool=ws%3A%2F%2Fdevtools";

        // Refused while the app is not debuggable, even with a devtool parameter.
        assertFalse(manager.switchDebugModel(url));
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Debuggable, but the URL has no _wx_devtool parameter: refused, and neither the open page
        // nor the cache changes.
        assertFalse(manager.switchDebugModel("http://host/page"));
        assertEquals(before, id(page));
        assertFalse(((WeexAppImpl) app).pageCache.get("k").isEmpty());

        // Both conditions hold now. The percent-encoded parameter is decoded before it is stored,
        // the open page gets a new id and renders again, and the page cache is emptied.
        assertTrue(manager.switchDebugModel(url));
        assertEquals("ws://devtools", com.taobao.weex.f.px);
        assertNotEquals(before, id(page));
        awaitLog("WXSDKInstance", "render " + id(page) + " demo");
        assertTrue(((WeexAppImpl) app).pageCache.isEmpty());
    }

    @Test
    public void heapSnapshotAndIdleTasks() throws Exception {
        File dir = new File(context.getCacheDir(), "snapshots");
        manager.takeJSHeapSnapshot(dir.getPath());
        File snapshot = new File(dir, com.taobao.weex.w.qD.get() + ".heapsnapshot");
        // Polls up to 100 times at 20 ms, because the file may appear only after the call returns.
        for (int i = 0; i < 100 && !snapshot.exists(); i++) {
            idle(20);
        }
        assertTrue(snapshot.exists());

        WeexApp app = manager.createApp();
        app.createPage(context, "{}", null, pageConfig("p"));
        manager.notifyIdle(WeexIdleOperation.SERIALIZE_CODE_CACHE);
        // Sent twice with no page created in between; only one serializeCodeCache line is
        // expected.
        manager.notifyIdle(WeexIdleOperation.SERIALIZE_CODE_CACHE);
        app.createPage(context, "{}", null, pageConfig("p"));
        manager.notifyIdle(WeexIdleOperation.NOTIFY_CONTEXT_DISPOSE);
        // The dispose line is awaited before counting, so the count is taken after that later idle
        // operation was logged.
        awaitLog("WXBridge", "notifyContextDispose");
        assertEquals(1, Collections.frequency(logs("WXBridge"), "serializeCodeCache"));
    }

    @Test
    public void requestUrisGoThroughTheHostRewrite() throws Exception {
        InitConfig config = config("/* framework */");
        config.weexClient = new WeexClient() {
            public void initUsManifest() {
            }

            public BundleDownloadListener getBundleDownloadListener() {
                return null;
            }

            public Uri rewrite(Uri uri, Uri rewritten) {
                // Returns null when the last segment is keep, which leaves the URI unchanged;
                // otherwise it returns a fixed host with the same last segment.
                return "keep".equals(uri.getLastPathSegment()) ? null : Uri.parse("https://cdn.test/" + uri.getLastPathSegment());
            }
        };
        assertTrue(init(config));
        UriRewriter rewriter = new UriRewriter();
        WXSDKInstance instance = new WXSDKInstance(context);
        // Request URIs go through the host rewrite, while the image URI in the last check passes
        // through untouched.
        assertEquals(Uri.parse("https://cdn.test/a"), rewriter.rewrite(instance, "request", Uri.parse("http://x.test/a")));
        assertEquals(Uri.parse("http://x.test/keep"), rewriter.rewrite(instance, "request", Uri.parse("http://x.test/keep")));
        assertEquals(Uri.parse("http://x.test/a"), rewriter.rewrite(instance, "image", Uri.parse("http://x.test/a")));
    }
}
