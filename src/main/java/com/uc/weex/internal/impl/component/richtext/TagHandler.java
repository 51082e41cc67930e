package com.uc.weex.internal.impl.component.richtext;

/**
 * Lets the converter skip tags while the handler is ignoring content.
 */
interface TagHandler {
    boolean isIgnoring();
}
