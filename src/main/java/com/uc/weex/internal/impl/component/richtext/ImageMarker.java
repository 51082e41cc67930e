package com.uc.weex.internal.impl.component.richtext;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The span that shows an img's drawable in place of its U+FFFC character.
 */
final class ImageMarker extends ImageSpan {
    ImageMarker(Drawable drawable, String src) {
        super(drawable, src);
    }
}
