/*
 * Shared Robolectric base for the manager and event tests. It inits the manager before each test,
 * destroys every app after it, and records the calls made on the host's statistics and page client
 * into calls. Events that reach page JS are read back from ShadowLog by tag. Waiting works by
 * polling: await and awaitLog alternate short real sleeps, which let background threads run, with
 * moving the main looper's clock forward by the same time, for about five seconds. drain waits for
 * a handler's queued work by posting a latch behind it.
 */
package com.uc.weex.internal.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.uc.weex.InitConfig;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexPage;
import com.uc.weex.WeexPageClient;
import com.uc.weex.WeexStatistics;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host: inits the manager before each test and records what reaches the host's
 * clients. Events reaching the page's JS are read where the SDK stand-in logs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected Application context;
    /**
     * destroyApps destroys every app this manager lists after each test, so pages do not outlive
     * their test.
     */
    protected final WeexManagerImpl manager = WeexManagerImpl.getInstance();
    /** What reached the host's page client and statistics, one "method argument" per call. */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * What the page client's loadFile returns; it is null until a test assigns it.
     */
    protected String fileText;

    @Before
    public void initHost() throws Exception {
        // Without clearing, log lines from an earlier test could satisfy awaitLog and logs.
        ShadowLog.clear();
        context = RuntimeEnvironment.getApplication();
        // Every test starts after a successful init with an inline framework text.
        assertTrue(init(config("/* framework */")));
    }

    @After
    public void destroyApps() {
        for (WeexAppImpl app : manager.getApps()) {
            app.onHostDestroy();
        }
    }

    protected InitConfig config(String jsFramework) {
        InitConfig config = new InitConfig();
        config.jsFramework = jsFramework;
        // Init statistics are recorded as initBegin, initEnd, and statException with the fatal
        // flag; WeexManagerTest matches these lines.
        config.weexStatistics = new WeexStatistics() {
            public void statDurationBegin(String key) {
                calls.add("initBegin " + key);
            }

            public void statDurationEnd(String key) {
                calls.add("initEnd " + key);
            }

            public void statException(String errCode, String errMsg, String fatal) {
                calls.add("statException " + errCode + " " + fatal);
            }
        };
        return config;
    }

    /** Inits and waits for the callback and for the init task to finish. */
    protected boolean init(InitConfig config) throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        // done::complete receives the init result and completes the future with it.
        manager.init(context, config, done::complete);
        // Waits at most five seconds for the callback; a timeout throws and fails the test.
        boolean result = done.get(5, TimeUnit.SECONDS);
        // drain returns only after work already queued on the manager's handler has run, so init
        // work still pending there is finished as well.
        drain(manager.getHandle());
        return result;
    }

    protected static void drain(Handler handler) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // A handler runs queued messages in order, so the countdown runs after work already queued
        // ahead of it. The wait fails the test after five seconds.
        handler.post(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    protected PageConfig pageConfig(String pageName) {
        PageConfig config = new PageConfig();
        config.pageName = pageName;
        // Each callback appends a short line to calls. The settings answer the fixed values 1 and
        // night, which EventTest checks in theme events.
        config.client = new WeexPageClient() {
            public String loadFile(String bundleUrl) {
                calls.add("loadFile " + bundleUrl);
                return fileText;
            }

            public void setAppName(String appName) {
            }

            public void statDurationBegin(String key) {
                calls.add("begin " + key);
            }

            public void statDurationEnd(String key) {
                calls.add("end " + key);
            }

            public void statCounter(String key) {
                calls.add("counter " + key);
            }

            public void statFPSBegin(String key) {
                calls.add("fpsBegin " + key);
            }

            public void statFPSEnd(String key) {
                calls.add("fpsEnd " + key);
            }

            public void statException(String errCode, String errMsg, String arg) {
                calls.add("exception " + errCode);
            }

            public void handleException(String instanceId, String errCode, String msg, Map<String, Object> info) {
                // TreeMap orders info by key, so the recorded line does not depend on map order.
                calls.add("handleException " + errCode + " " + new TreeMap<>(info));
            }

            public void onScrolled(View view, int dx, int dy) {
                calls.add("scrolled " + dy);
            }

            public void onScrollStateChanged(View view, int dx, int dy, int newState) {
                calls.add("scrollState " + newState);
            }

            public int getIntSetting(int key) {
                return 1;
            }

            public String getStringSetting(int key) {
                return "night";
            }
        };
        return config;
    }

    /** Creates a page from url and waits for its root view. */
    protected WeexPage open(WeexApp app, String url, PageConfig config) throws Exception {
        CompletableFuture<View> root = new CompletableFuture<>();
        // The third argument receives the root view once it is rendered.
        WeexPage page = app.createPageByUrl(context, url, root::complete, config);
        // Fails if no root view arrives within about five seconds.
        assertNotNull(await(root));
        return page;
    }

    protected static <T> T await(CompletableFuture<T> future) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds.
        for (int i = 0; i < 250 && !future.isDone(); i++) {
            idle(20);
        }
        // A zero timeout returns the value if the future is done and otherwise throws
        // TimeoutException, failing the test.
        return future.get(0, TimeUnit.SECONDS);
    }

    /** Lets background threads run for a moment, then runs the main looper's due work. */
    protected static void idle(long millis) throws InterruptedException {
        // The real sleep lets other threads progress; idleFor then moves the main looper's clock
        // forward by the same time and runs what became due.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Message texts for the tag in logged order, so tests can index or count them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits until the SDK stand-in logged message under tag. */
    protected static void awaitLog(String tag, String message) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (logs(tag).contains(message)) {
                return;
            }
            idle(20);
        }
        // On timeout, the failure message shows the lines that were logged.
        fail(message + " not in " + logs(tag));
    }

    protected static String id(WeexPage page) {
        return ((WeexPageImpl) page).wxInstance.pT;
    }
}
