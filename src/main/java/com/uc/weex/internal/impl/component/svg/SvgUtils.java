/*
 * Helpers for the SVG components: redraw requests up the component tree, lenient number parsing,
 * and a six-value transform built from position, rotation, scale and a transform string. They also
 * apply property maps and compare doubles approximately with NaN handled.
 */
package com.uc.weex.internal.impl.component.svg;

import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.reflect.Type;
import java.util.Map;

public final class SvgUtils {
	// Invalidates the nearest enclosing BitmapComponent, then the element itself.
	static void markDirty(bk caller, SvgElement item) {
		BitmapComponent container = null;
		// Walks up through yt starting at caller itself; only the first BitmapComponent found is
		// asked to redraw.
		for(com.taobao.weex.ui.component.r component = caller; component != null; component = component.yt) {
			if(component instanceof BitmapComponent) {
				container = (BitmapComponent) component;
				break;
			}
		}
		if(container != null) {
			container.requestRedraw();
		}
		item.requestRedraw();
	}

	public static double parseDouble(String value) {
		// Null or unparsable text gives 0, as in parseFloat.
		double d = 0.0;
		if(value != null) {
			try {
				d = Double.parseDouble(value);
			} catch(Exception ignored) {}
		}
		return d;
	}

	public static float parseFloat(String value) {
		float f = 0.0F;
		if(value != null) {
			try {
				f = Float.parseFloat(value);
			} catch(Exception ignored) {}
		}
		return f;
	}

	static float[] getMatrixValues(float x, float y, float scaleX, float scaleY, float rotation,
			float pivotX, float pivotY, String transform) {
		Matrix matrix = new Matrix();
		Matrix identity = matrix.setValues(1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F);
		// The translation is added first, then rotation about the pivot and scaling are applied.
		// TransformParser then receives the matrix and the transform string, and its target's
		// fields are returned in the order scaleX, skewY, skewX, scaleY, x, y.
		identity.x += x;
		identity.y += y;
		identity.rotate(rotation, pivotX, pivotY).scale(scaleX, scaleY);
		Matrix result = new TransformParser(matrix, transform).target;
		return new float[]{
				result.scaleX, result.skewY, result.skewX, result.scaleY, result.x, result.y
		};
	}

	// Properties the element does not handle itself are set through its property invokers.
	static void applyProperties(Map<String, Object> properties, SvgElement element,
			com.taobao.weex.ui.b propertyInvokers) {
		if(properties == null || properties.isEmpty()) {
			return;
		}
		for(Map.Entry<String, Object> entry : properties.entrySet()) {
			String key = entry.getKey();
			// Keys the element accepts itself skip the invoker. An invoker whose setter takes
			// other than one parameter is logged and ends the whole loop, leaving later keys
			// unset.
			if(!element.setProperty(key, properties.get(key))) {
				com.taobao.weex.bridge.a invoker = propertyInvokers.M(key);
				if(invoker != null) {
					try {
						Type[] types = invoker.dp();
						if(types.length != 1) {
							WXLogUtils.e("[WXComponent] setX method only one parameter\uff1a" + invoker);
							return;
						}
						invoker.invoke(element, com.taobao.weex.utils.aa.c(types[0], properties.get(key)));
					} catch(Exception e) {
						WXLogUtils.e("[WXComponent] updateProperties :class:" + String.valueOf(element.getClass())
								+ " method:" + invoker.toString() + " function " + WXLogUtils.getStackTrace(e));
					}
				}
			}
		}
	}

	public static boolean doubleEquals(double d1, double d2) {
		boolean equals = true;
		// Two values are equal when both are NaN or they differ by less than 1e-5, so 0.5 and
		// 0.500001 are equal; a single NaN is never equal.
		if(!Double.isNaN(d1) && !Double.isNaN(d2)) {
			if(!(Math.abs(d2 - d1) < 1.0E-5F)) {
				equals = false;
			}
		} else if(!Double.isNaN(d1) || !Double.isNaN(d2)) {
			equals = false;
		}
		return equals;
	}
}
