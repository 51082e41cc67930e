/*
 * Builds a closed outline from the inherited points: Polyline's path plus a final line back to the
 * first vertex.
 */
package com.uc.weex.internal.impl.component.svg;

import android.graphics.Path;

import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.bk;

public class Polygon extends Polyline {
	public Polygon(l instance, m basicComponentData, bk parent,
			boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}
	
	@Override
	protected final Path createPath() {
		try {
			// When points is set it holds at least two pairs, since setPoints keeps out inputs
			// with fewer than four numbers.
			if (points != null) {
				Path path = new Path();
				path.moveTo(points[0], points[1]);
				for (int i=2; i < points.length; ) {
					path.lineTo(points[i++], points[i++]);
				}
                path.lineTo(points[0], points[1]);
				return path;
			}
		} catch (Exception ignored) {}
		
		return null;
	}
}
