/*
 * Parses the points property into x, y pairs and builds a Path that moves to the first pair and
 * draws straight lines through the rest; Polygon reuses the parsing.
 */
package com.uc.weex.internal.impl.component.svg;

import android.graphics.Path;

import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.utils.am;

public class Polyline extends SvgBase {
	
	public Polyline(l instance, m basicComponentData, bk parent,
			boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}
	
	protected float[] points;
	private int pointsHash;
	
	@WXComponentProp(name = "points")
	public void setPoints(String value) {
	    if (value != null) {
	        // A value with the same hashCode as the last one seen is ignored, and the hash is
	        // stored even when too few numbers follow.
	        int hash = value.hashCode();
	        if (hash != pointsHash) {
	            pointsHash = hash;
	            // Runs of commas, pipes and whitespace separate the numbers. "0,0 10,0 5" gives 5
	            // tokens, cut to 4; fewer than 4 leave points unchanged.
	            String[] segments = value.split("[,|\\s]+");
        		if (segments.length >= 4) {
        			int len;
        			if (segments.length %2 == 0) {
        				len = segments.length;
        			} else {
        				len = segments.length - 1;
        			}
        			float[] vertices = new float[len];
        			points = vertices;
        			for(int i = 0; i < len; i++) {
        				points[i] = am.m(SvgUtils.parseFloat(segments[i]));
                    }
            		SvgUtils.markDirty(yt, this);
        		}
	        }
        }
    }
	
	@Override
	protected Path createPath() {
		try {
			if (points != null) {
				Path path = new Path();
				path.moveTo(points[0], points[1]);
				for (int i=2; i < points.length; ) {
					path.lineTo(points[i++], points[i++]);
				}
				return path;
			}
		} catch (Exception ignored) {}
		return null;
	}
}
