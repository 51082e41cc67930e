/*
 * Follows path commands while tracking the current point, the point before the first drawing
 * command and the last control point, and reports each command through on* callbacks that
 * subclasses override. The r-methods add the current point and delegate to the absolute ones.
 * Lines and moves go to onQuadTo, which reports a cubic whose controls sit on its ends. Arcs are
 * converted from end points to a centre, radii and two angles, then passed to onArcTo, which
 * breaks them into cubics.
 */
package com.uc.weex.internal.impl.component.svg;

import java.util.regex.Pattern;

public class PathBuilder {
	/**
	 * Tokenizes path data. A match is either one command letter of either case other than e, or a
	 * run that may start with a sign and may hold an exponent such as 1e-5.
	 */
	static Pattern commandPattern =
			Pattern.compile("[a-df-z]|[\\-+]?(?:[\\d\\.]e[\\-+]?|[^\\s\\-+,a-z])+",
					Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	double currentY;
	double currentX;
	/**
	 * Boxed so that null means nothing has been drawn yet; each command sets it only while it is
	 * null.
	 */
	Double startY;
	Double startX;
	/**
	 * Last control point, which smooth curves reflect; moves and arcs set it to their end point.
	 */
	double controlY;
	double controlX;

	public PathBuilder() {
		currentY = 0.0;
		currentX = 0.0;
		startY = null;
		startX = null;
		controlY = 0.0;
		controlX = 0.0;
	}

	public void onReset() {
	}

	public void onMoveTo(double x, double y) {
	}

	public void onLineTo(double x1, double y1, double x2, double y2) {
		onQuadTo(x1, y1, x2, y2);
	}

	/**
	 * Reports the straight segment as a cubic whose controls coincide with its ends.
	 */
	public void onQuadTo(double x1, double y1, double x2, double y2) {
		onCubicTo(x1, y1, x1, y1, x2, y2, x2, y2);
	}

	public void onCubicTo(double x1, double y1, double cx1, double cy1, double cx2, double cy2, double x2, double y2) {
		// Distances of both control points from the chord (x1, y1) - (x2, y2)
		double chordX = x2 - x1;
		double chordY = y2 - y1;
		double chordLengthSquared = chordX * chordX + chordY * chordY;
		double offsetX = cx1 - x1;
		double offsetY = cy1 - y1;
		double dot = offsetX * chordX + offsetY * chordY;

		// Measures distance from the chord, clamped to its ends. Past the end it is measured to
		// (x2, y2), before the start to (x1, y1), and in between to the perpendicular foot. For
		// chord (0,0)-(10,0) and control (5,0.05), t is 0.5 and the offset is (0,0.05).
		if(dot > chordLengthSquared) {
			offsetX -= chordX;
			offsetY -= chordY;
		} else if(dot > 0.0 && chordLengthSquared != 0.0) {
			double t = dot / chordLengthSquared;
			offsetX -= chordX * t;
			offsetY -= chordY * t;
		}

		double firstDistanceSquared = offsetX * offsetX + offsetY * offsetY;
		offsetX = cx2 - x1;
		offsetY = cy2 - y1;
		dot = offsetX * chordX + offsetY * chordY;

		if(dot > chordLengthSquared) {
			offsetX -= chordX;
			offsetY -= chordY;
		} else if(dot > 0.0 && chordLengthSquared != 0.0) {
			double t = dot / chordLengthSquared;
			offsetX -= chordX * t;
			offsetY -= chordY * t;
		}

		// When both controls lie within 0.1 of the chord (squared 0.01; the example above gives
		// 0.0025), the curve counts as straight.
		if(firstDistanceSquared < 0.01 && offsetX*offsetX + offsetY*offsetY < 0.01) {
			this.onQuadTo(x1, y1, x2, y2);
			return;
		}

		// Flatten the curve
		double xc1 = (cx1 + cx2) * 0.5;
		double yc1 = (cy1 + cy2) * 0.5;
		double xa1 = (x1 + cx1) * 0.5;
		double ya1 = (y1 + cy1) * 0.5;
		double xa2 = (xa1 + xc1) * 0.5;
		double ya2 = (ya1 + yc1) * 0.5;
		double xb2 = (x2 + cx2) * 0.5;
		double yb2 = (y2 + cy2) * 0.5;
		double xb1 = (xc1 + xb2) * 0.5;
		double yb1 = (yc1 + yb2) * 0.5;
		double xc2 = (xa2 + xb1) * 0.5;
		double yc2 = (ya2 + yb1) * 0.5;

		// Midpoint split at t = 0.5. With x values 0, 0, 10, 10, the halves get controls 0, 2.5
		// and 7.5, 10 and meet at 5.
		this.onCubicTo(x1, y1, xa1, ya1, xa2, ya2, xc2, yc2);
		this.onCubicTo(xc2, yc2, xb1, yb1, xb2, yb2, x2, y2);
	}

	/**
	 * Elliptical arc from the current point to (x, y).
	 * <p>
	 * When a radius is zero or the end point equals the current point,
	 * this falls back to {@link #moveTo(double, double)}.
	 *
	 * @param rxAbs x-radius
	 * @param ryAbs y-radius
	 * @param rotateX x-axis-rotation in degrees, may be null
	 * @return this builder
	 */
	public final PathBuilder arcTo(double x, double y, double rxAbs, double ryAbs, boolean largeArcFlag,
			boolean sweepFlag, String rotateX) {
		// ry falls back to |rx| and then to the vertical gap to the end; rx falls back only to the
		// horizontal gap. With rx 0 and ry 5, going from (0,0) to (8,3) gives rx 8.
		double rx;
		double ry;
		if(ryAbs != 0.0) {
			ry = Math.abs(ryAbs);
		} else if(rxAbs != 0.0) {
			ry = Math.abs(rxAbs);
		} else {
			ry = Math.abs(y - this.currentY);
		}
		if(rxAbs != 0.0) {
			rx = Math.abs(rxAbs);
		} else {
			rx = Math.abs(x - this.currentX);
		}
		if(SvgUtils.doubleEquals(rx, 0.0) || SvgUtils.doubleEquals(ry, 0.0) || (SvgUtils.doubleEquals(x, this.currentX)
				&& SvgUtils.doubleEquals(y, this.currentY))) {
			return this.moveTo(x, y);
		}
		// Non-zero radius
		double startX = this.currentX;
		double startY = this.currentY;
		boolean sweepCounterClockwise = !sweepFlag;

		// rotate and translate coordinate system
		double angle = 0.0;
		if(rotateX != null) {
			angle = SvgUtils.parseDouble(rotateX) * Math.PI / 180;
		}
		double cosAngle = Math.cos(angle);
		double sinAngle = Math.sin(angle);
		// (newPX, newPY) is the half chord turned by minus the rotation, that is, the end point
		// seen from the chord midpoint in the ellipse's own axes.
		double dX = (x - startX);
		double dY = (y - startY);
		double newPX = dX * cosAngle / 2 + dY * sinAngle / 2;
		double newPY = dX * -sinAngle / 2 + dY * cosAngle / 2;

		// check if radius is large enough
		double a = rx * rx * ry * ry;
		double b = rx * rx * newPY * newPY;
		double c = ry * ry * newPX * newPX;
		// d equals rx²ry²(1 − newPX²/rx² − newPY²/ry²), which is negative when the half chord does
		// not fit inside the ellipse.
		double d = a - b - c;

		// center relative to the start point
		double cppX;
		double cppY;
		// Both radii grow by sqrt(1 − d/a) until the ellipse just spans the chord, and the centre
		// is the chord midpoint.
		if(d < 0) {
			double rr = Math.sqrt(1 - d / a);
			rx *= rr;
			ry *= rr;
			cppX = dX / 2;
			cppY = dY / 2;
		} else {
			// The sign of root picks one of the two possible centres; it is negative when
			// largeArcFlag differs from sweepFlag.
			double root = Math.sqrt(d / (b + c));
			if(largeArcFlag == sweepCounterClockwise) {
				root = -root;
			}
			double rotatedX = newPY * -root * rx / ry;
			double rotatedY = root * newPX * ry / rx;
			cppY = rotatedY * cosAngle + rotatedX * sinAngle + dY / 2;
			cppX = cosAngle * rotatedX - sinAngle * rotatedY + dX / 2;
		}

		// compute start and end angles
		double ux = cosAngle / rx;
		double uy = sinAngle / rx;
		double mx = -sinAngle / ry;
		double my = cosAngle / ry;
		// Rotation and scaling are undone, so theta1 is the start point's angle around the centre
		// and dTheta is the end point's angle, not a difference.
		double theta1 = Math.atan2(-cppX * mx + -cppY * my, -cppX * ux + -cppY * uy);
		double dTheta = Math.atan2(my * (dY - cppY) + mx * (dX - cppX), ux * (dX - cppX) + (dY - cppY) * uy);
		double cX = cppX + startX;
		double cY = cppY + startY;
		double endX = dX + startX;
		double endY = dY + startY;
		if(this.startX == null) {
			this.startX = Double.valueOf(this.currentX);
			this.startY = Double.valueOf(this.currentY);
		}
		this.currentX = this.controlX = endX;
		this.currentY = this.controlY = endY;
		this.onArcTo(startX, startY, endX, endY, cX, cY, rx, ry, theta1, dTheta, sweepFlag, rotateX);
		return this;
	}

	public void onArcTo(double x1, double y1, double x2, double y2, double cx, double cy, double rx, double ry,
			double theta1, double dTheta, boolean sweepLargeArc, String rotateX) {
		double angle = 0.0;
		if(rotateX != null) {
			angle = SvgUtils.parseDouble(rotateX) * Math.PI / 180;
		}
		double cosAngle = Math.cos(angle);
		double sinAngle = Math.sin(angle);
		double a00 = cosAngle * rx;
		double a01 = -sinAngle * ry;
		double a10 = sinAngle * rx;
		double a11 = cosAngle * ry;
		double k = (dTheta - theta1);
		// arcTo passes sweepFlag here. k is made non-negative when it is false and non-positive
		// when it is true, so start π/2, end 0 and false give 3π/2.
		if(k < 0 && !sweepLargeArc) {
			k += 2 * Math.PI;
		} else if(k > 0 && sweepLargeArc) {
			k -= 2 * Math.PI;
		}

		// approximate the arc with one cubic curve per quarter turn at most
		int iteration = (int) Math.ceil(Math.abs(k / (Math.PI / 2)));
		double inc = k / iteration;
		double b = ((4.0 / 3.0) * Math.tan(inc / 4));

		double cosTheta = Math.cos(theta1);
		double sinTheta = Math.sin(theta1);
		for(int i = 0; i < iteration; i++) {
			double x0 = cosTheta - b * sinTheta;
			double y0 = sinTheta + cosTheta * b;
			theta1 += inc;
			cosTheta = Math.cos(theta1);
			sinTheta = Math.sin(theta1);
			double x0_ = cosTheta + b * sinTheta;
			double y0_ = sinTheta - b * cosTheta;
			double x3 = a01 * sinTheta + (a00 * cosTheta + cx);
			double y3 = a11 * sinTheta + (a10 * cosTheta + cy);
			double xc1 = a00 * x0 + cx + a01 * y0;
			double yc1 = x0 * a10 + cy + y0 * a11;
			double xc2 = a01 * y0_ + (a00 * x0_ + cx);
			double yc2 = a11 * y0_ + (a10 * x0_ + cy);
			this.onCubicTo(x1, y1, xc1, yc1, xc2, yc2, x3, y3);
			x1 = x3;
			y1 = y3;
		}
	}

	/**
	 * Nulls choose the case. A null x2 reflects the last control and makes (x1, y1) the next
	 * point. A null x3 makes a quadratic that is raised to a cubic. Otherwise the three points are
	 * two controls and an end. A null y beside a non-null x counts as 0.
	 */
	public final PathBuilder curveTo(double x1, double y1, Double x2, Double y2, Double x3, Double y3) {
		double startX = this.currentX;
		double startY = this.currentY;
		double secondX = (x2 == null) ? 0.0 : x2;
		double secondY = (y2 == null) ? 0.0 : y2;
		double thirdX = (x3 == null) ? 0.0 : x3;
		double thirdY = (y3 == null) ? 0.0 : y3;
		double xControl1 = x1;
		double yControl1 = y1;
		if(x2 == null) {
			// reflect the previous control point; (x1, y1) becomes the next point
			xControl1 = startX*2.0 - this.controlX;
			yControl1 = startY*2.0 - this.controlY;
			secondX = x1;
			secondY = y1;
		}
		double xControl2;
		double yControl2;
		double xEnd;
		double yEnd;
		if(x3 == null) {
			// quadratic curve, raised to a cubic one
			this.controlX = xControl1;
			this.controlY = yControl1;
			xControl2 = (2.0 * xControl1 + secondX) / 3.0;
			yControl2 = (2.0 * yControl1 + secondY) / 3.0;
			xControl1 = (2.0 * xControl1 + startX) / 3.0;
			yControl1 = (2.0 * yControl1 + startY) / 3.0;
			xEnd = secondX;
			yEnd = secondY;
		} else {
			this.controlX = secondX;
			this.controlY = secondY;
			xControl2 = secondX;
			yControl2 = secondY;
			xEnd = thirdX;
			yEnd = thirdY;
		}

		if(this.startX == null) {
			this.startX = Double.valueOf(startX);
			this.startY = Double.valueOf(startY);
		}

		this.currentX = xEnd;
		this.currentY = yEnd;
		this.onCubicTo(startX, startY, xControl1, yControl1, xControl2, yControl2, xEnd, yEnd);
		return this;
	}

	public final PathBuilder rCurveTo(double x1, double y1, Double x2, Double y2, Double x3, Double y3) {
		double startX = this.currentX;
		double startY = this.currentY;
		return this.curveTo(startX + x1, startY + y1, x2 == null ? null : x2.doubleValue() + startX,
				y2 == null ? null : y2.doubleValue() + startY,
				x3 == null ? null : startX + x3.doubleValue(), y3 == null ? null : y3.doubleValue() + startY);
	}

	/**
	 * Moves go to onQuadTo from the old point, not to onMoveTo. Resetting the control point makes
	 * a following smooth curve start its control here.
	 */
	public final PathBuilder moveTo(double x, double y) {
		if(this.startX == null) {
			this.startX = Double.valueOf(this.currentX);
			this.startY = Double.valueOf(this.currentY);
		}
		double oldX = this.currentX;
		double oldY = this.currentY;
		this.currentX = this.controlX = x;
		this.currentY = this.controlY = y;
		this.onQuadTo(oldX, oldY, x, y);
		return this;
	}

	public final PathBuilder rMoveTo(double x, double y) {
		return this.moveTo(this.currentX + x, this.currentY + y);
	}

	/**
	 * A line is reported as moveTo reports it, through onQuadTo. onLineTo is the closing segment
	 * (Z in ShapeComponent), which RecordingPathBuilder records as a close.
	 */
	public final PathBuilder lineTo(double x, double y) {
		return this.moveTo(x, y);
	}

	public final PathBuilder rLineTo(double x, double y) {
		return this.lineTo(this.currentX + x, this.currentY + y);
	}

	/**
	 * Returns null for null or unparsable text, where SvgUtils.parseDouble gives 0.
	 */
	public static Double parseDoubleOrNull(String number) {
		Double d = null;
		if(number != null) {
			try {
				d = Double.parseDouble(number);
			} catch(Exception ignored) {}
		}
		return d;
	}

	/**
	 * Only null and "0" are false.
	 */
	public static boolean parseBoolean(String value) {
		return value != null && !"0".equals(value);
	}
}
