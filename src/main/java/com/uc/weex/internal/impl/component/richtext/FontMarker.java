package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open font element began, with its color, face and size (device px, 0 for none).
 */
final class FontMarker {
    final String color;
    final String face;
    final int size;

    FontMarker(String color, String face, int size) {
        this.color = color;
        this.face = face;
        this.size = size;
    }
}
