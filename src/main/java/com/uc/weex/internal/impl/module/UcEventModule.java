package com.uc.weex.internal.impl.module;

/**
 * The module registered as "uc-event".
 */
public class UcEventModule {
}
