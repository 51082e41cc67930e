package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open heading began; level 0 is h1.
 */
final class HeadingMarker {
    final int level;

    HeadingMarker(int level) {
        this.level = level;
    }
}
