/*
 * Shows the bitmap held in its package-private field, drawn unscaled at the view's top-left corner
 * after the parent's own drawing.
 */
package com.uc.weex.internal.impl.component.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BitmapView extends com.taobao.weex.ui.view.k {
    Bitmap bitmap;

    public BitmapView(Context context) {
        super(context);
        // Clears the will-not-draw flag so Android calls onDraw.
        setWillNotDraw(false);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
        }
    }
}
