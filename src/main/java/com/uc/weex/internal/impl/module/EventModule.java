package com.uc.weex.internal.impl.module;

import com.uc.weex.internal.impl.event.GlobalEventEmitter;

/**
 * The module registered as "event". Native code broadcasts through it to the JS of every live
 * page.
 */
public class EventModule {
    public static void emit(String event, String data) {
        GlobalEventEmitter.emit(event, data);
    }
}
