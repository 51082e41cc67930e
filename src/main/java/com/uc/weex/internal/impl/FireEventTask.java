/*
 * Holds one event firing: instance id, event name, JSON string payload and DOM-change flag. It can
 * be queued, and when run it passes those four values unchanged to the a method of the object dt()
 * returns.
 */
package com.uc.weex.internal.impl;

final class FireEventTask implements Runnable {
    final String instanceId;
    final String eventName;
    final String jsonData;
    final boolean domChanges;

    FireEventTask(String instanceId, String eventName, String jsonData, boolean domChanges) {
        this.instanceId = instanceId;
        this.eventName = eventName;
        this.jsonData = jsonData;
        this.domChanges = domChanges;
    }

    public void run() {
        com.taobao.weex.bridge.i.dt().a(this.instanceId, this.eventName, this.jsonData, this.domChanges);
    }
}
