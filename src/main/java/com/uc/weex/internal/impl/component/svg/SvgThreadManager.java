/*
 * Shared state for SVG background work: a synchronized Hashtable of registered keys read by
 * handler and pool threads, and the handler's pending tasks. It also holds a background
 * HandlerThread started by the constructor and a pool that SvgHandler creates on its first flush.
 */
package com.uc.weex.internal.impl.component.svg;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class SvgThreadManager {
	Map<String, SvgTask> pendingTasks;
	public Map<String, String> registeredKeys;
	Handler handler;
	private HandlerThread workerThread;
	ExecutorService executor;

	SvgThreadManager() {
		this.registeredKeys = new Hashtable<>();
		this.pendingTasks = new HashMap<>();
		this.workerThread = new HandlerThread("SVGThread", Process.THREAD_PRIORITY_BACKGROUND);
		this.workerThread.start();
		this.handler = new SvgHandler(this, this.workerThread.getLooper());
	}
}
