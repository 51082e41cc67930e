package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open quote element began until its end tag.
 */
final class QuoteMarker {
}
