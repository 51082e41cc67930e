/*
 * SVG rectangle element. Each of the six properties passes through am.m and, when o.c reports a
 * change, is stored and marks the drawing dirty. createPath builds a plain or rounded clockwise
 * rectangle from these values, and setProperty routes width and height through the same setters.
 */
package com.uc.weex.internal.impl.component.svg;

import android.graphics.Path;
import android.graphics.RectF;

import com.taobao.weex.c.a.o;
import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.al;
import com.taobao.weex.utils.am;

public class RectComponent extends SvgBase {

	private float rectX, rectY, rectWidth, rectHeight, cornerRx, cornerRy;

	public RectComponent(l instance, m basicComponentData, bk parent, boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}

	@WXComponentProp(name = "x")
	public void setX(float value) {
		value = am.m(value);
		if(!o.c(this.rectX, value)) {
			this.rectX = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "y")
	public void setY(float value) {
		value = am.m(value);
		if(!o.c(this.rectY, value)) {
			this.rectY = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "width")
	public void setWidth(float value) {
		value = am.m(value);
		if(!o.c(this.rectWidth, value)) {
			this.rectWidth = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "height")
	public void setHeight(float value) {
		value = am.m(value);
		if(!o.c(this.rectHeight, value)) {
			this.rectHeight = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "rx")
	public void setRx(float value) {
		value = am.m(value);
		if(!o.c(this.cornerRx, value)) {
			this.cornerRx = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "ry")
	public void setRy(float value) {
		value = am.m(value);
		if(!o.c(this.cornerRy, value)) {
			this.cornerRy = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@Override
	protected final Path createPath() {
		try {
			Path rectPath = new Path();
			// When both radii are 0 the corners are square. A single 0 radius takes the other's
			// value, so rx 6 with ry 0 gives corners of 6 by 6.
			if(this.cornerRx == 0.0f && this.cornerRy == 0.0f) {
				rectPath.addRect(this.rectX, this.rectY, this.rectX + this.rectWidth, this.rectY + this.rectHeight,
						Path.Direction.CW);
			} else {
				float rx = this.cornerRx, ry = this.cornerRy;
				if(rx == 0.0f) {
					rx = ry;
				} else if(ry == 0.0f) {
					ry = rx;
				}
				// Each radius is clamped to half its side. The adjusted radii are local, so the
				// properties stay as set for later calls.
				if(rx > rectWidth / 2.0f) {
					rx = rectWidth / 2.0f;
				}
				// Width 40, height 10 and both radii 30 give corners of 20 by 5.
				if(ry > rectHeight / 2.0f) {
					ry = rectHeight / 2.0f;
				}
				rectPath.addRoundRect(
						new RectF(this.rectX, this.rectY, this.rectX + this.rectWidth, this.rectY + this.rectHeight),
						rx, ry, Path.Direction.CW);
			}
			return rectPath;
		} catch(Exception ignored) {
			return null;
		}
	}

	@Override
	public final boolean setProperty(String key, Object value) {
		// width and height are converted with al.getFloat, passed to their setters and reported as
		// handled (true). Every other key returns the superclass's answer.
		boolean handled = true;
		if("width".equals(key)) {
			this.setWidth(al.getFloat(value));
		} else if("height".equals(key)) {
			this.setHeight(al.getFloat(value));
		} else {
			handled = super.setProperty(key, value);
		}
		return handled;
	}
}
