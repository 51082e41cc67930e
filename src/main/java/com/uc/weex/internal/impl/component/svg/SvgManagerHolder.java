/*
 * Holds the one shared SvgThreadManager, created when this class loads.
 */
package com.uc.weex.internal.impl.component.svg;

public final class SvgManagerHolder {
	private static final SvgThreadManager instance = new SvgThreadManager();

	public static SvgThreadManager getInstance() {
		return instance;
	}
}
