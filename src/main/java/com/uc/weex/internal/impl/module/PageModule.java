package com.uc.weex.internal.impl.module;

/**
 * The module registered as "uc-page".
 */
public class PageModule {
}
