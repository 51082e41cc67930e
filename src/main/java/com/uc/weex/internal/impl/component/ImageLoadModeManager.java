package com.uc.weex.internal.impl.component;

import com.taobao.weex.WXSDKManager;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.component.image.ImageComponent;
import com.uc.weex.internal.impl.http.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the image mode that WeexManagerImpl.setImageMode sets and the live uc-img components, and
 * loads their images again when the mode or the network changes. The image work runs on the main
 * thread.
 */
public final class ImageLoadModeManager {
    private static final ImageLoadModeManager instance = new ImageLoadModeManager();
    /**
     * -1 until a mode is set.
     */
    public int mode = -1;
    public String webUa;
    public ImageModeObserver observer;
    // Touched on the main thread only. An image leaves when its page is destroyed, or by itself
    // once nothing holds it.
    private final Set<ImageComponent> images = Collections.newSetFromMap(new WeakHashMap<ImageComponent, Boolean>());

    public static ImageLoadModeManager getInstance() {
        return instance;
    }

    /**
     * Hands the observer to the network receiver. Does nothing before init has made the receiver.
     */
    public static void registerObserver(ImageModeObserver observer) {
        NetworkChangeReceiver receiver = WeexManagerImpl.getInstance().getNetworkChangeReceiver();
        if (receiver != null) {
            receiver.listeners.add(observer);
        }
    }

    public final void addImage(ImageComponent image) {
        this.images.add(image);
    }

    public final void removeImage(ImageComponent image) {
        this.images.remove(image);
    }

    /**
     * Loads again the images held back while network images were off.
     */
    public final void resumeNetworkImages() {
        reload(true);
    }

    /**
     * Loads every live image again under the network image flag as it stands.
     */
    public final void refreshImageMode() {
        reload(false);
    }

    private void reload(final boolean heldBackOnly) {
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ImageComponent image : new ArrayList<>(images)) {
                    if (!heldBackOnly || image.heldBack) {
                        image.load();
                    }
                }
            }
        }, 0L);
    }
}
