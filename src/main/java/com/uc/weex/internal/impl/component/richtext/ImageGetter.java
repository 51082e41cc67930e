package com.uc.weex.internal.impl.component.richtext;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.weex.w;

/**
 * Gives each img of a rich text a drawable of the img's size, which shows the picture once the
 * SDK's image adapter has loaded src into it, and redraws the text then.
 */
final class ImageGetter {
    private final TextView textView;

    ImageGetter(TextView textView) {
        this.textView = textView;
    }

    /**
     * Returns null, and the img is left out, for an empty src or when no image adapter is set.
     */
    final Drawable getDrawable(String src, int width, int height) {
        com.taobao.weex.a.j adapter = w.db().imageAdapter();
        if (TextUtils.isEmpty(src) || adapter == null) {
            return null;
        }
        final InsetDrawable drawable = new InsetDrawable(null, 0);
        drawable.setBounds(0, 0, width, height);
        adapter.a(src, new ImageView(this.textView.getContext()) {
            @Override
            public void setImageDrawable(Drawable image) {
                super.setImageDrawable(image);
                drawable.setDrawable(image);
                ImageGetter.this.textView.invalidate();
            }
        }, null, null);
        return drawable;
    }
}
