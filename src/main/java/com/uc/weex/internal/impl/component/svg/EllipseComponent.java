/*
 * Describes an axis-aligned ellipse from a centre and two radii. Each setter follows the shapes'
 * shared pattern: the value goes through am.m, and it is stored and SvgUtils.markDirty called only
 * when o.c(old, new) is false. createPath builds the oval from these fields whenever SvgBase.draw
 * rebuilds the path.
 */
package com.uc.weex.internal.impl.component.svg;

import android.graphics.Path;
import android.graphics.RectF;

import com.taobao.weex.c.a.o;
import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.am;

public class EllipseComponent extends SvgBase {

	private float centerX, centerY, radiusX, radiusY;

	public EllipseComponent(l instance, m basicComponentData, bk parent, boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}

	@WXComponentProp(name = "cx")
	public void setCx(float value) {
		value = am.m(value);
		if(!o.c(this.centerX, value)) {
			this.centerX = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "cy")
	public void setCy(float value) {
		value = am.m(value);
		if(!o.c(this.centerY, value)) {
			this.centerY = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "rx")
	public void setRx(float value) {
		value = am.m(value);
		if(!o.c(this.radiusX, value)) {
			this.radiusX = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "ry")
	public void setRy(float value) {
		value = am.m(value);
		if(!o.c(this.radiusY, value)) {
			this.radiusY = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@Override
	protected final Path createPath() {
		Path path = new Path();
		// The oval is inscribed in the box of the centre plus or minus each radius, so cx=50,
		// cy=40, rx=30, ry=10 gives RectF(20, 30, 80, 50). A radius left at its default 0
		// collapses that side of the box.
		path.addOval(new RectF(this.centerX - this.radiusX, this.centerY - this.radiusY,
				this.centerX + this.radiusX, this.centerY + this.radiusY), Path.Direction.CW);
		return path;
	}
}
