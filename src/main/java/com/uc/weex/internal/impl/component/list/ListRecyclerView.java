package com.uc.weex.internal.impl.component.list;

import android.content.Context;

import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.uc.weex.internal.impl.ThemeListener;
import com.uc.weex.internal.impl.WeexPageImpl;
import com.uc.weex.internal.impl.component.ThemeUtils;

public final class ListRecyclerView extends WXRecyclerView implements ThemeListener {
    WeexPageImpl page;

    public ListRecyclerView(Context context) {
        // scrollViewStyle is the default style attribute.
        super(context, null, android.R.attr.scrollViewStyle);
    }

    @Override
    public final void onThemeChanged(int isNightTheme) {
        ThemeUtils.applyTheme(this, isNightTheme);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.page != null) {
            // Registration happens in ListBounceView's constructor. Attaching the view again does
            // not add it back, so theme changes stop after the first detach.
            this.page.themeListeners.remove(this);
        }
    }
}
