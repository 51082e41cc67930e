package com.uc.weex.internal.impl.component.svg;

import com.taobao.weex.c.m;
import com.taobao.weex.l;
import com.taobao.weex.ui.component.bk;

/**
 * The rect shape under its other registered name.
 */
public class RectangleComponent extends RectComponent {
	public RectangleComponent(l instance, m basicComponentData, bk parent, boolean isLazy) {
		super(instance, basicComponentData, parent, isLazy);
	}
}
