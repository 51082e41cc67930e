/*
 * Looks up a devtools ActivityTracker class by reflection and adds the init task's context to it,
 * doing nothing when that class or its methods cannot be found.
 */
package com.uc.weex.internal.impl;

import android.app.Activity;

import java.lang.reflect.Method;

final class DevToolsInitTask implements Runnable {
	final WeexInitTask initTask;

	DevToolsInitTask(WeexInitTask initTask) {
		this.initTask = initTask;
	}

	@Override
	public final void run() {
		try {
			Class tracker = Class
					.forName("com.taobao.weex.devtools.inspector.elements.android.ActivityTracker");
			Method methodGet = tracker.getMethod("get");
			Object instance = methodGet.invoke(null);
			Method methodAdd = tracker.getMethod("add", Activity.class);
			// The context must be an Activity at run time; any other Context makes invoke throw
			// IllegalArgumentException, which the empty catch swallows.
			methodAdd.invoke(instance, this.initTask.context);
		} catch (Exception e) {
		}
	}

}
