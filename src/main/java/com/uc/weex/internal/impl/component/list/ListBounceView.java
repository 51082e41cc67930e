/*
 * Wraps a list's inner recycler view in a bounce container, builds that inner view as a
 * ListRecyclerView, ties it to the page's theme and reports touch-down events for the list. The
 * constructor keeps the ListComponent, reads the inner view from EF, and looks up the page through
 * WeexManagerImpl with listComponent.yv. When a page is found, it applies and subscribes to that
 * page's theme. The parent class still decides touch interception; this class only watches the
 * events go by.
 */
package com.uc.weex.internal.impl.component.list;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.component.ThemeUtils;

public final class ListBounceView extends BounceRecyclerView {
    private ListComponent listComponent;

    /**
     * k delegates to l, so both factory methods yield a ListRecyclerView.
     */
    @Override
    public final View k(Context context) {
        return this.l(context);
    }

    public ListBounceView(Context context, int orientation, ListComponent listComponent, boolean bounce) {
        super(context, orientation, bounce);
        this.listComponent = listComponent;
        // Registers the inner view for theme changes when the page is found. ListRecyclerView
        // removes itself again when it is detached from the window, and adds itself back when
        // attached again.
        ListRecyclerView lrv = (ListRecyclerView) super.EF;
        // The lookup can return null, and then the inner view gets no theme and no listener
        // registration.
        lrv.page = WeexManagerImpl.getInstance().getPageByInstance(listComponent.yv);
        if (lrv.page != null) {
            ThemeUtils.applyTheme(lrv, lrv.page.getThemeMode());
            lrv.page.themeListeners.add(lrv);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent's decision is taken first and returned unchanged, so sending the event never
        // alters interception.
        boolean onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            // Every finger going down fires the event.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only one event is sent per touch: the camelCase name wins when yu.dO() lists
                // both spellings.
                if (this.listComponent.yu.dO().contains("touchStart")) {
                    this.listComponent.yv.a(this.listComponent.yu.getRef(), "touchStart", null);
                    break;
                } else if (this.listComponent.yu.dO().contains("touchstart")) {
                    this.listComponent.yv.a(this.listComponent.yu.getRef(), "touchstart", null);
                    break;
                }
                break;
            default:
                break;
        }
        return onInterceptTouchEvent;
    }

    @Override
    public final WXRecyclerView l(Context context) {
        ListRecyclerView v = new ListRecyclerView(context);
        v.c(context, this.ht);
        return v;
    }
}
