/*
 * Translates the library's image request into ImageLoaderAdapter.setImage, converting the optional
 * strategy options and the quality into the adapter's own types.
 */
package com.uc.weex.internal.impl;

import android.widget.ImageView;

import com.taobao.weex.c.as;

final class ImageLoaderBridge implements com.taobao.weex.a.j {
	final WeexInitTask initTask;
    ImageLoaderBridge(WeexInitTask initTask) {
    	this.initTask = initTask;
    }

    @Override
    public final void a(String url, ImageView view, as quality, com.taobao.weex.common.i option) {
        com.uc.weex.ImageLoaderAdapter.ImageStrategy strategy = null;
        com.uc.weex.ImageLoaderAdapter.ImageQuality imageQuality = null;
        // With no options, the strategy stays null and no listener is built; the listener bridge
        // is attached only when option.th is set, so ImageFinishTask has a target to call.
        if (option != null) {
            strategy = new com.uc.weex.ImageLoaderAdapter.ImageStrategy(option.isClipping, option.isSharpen, option.placeHolder);
            if (option.th != null) {
                strategy.setImageListener(new ImageListenerBridge(this, option));
            }
        }
        if (quality != null) {
            // The mapping is by constant name, so a quality named X becomes ImageQuality.X; a name
            // with no matching constant makes valueOf throw IllegalArgumentException.
            imageQuality = com.uc.weex.ImageLoaderAdapter.ImageQuality.valueOf(quality.name());
        }
        this.initTask.config.imageLoaderAdapter.setImage(url, view, imageQuality, strategy);
    }
}
