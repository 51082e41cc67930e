package com.uc.weex.internal.impl.component.svg;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class SvgThreadManager {
	/**
	 * Pending tasks are only read and written on the handler thread.
	 */
	Map<String, SvgTask> pendingTasks;
	/**
	 * A Hashtable, because pool threads read it in SvgTask.run.
	 */
	public Map<String, String> registeredKeys;
	Handler handler;
	private HandlerThread workerThread;
	ExecutorService executor;

	SvgThreadManager() {
		this.registeredKeys = new Hashtable<>();
		this.pendingTasks = new HashMap<>();
		// Priority 10 is Android's background thread priority.
		this.workerThread = new HandlerThread("SVGThread", 10);
		this.workerThread.start();
		this.handler = new SvgHandler(this, this.workerThread.getLooper());
	}
}
