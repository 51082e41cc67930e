/*
 * Checks how page and app events reach a page's JS, read back as fireEvent lines logged under the
 * WXBridge tag. The first test drives one page's own events and a simulated keyboard, and checks
 * that a second page gets none of them. The second sends manager, setting and connectivity
 * broadcasts to two pages and destroys one before the last broadcast. The third invokes a JS
 * callback directly. Pages are opened on the demo bundle, and each line is matched by the page id.
 */
package com.uc.weex.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.taobao.weex.utils.WXViewUtils;
import com.uc.weex.internal.impl.component.PageFixture;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EventTest extends HostTestBase {
    private static final String DEMO = "assets://WeexApps/demo.bundle";

    @Test
    public void pageEventsReachOnlyThatPage() throws Exception {
        WeexApp app = manager.createApp();
        WeexPage page = open(app, DEMO, pageConfig("demo"));
        String other = id(open(app, DEMO, pageConfig("demo")));
        String id = id(page);
        HashMap<String, Object> params = new HashMap<>();
        params.put("k", 1);
        page.emit("custom", params);
        page.onBackPressed();
        page.onOrientationChange(2, 1500, 750);
        // The orientation line is not matched whole, so the test waits until there are three
        // bridge lines and then checks parts of the third.
        awaitLog("WXBridge", "fireEvent " + id + " custom {\"k\":1}");
        awaitLog("WXBridge", "fireEvent " + id + " hardwareBackPress {}");
        PageFixture.await(() -> logs("WXBridge").size() == 3);
        String orientation = logs("WXBridge").get(2);
        assertTrue(orientation.startsWith("fireEvent " + id + " orientationChange "));
        // The width is the 1500 passed in, converted by WXViewUtils.p and sent as a quoted string;
        // orientation 2 is quoted too.
        assertTrue(orientation.contains("\"width\":\"" + WXViewUtils.p(1500) + "\""));
        assertTrue(orientation.contains("\"orientation\":\"2\""));

        // the keyboard: the window's visible frame shrinks past the threshold, then grows back
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The root view is placed in a real activity's content so its view tree observer can
        // deliver global layout passes.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(page.getRootView());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        // Raising the display height by 600 pixels while the visible frame stays put reads as a
        // 600-pixel keyboard on the next layout pass.
        metrics.heightPixels = height + 600;
        page.getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
        // With the height restored, the next pass reports the keyboard hidden. The extra pass
        // after it must add no event, since the total stays five.
        metrics.heightPixels = height;
        page.getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
        page.getRootView().getViewTreeObserver().dispatchOnGlobalLayout();
        awaitLog("WXBridge", "fireEvent " + id + " keyboardDidHide {}");
        List<String> events = logs("WXBridge");
        assertTrue(events.get(3).startsWith("fireEvent " + id + " keyboardDidShow "));
        // The height is the 600-pixel gap converted by WXViewUtils.p, unquoted.
        assertTrue(events.get(3).contains("\"height\":" + WXViewUtils.p(600)));
        assertEquals(5, events.size());
        // None of the five lines may address the second page opened on the same bundle.
        for (String event : events) {
            assertFalse(event.startsWith("fireEvent " + other + " "));
        }
    }

    @Test
    public void broadcastsReachEveryLivePageUntilItIsDestroyed() throws Exception {
        WeexApp app = manager.createApp();
        WeexPage first = open(app, DEMO, pageConfig("demo"));
        WeexPage second = open(app, DEMO, pageConfig("demo"));
        List<Integer> themes = new ArrayList<>();
        ((WeexPageImpl) first).themeListeners.add(themes::add);
        manager.emit("protocol", "2");
        app.onSettingChanged("Theme");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network. Its type name is set to "wifi" by reflection, while the event
        // the pages get says WIFI.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "wifi");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        // The same connected state is broadcast a second time, yet the assertions expect one
        // networkChange per page, so a repeated state is not re-sent.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        String secondId = id(second);
        // The second page is destroyed before the last emit: it got the earlier broadcasts but
        // must not get this one.
        second.onHostDestroy();
        HashMap<String, Object> params = new HashMap<>();
        params.put("on", true);
        manager.emit("last", params);
        awaitLog("WXBridge", "fireEvent " + id(first) + " last {\"on\":true}");

        assertEquals(Collections.singletonList(1), themes);
        for (String id : new String[]{id(first), secondId}) {
            List<String> events = logs("WXBridge");
            assertTrue(events.contains("fireEvent " + id + " protocol 2"));
            // night is the value the client's getStringSetting returns.
            assertTrue(events.contains("fireEvent " + id + " themeChange night"));
            assertEquals(1, Collections.frequency(events, "fireEvent " + id + " networkChange WIFI"));
        }
        assertFalse(logs("WXBridge").contains("fireEvent " + secondId + " last {\"on\":true}"));
    }

    @Test
    public void jsCallbackDeliversItsResult() throws Exception {
        // The log line carries instance id 7 and callback id cb1, with the result wrapped as
        // success true and data done.
        new JsInvokeCallback("7", "cb1", true).invoke("done");
        awaitLog("WXBridge", "callback 7 cb1 {\"success\":true,\"data\":\"done\"}");
    }
}
