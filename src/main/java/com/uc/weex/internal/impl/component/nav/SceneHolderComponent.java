package com.uc.weex.internal.impl.component.nav;

/**
 * The dom object registered as "uc-scene".
 */
public class SceneHolderComponent extends com.taobao.weex.c.m {
}
