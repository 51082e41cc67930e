package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open monospace element began until its end tag.
 */
final class MonospaceMarker {
}
