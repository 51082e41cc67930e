package com.uc.weex.internal.impl.component.pager;

/**
 * The dom object registered as "uc-pager-item".
 */
public class PagerItemHolderComponent extends com.taobao.weex.c.m {
}
