/*
 * Turns a text string into glyph outlines so that SvgBase.draw can fill and stroke it like any
 * other shape. Position and font size go through am.m and the usual change check before
 * SvgUtils.markDirty is called.
 */
package com.uc.weex.internal.impl.component.svg;

import android.graphics.Paint;
import android.graphics.Path;

import com.taobao.weex.c.a.o;
import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.am;

/**
 * The text of the "value" attribute, starting at x on the baseline y.
 */
public class SvgTextComponent extends SvgBase {

	private float textX, textY;
	/**
	 * The default size uses the same am.m call as setFontSize, so the default and any set size are
	 * in one unit.
	 */
	private float fontSize = am.m(16.0f);
	private String text;

	public SvgTextComponent(l instance, m basicComponentData, bk parent, boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}

	@WXComponentProp(name = "x")
	public void setX(float value) {
		value = am.m(value);
		if(!o.c(this.textX, value)) {
			this.textX = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "y")
	public void setY(float value) {
		value = am.m(value);
		if(!o.c(this.textY, value)) {
			this.textY = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "font-size")
	public void setFontSize(float value) {
		value = am.m(value);
		if(!o.c(this.fontSize, value)) {
			this.fontSize = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "value")
	public void setText(String value) {
		this.text = value;
		SvgUtils.markDirty(this.yt, this);
	}

	@Override
	protected final Path createPath() {
		// With no value set the path is null, and SvgBase.draw then returns without drawing
		// anything.
		if(this.text == null) {
			return null;
		}
		// A fresh Paint serves only to build outlines and gets just the text size, so the default
		// typeface decides the glyph shapes and the paint passed to draw is left untouched.
		Paint paint = new Paint();
		paint.setTextSize(this.fontSize);
		Path path = new Path();
		paint.getTextPath(this.text, 0, this.text.length(), this.textX, this.textY, path);
		return path;
	}
}
