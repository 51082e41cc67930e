package com.uc.weex.internal.impl.component.svg;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.bk;

/**
 * Draws its children through its transform and opacity; its fill and stroke serve the children
 * that set none.
 */
public class GroupComponent extends SvgBase {

	public GroupComponent(l instance, m basicComponentData, bk parent, boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}

	@Override
	public final void draw(Canvas canvas, Paint paint, float opacity) {
		int count = applyTransform(canvas);
		for(int i = 0; i < this.wm.size(); i++) {
			((SvgElement) ai(i)).draw(canvas, paint, opacity * this.opacity);
		}
		canvas.restoreToCount(count);
	}
}
