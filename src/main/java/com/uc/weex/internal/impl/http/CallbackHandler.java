/*
 * Relays a download task's state codes to its listener on the looper passed in, calling the
 * success or failure callback; start and unknown codes are dropped.
 */
package com.uc.weex.internal.impl.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CallbackHandler extends Handler{
	
	final DownloadTask task;

	CallbackHandler(DownloadTask task, Looper looper) {
		super(looper);
		this.task = task;
	}
	
	public final void handleMessage(final Message message){
		super.handleMessage(message);
		// With no listener set, each message is consumed without effect.
		if(task.listener == null){
		}else{
			switch(message.what){
				case DownloadListener.STATE_SUCCESS:{
					task.listener.onDownloadSuccess(task);
					break;
				}
				case DownloadListener.STATE_FAILURE:{
					task.listener.onDownloadFailure(task);
					break;
				}
				default:{
					break;
				}
			}
		}
	}
}
