package com.uc.weex.internal.impl.module;

/**
 * The module registered as "uc-jsBridge".
 */
public class JsBridgeModule {
}
