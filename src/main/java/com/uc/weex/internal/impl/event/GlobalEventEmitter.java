/*
 * Both emit overloads gather instance ids from every app's pages and cached pages, then forward
 * the event one id at a time to EventEmitter, which drops any id already released.
 */
package com.uc.weex.internal.impl.event;

import com.taobao.weex.WXSDKInstance;
import com.uc.weex.WeexPage;
import com.uc.weex.internal.impl.WeexAppImpl;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.WeexPageImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Broadcasts an event to the JS of every live page of every app, cached pages included.
 */
public final class GlobalEventEmitter {
    public static void emit(String event, HashMap<String, Object> params) {
        for (String instanceId : liveInstanceIds()) {
            EventEmitter.fireEventWithParams(instanceId, event, params);
        }
    }

    public static void emit(String event, String data) {
        for (String instanceId : liveInstanceIds()) {
            EventEmitter.fireEvent(instanceId, event, data);
        }
    }

    /**
     * Pages come from getPages plus every list in pageCache. The ids are not deduplicated, so a
     * page that appears in both is sent the event once per appearance. Each page must be a
     * WeexPageImpl for the cast below to succeed.
     */
    private static List<String> liveInstanceIds() {
        List<WeexPage> pages = new ArrayList<>();
        for (WeexAppImpl app : WeexManagerImpl.getInstance().getApps()) {
            pages.addAll(app.getPages());
            if (app.pageCache != null) {
                for (List<WeexPage> cached : app.pageCache.values()) {
                    pages.addAll(cached);
                }
            }
        }
        List<String> ids = new ArrayList<>();
        for (WeexPage page : pages) {
            // A torn-down page has no instance left.
            WXSDKInstance instance = ((WeexPageImpl) page).wxInstance;
            if (instance != null) {
                // pT is the value passed on as the instance id.
                ids.add(instance.pT);
            }
        }
        return ids;
    }
}
