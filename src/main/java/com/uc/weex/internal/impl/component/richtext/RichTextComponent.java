/*
 * Shows HTML set through the value property in a TextView. Each time value or maxLength changes,
 * show builds a fresh converter from the current HTML, an ImageGetter bound to the view and a
 * TagSoup parser. It then replaces the view's whole text with the converted result.
 */
package com.uc.weex.internal.impl.component.richtext;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.ui.component.r;

import org.ccil.cowan.tagsoup.Parser;

/**
 * uc-rich-text: shows the HTML of its "value" as styled text, cut after "maxLength" source
 * characters when that is set.
 */
public class RichTextComponent extends r {
    private String html;
    // -1 means no limit
    private int maxLength = -1;

    public RichTextComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }

    @Override
    protected View d(Context context) {
        return new TextView(context);
    }

    @WXComponentProp(name = "value")
    public void setValue(String html) {
        this.html = html;
        show();
    }

    @WXComponentProp(name = "maxLength")
    public void setMaxLength(int maxLength) {
        // Both setters redisplay, so the properties may arrive in either order. If maxLength comes
        // first, the view is only cleared, and the later value is then shown cut to that limit.
        this.maxLength = maxLength;
        show();
    }

    private void show() {
        TextView view = (TextView) this.ys;
        // With no value set yet, the view is emptied instead of converting anything.
        if (this.html == null) {
            view.setText(null);
            return;
        }
        HtmlToSpannedConverter converter = new HtmlToSpannedConverter(this.html, new ImageGetter(view), null, new Parser(), this.maxLength);
        view.setText(converter.toSpanned(this.maxLength));
    }
}
