package com.uc.weex.internal.impl.component.richtext;

/**
 * The dom object registered as "uc-rich-text".
 */
public class RichTextHolderComponent extends com.taobao.weex.c.m {
}
