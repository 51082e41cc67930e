package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open bold element began until its end tag.
 */
final class BoldMarker {
}
