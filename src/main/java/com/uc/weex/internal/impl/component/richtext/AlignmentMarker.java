package com.uc.weex.internal.impl.component.richtext;

import android.text.Layout;

/**
 * Marks where an aligned div began. "center" and "right" (any case) centre and right-align; any
 * other text aligns left.
 */
final class AlignmentMarker {
    final Layout.Alignment alignment;

    AlignmentMarker(String align) {
        if ("center".equalsIgnoreCase(align)) {
            this.alignment = Layout.Alignment.ALIGN_CENTER;
        } else if ("right".equalsIgnoreCase(align)) {
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            this.alignment = Layout.Alignment.ALIGN_NORMAL;
        }
    }
}
