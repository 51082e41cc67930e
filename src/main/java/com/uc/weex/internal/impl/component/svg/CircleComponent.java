/*
 * Describes a circle for the SVG surface. The cx, cy and r setters pass each value through am.m
 * and store it only when o.c(old, new) is false. They then call SvgUtils.markDirty with yt, which
 * SvgBase.group() reads as the enclosing group. createPath turns the three fields into a clockwise
 * circle that SvgBase.draw fills and strokes.
 */
package com.uc.weex.internal.impl.component.svg;

import android.graphics.Path;

import com.taobao.weex.c.a.o;
import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.am;

public class CircleComponent extends SvgBase {

	/**
	 * All three stay at 0 until their attributes arrive.
	 */
	private float centerX, centerY, radius;

	public CircleComponent(l instance, m basicComponentData, bk parent, boolean isLazy) {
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

	@WXComponentProp(name = "r")
	public void setR(float value) {
		value = am.m(value);
		if(!o.c(this.radius, value)) {
			this.radius = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@Override
	protected final Path createPath() {
		Path path = new Path();
		path.addCircle(this.centerX, this.centerY, this.radius, Path.Direction.CW);
		return path;
	}
}
