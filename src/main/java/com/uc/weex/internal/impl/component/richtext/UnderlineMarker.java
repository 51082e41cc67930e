package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open underline element began until its end tag.
 */
final class UnderlineMarker {
}
