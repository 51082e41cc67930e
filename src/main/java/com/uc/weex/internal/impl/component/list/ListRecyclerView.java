/*
 * Inner list view that restyles itself through ThemeUtils when its page reports a theme change. It
 * keeps its listener registration in step with window attachment.
 */
package com.uc.weex.internal.impl.component.list;

import android.content.Context;

import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.uc.weex.internal.impl.ThemeListener;
import com.uc.weex.internal.impl.WeexPageImpl;
import com.uc.weex.internal.impl.component.ThemeUtils;

public final class ListRecyclerView extends WXRecyclerView implements ThemeListener {
    /**
     * Set by ListBounceView's constructor; null means no page was found, and the attach and detach
     * hooks then do nothing.
     */
    WeexPageImpl page;

    public ListRecyclerView(Context context) {
        super(context, null, android.R.attr.scrollViewStyle);
    }

    @Override
    public final void onThemeChanged(int isNightTheme) {
        ThemeUtils.applyTheme(this, isNightTheme);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens in ListBounceView's constructor. Attaching the view again after a
        // detach adds it back.
        if (this.page != null && !this.page.themeListeners.contains(this)) {
            this.page.themeListeners.add(this);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.page != null) {
            this.page.themeListeners.remove(this);
        }
    }
}
