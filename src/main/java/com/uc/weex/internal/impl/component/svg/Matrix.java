package com.uc.weex.internal.impl.component.svg;

/**
 * A 2D affine matrix: a point (px, py) maps to (scaleX * px + skewX * py + x,
 * skewY * px + scaleY * py + y). Each operation is applied on the element's side, so a chain of
 * operations acts in the order it is written. left, top, width and height are the box a rotation
 * without a pivot turns around.
 */
public final class Matrix {
	float scaleX, skewY, skewX, scaleY, x, y;
	float left, top, width, height;

	public final Matrix setValues(float scaleX, float skewY, float skewX, float scaleY, float x, float y) {
		this.scaleX = scaleX;
		this.skewY = skewY;
		this.skewX = skewX;
		this.scaleY = scaleY;
		this.x = x;
		this.y = y;
		return this;
	}

	// this = this * (a c e / b d f)
	private Matrix concat(float a, float b, float c, float d, float e, float f) {
		return setValues(scaleX * a + skewX * b, skewY * a + scaleY * b, scaleX * c + skewX * d,
				skewY * c + scaleY * d, scaleX * e + skewX * f + x, skewY * e + scaleY * f + y);
	}

	/**
	 * Rotates by degrees (clockwise on screen) around (px, py).
	 */
	public final Matrix rotate(float degrees, float px, float py) {
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		return concat(cos, sin, -sin, cos, px - cos * px + sin * py, py - sin * px - cos * py);
	}

	public final Matrix scale(float sx, float sy) {
		return concat(sx, 0.0f, 0.0f, sy, 0.0f, 0.0f);
	}

	/**
	 * Applies the matrix that scales a point by (sx, sy) and then moves it by (tx, ty).
	 */
	public final Matrix scaleAndTranslate(float sx, float sy, float tx, float ty) {
		return concat(sx, 0.0f, 0.0f, sy, tx, ty);
	}
}
