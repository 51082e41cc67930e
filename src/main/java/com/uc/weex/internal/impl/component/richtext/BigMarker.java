package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open big element began until its end tag.
 */
final class BigMarker {
}
