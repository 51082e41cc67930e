package com.uc.weex.internal.impl.component.svg;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * What a surface and a group call on the SVG elements inside them.
 */
public interface SvgElement {
	/**
	 * Draws the element, its opacity multiplied by the given one.
	 */
	void draw(Canvas canvas, Paint paint, float opacity);

	/**
	 * Sets one property. False means the element has no such property.
	 */
	boolean setProperty(String key, Object value);

	/**
	 * Marks the element changed, so its next draw builds it again.
	 */
	void requestRedraw();
}
