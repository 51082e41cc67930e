package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open italic element began until its end tag.
 */
final class ItalicMarker {
}
