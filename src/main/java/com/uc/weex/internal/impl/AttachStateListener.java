/*
 * Hooks the page's keyboard-detecting layout listener to the root view's tree observer while the
 * view is attached to a window, and unhooks it on detach. WeexPageImpl.ae installs one on the root
 * view.
 */
package com.uc.weex.internal.impl;

import android.os.Build;
import android.view.View;

final class AttachStateListener implements View.OnAttachStateChangeListener {
    final WeexPageImpl page;

    AttachStateListener(WeexPageImpl page) {
        this.page = page;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(WeexPageImpl.getLayoutListener(this.page));
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // removeOnGlobalLayoutListener exists from API 16 on; older releases only offer the
            // deprecated removeGlobalOnLayoutListener.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(WeexPageImpl.getLayoutListener(this.page));
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(WeexPageImpl.getLayoutListener(this.page));
        }
    }
}
