package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open small element began until its end tag.
 */
final class SmallMarker {
}
