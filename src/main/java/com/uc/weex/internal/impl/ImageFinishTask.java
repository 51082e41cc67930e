/*
 * Holds one image-load result as a Runnable so it can be reported later, passing only the view and
 * the success flag to strategyConfig.th.a.
 */
package com.uc.weex.internal.impl;

import android.widget.ImageView;

import java.util.Map;

final class ImageFinishTask implements Runnable {
	final ImageListenerBridge listenerBridge;
	final String url;
	final ImageView view;
	final boolean success;
	final Map params;
	ImageFinishTask(ImageListenerBridge listenerBridge, String url, ImageView view, boolean success, Map params) {
		this.listenerBridge = listenerBridge;
		this.url = url;
		this.view = view;
		this.success = success;
		this.params = params;
		
	}
	@Override
	public final void run() {
		this.listenerBridge.strategyConfig.th.a(this.view, this.success);
	}
}
