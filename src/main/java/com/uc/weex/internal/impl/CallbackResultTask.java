/*
 * Sends one JS callback reply: when run, it puts the callback's success flag under "success" and
 * the result under "data", turns that object into a string, and sends it with the callback's
 * instance and callback ids.
 */
package com.uc.weex.internal.impl;

import com.taobao.weex.utils.z;

final class CallbackResultTask implements Runnable {
    final JsInvokeCallback callback;
    final Object result;

    CallbackResultTask(JsInvokeCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        // Any exception while building or sending the reply is dropped, so the task ends without a
        // reply and without reporting.
        try {
            com.alibaba.fastjson.e object = new com.alibaba.fastjson.e();
            object.a("success", Boolean.valueOf(this.callback.success));
            object.a("data", this.result);
            String jsonStr = z.b(object, false);
            com.taobao.weex.bridge.i.dt().b(callback.instanceId, callback.callbackId, jsonStr);

        } catch (Exception ignored) {
        }
    }
}
