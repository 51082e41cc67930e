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

/**
 * Draws its SVG children into an offscreen bitmap and hands the result over through a posted
 * BitmapPostTask.
 */
public class BitmapComponent extends bk implements Runnable {
    protected float viewWidth = 0.0f;
    protected float viewHeight = 0.0f;

    @Override
    protected final View d(Context context) {
        return new BitmapView(context);
    }

    public BitmapComponent(com.taobao.weex.l lVar, com.taobao.weex.c.m mVar, bk bkVar, boolean z) {
        super(lVar, mVar, bkVar, z);
    }

    @Override
    protected final boolean b(String str, Object obj) {
        // Width and height are consumed here. A redraw is requested only when o.c reports that the
        // converted value differs. Other keys go to super.
        boolean z = true;
        if ("width".equals(str)) {
            float m = am.m(al.getFloat(obj));
            if (!com.taobao.weex.c.a.o.c(this.viewWidth, m)) {
                this.viewWidth = m;
                requestRedraw();
            }
        } else if ("height".equals(str)) {
            float m2 = am.m(al.getFloat(obj));
            if (!com.taobao.weex.c.a.o.c(this.viewHeight, m2)) {
                this.viewHeight = m2;
                requestRedraw();
            }
        } else {
            z = super.b(str, obj);
        }
        return z;
    }

    @Override
    public void run() {
        if (!isInvalid()) {
            Bitmap bitmap = null;
            if (!isInvalid()) {
                // Sizes are truncated to whole pixels.
                bitmap = Bitmap.createBitmap((int) this.viewWidth, (int) this.viewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                int i = 0;
                while (i < this.wm.size()) {
                    ((SvgElement) ai(i)).draw(canvas, paint, 1.0f);
                    i++;
                }
            }
            // The bitmap is delivered by a posted task instead of being given to the view
            // directly.
            com.taobao.weex.w.db().qG.a(new BitmapPostTask(this, bitmap), 0L);
        }
    }

    public final void requestRedraw() {
        SvgThreadManager instance = SvgManagerHolder.getInstance();
        String str = this.yv.pT;
        String ref = this.yu.getRef();
        Message obtain = Message.obtain();
        obtain.what = 2;
        // The key is registered before the redraw message (what 2, carrying ref and task) is sent.
        instance.registeredKeys.put(str, "");
        obtain.obj = new Object[]{ref, new SvgTask(instance, str, this)};
        instance.handler.sendMessage(obtain);
    }

    /**
     * Drawing requires ys and both sizes above zero.
     */
    private boolean isInvalid() {
        return this.ys == null || this.viewWidth <= 0.0f || this.viewHeight <= 0.0f;
    }
}
