/*
 * Wraps a runnable for the pool: it runs at background priority, only while its key is still
 * registered, and swallows the runnable's exceptions.
 */
package com.uc.weex.internal.impl.component.svg;

final class SvgTask implements Runnable {
	final SvgThreadManager manager;
	String key;
	Runnable task;

	SvgTask(SvgThreadManager manager, String key, Runnable task) {
		this.manager = manager;
		this.key = key;
		this.task = task;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if(this.manager.registeredKeys.containsKey(this.key)) {
		    try {
		        this.task.run();
            } catch (Exception ignored) {}
        }
	}
}
