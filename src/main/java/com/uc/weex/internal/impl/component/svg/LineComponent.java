/*
 * Describes a straight segment from (x1, y1) to (x2, y2) for the SVG surface. The four setters use
 * the shapes' shared change check and SvgUtils.markDirty call, and createPath joins the two points
 * with moveTo and lineTo.
 */
package com.uc.weex.internal.impl.component.svg;

import android.graphics.Path;

import com.taobao.weex.c.a.o;
import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.am;

public class LineComponent extends SvgBase {

	private float startX, startY, endX, endY;

	public LineComponent(l instance, m basicComponentData, bk parent, boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}

	@WXComponentProp(name = "x1")
	public void setX1(float value) {
		value = am.m(value);
		if(!o.c(this.startX, value)) {
			this.startX = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "y1")
	public void setY1(float value) {
		value = am.m(value);
		if(!o.c(this.startY, value)) {
			this.startY = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "x2")
	public void setX2(float value) {
		value = am.m(value);
		if(!o.c(this.endX, value)) {
			this.endX = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "y2")
	public void setY2(float value) {
		value = am.m(value);
		if(!o.c(this.endY, value)) {
			this.endY = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@Override
	protected final Path createPath() {
		Path path = new Path();
		// The path is an open segment that encloses no area, so the fill pass in SvgBase.draw
		// paints nothing. The line shows only when a stroke colour is set here or on an enclosing
		// group, because stroke() otherwise falls back to 0 and the stroke pass is skipped.
		path.moveTo(this.startX, this.startY);
		path.lineTo(this.endX, this.endY);
		return path;
	}
}
