package com.uc.weex.internal.impl.component.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.taobao.weex.c.a.o;
import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.ab;
import com.taobao.weex.utils.am;

import java.util.Collections;

/**
 * The base of the surface's shapes and groups. A shape builds its path in createPath; it is drawn
 * in the element's fill and stroke, with its opacity, through its transform. A fill, stroke or
 * stroke width left unset comes from the enclosing group (as in SVG: fill black, no stroke, width 1).
 */
public class SvgBase extends bk implements SvgElement {
	static final class Density {
		/** Device pixels per unit of the page. */
		final float scale = am.m(1.0f);
	}

	final Density density = new Density();
	protected Path shapePath;
	private boolean pathDirty = true;
	private Integer fillColor;
	private Integer strokeColor;
	private float strokeWidth = Float.NaN;
	float opacity = 1.0f;
	private String transform;

	public SvgBase(l instance, m basicComponentData, bk parent, boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}

	/**
	 * The element is drawn into the surface's bitmap and has no view of its own.
	 */
	@Override
	protected View d(Context context) {
		return null;
	}

	/**
	 * Each attribute and style the SDK sets is applied through SvgUtils.applyProperties: the
	 * element's setProperty first (RectComponent takes width and height), else its @WXComponentProp setter.
	 */
	@Override
	protected boolean b(String key, Object value) {
		SvgUtils.applyProperties(Collections.singletonMap(key, value), this, new com.taobao.weex.ui.b(getClass()));
		return true;
	}

	/**
	 * False: the key is left to the element's @WXComponentProp setter.
	 */
	@Override
	public boolean setProperty(String key, Object value) {
		return false;
	}

	/**
	 * The path to draw, or null for none. The default keeps the path already set.
	 */
	protected Path createPath() {
		return this.shapePath;
	}

	@Override
	public void requestRedraw() {
		this.pathDirty = true;
	}

	// "none" (or a colour that does not parse) is 0: nothing is drawn; a colour without alpha is opaque
	private static int parseColor(String value) {
		int color = ab.aj(value);
		return color == -1 ? 0 : color >>> 24 == 0 ? color | 0xFF000000 : color;
	}

	@WXComponentProp(name = "fill")
	public void setFill(String value) {
		this.fillColor = parseColor(value);
		SvgUtils.markDirty(this.yt, this);
	}

	@WXComponentProp(name = "stroke")
	public void setStroke(String value) {
		this.strokeColor = parseColor(value);
		SvgUtils.markDirty(this.yt, this);
	}

	@WXComponentProp(name = "stroke-width")
	public void setStrokeWidth(float value) {
		value = am.m(value);
		if(!o.c(this.strokeWidth, value)) {
			this.strokeWidth = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "opacity")
	public void setOpacity(float value) {
		if(!o.c(this.opacity, value)) {
			this.opacity = value;
			SvgUtils.markDirty(this.yt, this);
		}
	}

	@WXComponentProp(name = "transform")
	public void setTransform(String value) {
		this.transform = value;
		SvgUtils.markDirty(this.yt, this);
	}

	private SvgBase group() {
		return this.yt instanceof SvgBase ? (SvgBase) this.yt : null;
	}

	final int fill() {
		return this.fillColor != null ? this.fillColor : group() != null ? group().fill() : 0xFF000000;
	}

	final int stroke() {
		return this.strokeColor != null ? this.strokeColor : group() != null ? group().stroke() : 0;
	}

	final float strokeWidth() {
		return !Float.isNaN(this.strokeWidth) ? this.strokeWidth
				: group() != null ? group().strokeWidth() : this.density.scale;
	}

	/**
	 * Saves the canvas and applies the transform; the numbers in it are page units.
	 */
	final int applyTransform(Canvas canvas) {
		int count = canvas.save();
		if(this.transform != null) {
			float[] v = SvgUtils.getMatrixValues(0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, this.transform);
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0.0f, 0.0f, 1.0f});
			float scale = this.density.scale;
			canvas.scale(scale, scale);
			canvas.concat(matrix);
			canvas.scale(1.0f / scale, 1.0f / scale);
		}
		return count;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, float opacity) {
		if(this.pathDirty) {
			this.pathDirty = false;
			this.shapePath = createPath();
		}
		Path path = this.shapePath;
		if(path == null) {
			return;
		}
		opacity *= this.opacity;
		int count = applyTransform(canvas);
		int fill = fill();
		if(fill != 0) {
			canvas.drawPath(path, paint(paint, Paint.Style.FILL, fill, opacity));
		}
		int stroke = stroke();
		float width = strokeWidth();
		if(stroke != 0 && width > 0.0f) {
			paint(paint, Paint.Style.STROKE, stroke, opacity).setStrokeWidth(width);
			canvas.drawPath(path, paint);
		}
		canvas.restoreToCount(count);
	}

	private static Paint paint(Paint paint, Paint.Style style, int color, float opacity) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(style);
		paint.setColor(color);
		paint.setAlpha(Math.round((color >>> 24) * opacity));
		return paint;
	}
}
