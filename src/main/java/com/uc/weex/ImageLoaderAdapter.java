/*
 * Declares the host's image loader. setImage takes a url, the target ImageView, an ImageQuality
 * and an ImageStrategy. The strategy carries the clipping, sharpening and placeholder choices, and
 * an optional ImageListener that gets back the url, the view, whether loading succeeded and a map
 * of extras.
 */
package com.uc.weex;

import android.widget.ImageView;

import java.util.Map;

/**
 * The host's image loader.
 */
public interface ImageLoaderAdapter {
    void setImage(String url, ImageView view, ImageQuality quality, ImageStrategy strategy);

    interface ImageListener {
        void onImageFinish(String url, ImageView view, boolean result, Map extra);
    }

    enum ImageQuality {
        ORIGINAL, LOW, NORMAL, HIGH, AUTO
    }

    final class ImageStrategy {
        public final boolean isClipping;
        public final boolean isSharpen;
        public final String placeHolder;
        /**
         * Null when nobody waits for the result.
         */
        public ImageListener imageListener;

        /**
         * These three values are fixed at construction; only the listener can still change
         * afterwards, through setImageListener.
         */
        public ImageStrategy(boolean isClipping, boolean isSharpen, String placeHolder) {
            this.isClipping = isClipping;
            this.isSharpen = isSharpen;
            this.placeHolder = placeHolder;
        }

        public void setImageListener(ImageListener listener) {
            this.imageListener = listener;
        }
    }
}
