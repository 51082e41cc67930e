package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open superscript element began until its end tag.
 */
final class SuperscriptMarker {
}
