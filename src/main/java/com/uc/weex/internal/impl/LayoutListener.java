/*
 * Infers soft-keyboard show and hide on each global layout of the attached root view from how much
 * of the display the window's visible frame leaves uncovered, and fires keyboard events through
 * WeexPageImpl.emit.
 */
package com.uc.weex.internal.impl;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WeexPageImpl page;
    /**
     * Last reported keyboard height in pixels; 0 means no keyboard is currently reported.
     */
    private int keyboardHeight = 0;
    private final Rect visibleFrame = new Rect();
    private final int keyboardThreshold = ((int) WXViewUtils.o(60.0f));

    LayoutListener(WeexPageImpl page) {
        this.page = page;
    }

    // Detects the soft keyboard from the visible frame shrinking and reports it to the page.
    @Override
    public final void onGlobalLayout() {
        // Stops reacting once the page is destroyed, and before ae has supplied a root view.
        if (!this.page.destroyed && this.page.rootView != null) {
            this.page.rootView.getWindowVisibleDisplayFrame(this.visibleFrame);
            // Example: with a 1920-pixel-high display and a visible frame bottom of 1200,
            // hiddenHeight is 720.
            int hiddenHeight = this.page.mContext.getResources().getDisplayMetrics().heightPixels - this.visibleFrame.bottom;
            Map<String, Object> params;
            // A show event fires for each new height above the threshold, so 720 then 800 gives
            // two show events, while repeated layouts at 720 give none; hide fires once, when the
            // height falls back to the threshold or below.
            if (this.keyboardHeight != hiddenHeight && hiddenHeight > this.keyboardThreshold) {
                this.keyboardHeight = hiddenHeight;
                params = new HashMap<>();
                params.put("screenY", WXViewUtils.p(this.visibleFrame.bottom));
                params.put("screenX", WXViewUtils.p(this.visibleFrame.left));
                params.put("width", WXViewUtils.p(this.visibleFrame.width()));
                params.put("height", WXViewUtils.p(this.keyboardHeight));
                this.page.emit("keyboardDidShow", params);
            } else if (this.keyboardHeight != 0 && hiddenHeight <= this.keyboardThreshold) {
                this.keyboardHeight = 0;
                this.page.emit("keyboardDidHide", "{}");
            }
        }
    }
}
