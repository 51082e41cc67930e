/*
 * Renders its SVG child elements into an offscreen bitmap sized by the width and height props. A
 * changed width or height passed to b is stored and triggers requestRedraw, which queues an
 * SvgTask on the SvgThreadManager handler. Later, run draws every child at scale 1.0 into a new
 * ARGB_8888 bitmap and passes it to BitmapPostTask through qG.a with zero delay. The view created
 * by d is a BitmapView.
 */
package com.uc.weex.internal.impl.component.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.view.View;

import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.al;
import com.taobao.weex.utils.am;

public class BitmapComponent extends bk implements Runnable {
    protected float viewWidth = 0.0f;
    protected float viewHeight = 0.0f;

    @Override
    protected final View d(Context context) {
        return new BitmapView(context);
    }

    public BitmapComponent(com.taobao.weex.l instance, com.taobao.weex.c.m basicComponentData, bk parent, boolean isLazy) {
        super(instance, basicComponentData, parent, isLazy);
    }

    @Override
    protected final boolean b(String key, Object value) {
        boolean handled = true;
        if ("width".equals(key)) {
            float width = am.m(al.getFloat(value));
            // The field and the redraw are skipped when o.c returns true for the stored and new
            // width, so resending a value queues no work.
            if (!com.taobao.weex.c.a.o.c(this.viewWidth, width)) {
                this.viewWidth = width;
                requestRedraw();
            }
        } else if ("height".equals(key)) {
            float height = am.m(al.getFloat(value));
            if (!com.taobao.weex.c.a.o.c(this.viewHeight, height)) {
                this.viewHeight = height;
                requestRedraw();
            }
        } else {
            // Any other key goes to the parent, whose result becomes the return value.
            handled = super.b(key, value);
        }
        return handled;
    }

    @Override
    public void run() {
        if (!isInvalid()) {
            Bitmap bitmap = null;
            if (!isInvalid()) {
                // The float sizes are truncated, so a width of 120.7 gives a bitmap 120 pixels
                // wide.
                bitmap = Bitmap.createBitmap((int) this.viewWidth, (int) this.viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                int i = 0;
                while (i < this.wm.size()) {
                    ((SvgElement) ai(i)).draw(canvas, paint, 1.0f);
                    i++;
                }
            }
            com.taobao.weex.w.db().qG.a(new BitmapPostTask(this, bitmap), 0L);
        }
    }

    public final void requestRedraw() {
        SvgThreadManager manager = SvgManagerHolder.getInstance();
        String instanceId = this.yv.pT;
        String ref = this.yu.getRef();
        Message message = Message.obtain();
        // The message carries the element ref and the task as a two-element array, and the
        // instance id is recorded in registeredKeys with an empty value.
        message.what = 2;
        manager.registeredKeys.put(instanceId, "");
        message.obj = new Object[]{ref, new SvgTask(manager, instanceId, this)};
        manager.handler.sendMessage(message);
    }

    /**
     * No bitmap is built while ys is null or either size is zero or negative.
     */
    private boolean isInvalid() {
        return this.ys == null || this.viewWidth <= 0.0f || this.viewHeight <= 0.0f;
    }
}
