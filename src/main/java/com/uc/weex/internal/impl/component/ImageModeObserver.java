package com.uc.weex.internal.impl.component;

import com.uc.weex.internal.impl.http.NetworkChangeListener;

/**
 * Refreshes the image mode on every network change the NetworkChangeReceiver reports.
 */
public final class ImageModeObserver implements NetworkChangeListener {
    final ImageLoadModeManager manager;

    public ImageModeObserver(ImageLoadModeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkChanged(String newNetworkType) {
        this.manager.refreshImageMode();
    }
}
