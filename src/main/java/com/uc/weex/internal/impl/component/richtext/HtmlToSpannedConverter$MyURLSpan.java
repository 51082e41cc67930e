package com.uc.weex.internal.impl.component.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * URL span that also carries the element's id attribute.
 */
class HtmlToSpannedConverter$MyURLSpan extends URLSpan {
    String elementId;

    HtmlToSpannedConverter$MyURLSpan(String url, String id) {
        super(url);
        this.elementId = id;
    }

    // Leaves the link text drawn without link styling
    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
