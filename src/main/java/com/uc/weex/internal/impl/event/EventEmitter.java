package com.uc.weex.internal.impl.event;

import com.uc.weex.internal.impl.JsInvokeCallback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends events to the JS of one page instance. Once an instance is released, nothing more is sent
 * to it.
 */
public final class EventEmitter {
    private static final Set<String> releasedInstances = ConcurrentHashMap.newKeySet();

    public static void fireEvent(String instanceId, String event, String json) {
        if (instanceId != null && !releasedInstances.contains(instanceId)) {
            JsInvokeCallback.fireEvent(instanceId, event, json, false);
        }
    }

    public static void fireEventWithParams(String instanceId, String event, Map<String, Object> params) {
        if (instanceId != null && !releasedInstances.contains(instanceId)) {
            JsInvokeCallback.fireEventWithMap(instanceId, event, params, false);
        }
    }

    /**
     * Sends the event to every live page.
     */
    public static void emit(String event, String data) {
        GlobalEventEmitter.emit(event, data);
    }

    public static void releaseInstance(String instanceId) {
        if (instanceId != null) {
            releasedInstances.add(instanceId);
        }
    }
}
