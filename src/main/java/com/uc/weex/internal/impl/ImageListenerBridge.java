/*
 * Receives ImageLoaderAdapter completion callbacks and re-dispatches each one as an
 * ImageFinishTask through w.db().a with a zero delay argument, instead of calling the strategy
 * from inside the callback.
 */
package com.uc.weex.internal.impl;

import android.widget.ImageView;

import java.util.Map;

final class ImageListenerBridge implements com.uc.weex.ImageLoaderAdapter.ImageListener {
    final ImageLoaderBridge imageBridge;
    final com.taobao.weex.common.i strategyConfig;
    ImageListenerBridge(ImageLoaderBridge imageBridge, com.taobao.weex.common.i strategyConfig) {
        this.imageBridge = imageBridge;
        this.strategyConfig = strategyConfig;
    }

	@Override
	public void onImageFinish(final String url, final ImageView view, final boolean result,
	                          final Map extra) {
		com.taobao.weex.w.db().a(new ImageFinishTask(this, url, view, result, extra), 0L);
	}
}
