/*
 * Batches SVG work on the manager's worker thread. A what=2 message queues a task under its key,
 * and the first message of a batch arms a what=1 message 16 ms later. That message hands the
 * queued tasks whose own key is still registered to a two-thread pool, then clears the queue.
 */
package com.uc.weex.internal.impl.component.svg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.Executors;

final class SvgHandler extends Handler {
	final SvgThreadManager manager;
	boolean scheduled;

	SvgHandler(SvgThreadManager manager, Looper looper) {
		super(looper);
		this.scheduled = false;
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(!this.scheduled) {
			this.scheduled = true;
			this.sendEmptyMessageDelayed(1, 16);
		}
		switch(msg.what) {
		case 2: {
			// queue a task under its key, replacing an earlier one
			Object[] keyAndTask = (Object[])msg.obj;
			// A later task with the same key replaces the earlier one, so within one 16 ms batch
			// only the last of them runs.
			this.manager.pendingTasks.put((String)keyAndTask[0], (SvgTask)keyAndTask[1]);
			break;
		}
		case 1: {
			// run the queued tasks whose keys are still registered
			SvgThreadManager manager = this.manager;
			if(manager.executor == null) {
				manager.executor = Executors.newFixedThreadPool(2);
			}
			for(Map.Entry<String, SvgTask> entry : manager.pendingTasks.entrySet()) {
			    if (manager.registeredKeys.containsKey(entry.getValue().key)) {
				    manager.executor.execute(entry.getValue());
                }
			}
			manager.pendingTasks.clear();
			this.scheduled = false;
			break;
		}
		}
	}
}
