/*
 * Implements the Callback given for a JS call; invoking it, or firing an event through the static
 * helpers, never does the work inline. Each wraps its arguments in a Runnable task and passes it,
 * with zero delay, to the a method of the object w.db() returns.
 */
package com.uc.weex.internal.impl;

import com.uc.weex.Callback;

import java.util.Map;

public final class JsInvokeCallback implements Callback {
    String instanceId;
    String callbackId;
    /**
     * Fixed when the callback is built and copied into every reply; the result passed to invoke
     * does not change it.
     */
    boolean success;

    public JsInvokeCallback(String instanceId, String callbackId, boolean success) {
        this.instanceId = instanceId;
        this.callbackId = callbackId;
        this.success = success;
    }

    public void invoke(Object result) {
        com.taobao.weex.w.db().a(new CallbackResultTask(this, result), 0L);
    }

    public static void fireEvent(String instanceId, String event, String jsonString, boolean domChanges) {
        com.taobao.weex.w.db().a(new FireEventTask(instanceId, event, jsonString, domChanges), 0L);
    }

    public static void fireEventWithMap(String instanceId, String event, Map<String, Object> mapParams, boolean domChanges) {
        com.taobao.weex.w.db().a(new FireEventWithMapTask(instanceId, event, mapParams, domChanges), 0L);
    }
}
