package com.uc.weex.internal.impl.component;

import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.View;

public final class ThemeUtils {
    /**
     * A non-zero mode gives the night look: the view is drawn through a layer that dims its colours
     * to 60%. Zero gives the day look, drawn as is.
     */
    public static void applyTheme(View view, int mode) {
        if (mode != 0) {
            Paint paint = new Paint();
            paint.setColorFilter(new LightingColorFilter(0xFF999999, 0));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
