package com.uc.weex.internal.impl.component.richtext;

/**
 * Marks where an open link began, with its href and id.
 */
final class LinkMarker {
    final String href;
    final String id;

    LinkMarker(String href, String id) {
        this.href = href;
        this.id = id;
    }
}
