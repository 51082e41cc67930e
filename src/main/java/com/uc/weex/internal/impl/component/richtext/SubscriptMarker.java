package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open subscript element began until its end tag.
 */
final class SubscriptMarker {
}
