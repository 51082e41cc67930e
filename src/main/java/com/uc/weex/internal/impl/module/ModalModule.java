package com.uc.weex.internal.impl.module;

/**
 * The module registered as "uc-modal".
 */
public class ModalModule {
}
