/*
 * Does the same as the string-payload event task, but carries the event data as a Map. When run it
 * passes the instance id, event name, map and DOM-change flag unchanged to the a method of the
 * object dt() returns.
 */
package com.uc.weex.internal.impl;

import java.util.Map;

final class FireEventWithMapTask implements Runnable {
    final String instanceId;
    final String eventName;
    final Map mapData;
    final boolean domChanges;

    FireEventWithMapTask(String instanceId, String eventName, Map mapData, boolean domChanges) {
        this.instanceId = instanceId;
        this.eventName = eventName;
        this.mapData = mapData;
        this.domChanges = domChanges;
    }

    public void run() {
        com.taobao.weex.bridge.i.dt().a(this.instanceId, this.eventName, this.mapData, this.domChanges);
    }
}
