package com.uc.weex.internal.impl.module;

/**
 * The module registered as "uc-dom".
 */
public class DomModule {
}
