/*
 * Turns list scrolls into "scroll" events on the ListComponent, sent only when its ScrollThrottle
 * allows and yu.dO() lists "scroll". Each event carries offsets, content size and the view's
 * measured size. Every value except offsetX, which is always 0, is passed through am.p.
 */
package com.uc.weex.internal.impl.component.list;

import android.mini.support.v7.widget.RecyclerView;
import android.mini.support.v7.widget.at;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.r;
import com.taobao.weex.utils.am;

import java.util.HashMap;
import java.util.Map;

final class ListScrollListener extends at {
    final ListComponent listComponent;

    ListScrollListener(ListComponent component) {
        this.listComponent = component;
    }

    /**
     * Scroll state changes send nothing.
     */
    @Override
    public final void d(RecyclerView view, int newState) {
    }

    @Override
    public final void b(RecyclerView view, int dx, int dy) {
        int contentHeight = 0;
        int offsetY = 0;
        if (this.listComponent.scrollThrottle.shouldDispatch(dx, dy) && this.listComponent.yu.dO().contains("scroll")) {
            Map<String, Object> params = new HashMap<>();
            params.put("offsetX", 0);
            if (view.getChildCount() > 0) {
                // offsetY is the dL gap between the item of the first attached child and item 0 in
                // wm, and stays 0 when no child is attached.
                int firstVisibleItemPosition = view.E(view.getChildAt(0)).bx();
                offsetY = (int) (this.listComponent.wm.get(firstVisibleItemPosition).yu.dL() - this.listComponent.wm.get(0).yu.dL());
            }
            params.put("offsetY", am.p(offsetY));
            params.put("contentWidth", am.p(view.getWidth()));
            for (r child : this.listComponent.wm) {
                m domObject = child.yu;
                // Example: two children with dJ 100, wG.get(1) 10 and wG.get(3) 5 give 230; the
                // running sum is truncated to int after each child.
                contentHeight = (int) ((domObject.dJ() + domObject.wg.wG.get(1)) + domObject.wg.wG.get(3) + contentHeight);
            }
            params.put("contentHeight", am.p(contentHeight));
            params.put("measuredWidth", am.p(view.getWidth()));
            params.put("measuredHeight", am.p(view.getHeight()));
            this.listComponent.yv.a(this.listComponent.getRef(), "scroll", params);
        }
    }
}
