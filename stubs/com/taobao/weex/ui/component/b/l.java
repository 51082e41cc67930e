// Stand-in for the rendering SDK's list component: a bounce view around a recycler view whose
// items are the host views of the list's children.
package com.taobao.weex.ui.component.b;

import android.content.Context;
import android.mini.support.v7.widget.RecyclerView;
import android.mini.support.v7.widget.at;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.c.m;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.ui.component.r;
import com.taobao.weex.ui.component.w;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

public class l extends bk {
    public l(com.taobao.weex.l instance, m dom, bk parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }

    /** Makes the list's host view for the orientation (1 down). */
    protected BounceRecyclerView b(Context context, int orientation) {
        return new BounceRecyclerView(context, orientation, true);
    }

    /**
     * The list's size for its content box (device px, 0 unknown): an unknown height, or one above
     * the screen's, becomes the screen's height, so that the items scroll inside the list.
     */
    protected w G(int width, int height) {
        int screen = yv.mContext.getResources().getDisplayMetrics().heightPixels;
        w size = new w();
        size.width = width;
        size.height = height <= 0 || height > screen ? screen : height;
        return size;
    }

    /** The host view, whose scrolling the instance's scroll listener hears. */
    @Override
    protected View d(Context context) {
        BounceRecyclerView view = b(context, 1);
        ((RecyclerView) view.EF).a(new at() {
            @Override
            public void b(RecyclerView rv, int dx, int dy) {
                OnWXScrollListener listener = ((WXSDKInstance) yv).getScrollListener();
                if (listener != null) {
                    listener.onScrolled(rv, dx, dy);
                }
            }

            @Override
            public void d(RecyclerView rv, int newState) {
                OnWXScrollListener listener = ((WXSDKInstance) yv).getScrollListener();
                if (listener != null) {
                    listener.onScrollStateChanged(rv, 0, 0, newState);
                }
            }
        });
        return view;
    }

    /** Sizes the host view by G once the attributes and style are set. */
    @Override
    public void ag(Object dom) {
        ViewGroup.LayoutParams params = ys.getLayoutParams();
        w size = G(Float.isNaN(yu.width) ? 0 : Math.round(yu.width), Math.round(yu.dJ()));
        if (size.width > 0) {
            params.width = size.width;
        }
        if (size.height > 0) {
            params.height = size.height;
        }
        ys.setLayoutParams(params);
    }

    /** Inserts child at index (at the end when out of range) and shows its host view as that item. */
    @Override
    public void b(r child, int index) {
        int at = index < 0 || index > wm.size() ? wm.size() : index;
        wm.add(at, child);
        if (child.ys != null) {
            int item = 0;
            for (int i = 0; i < at; i++) {
                item += wm.get(i).ys != null ? 1 : 0;
            }
            ((RecyclerView) ((BounceRecyclerView) ys).EF).addItem(child.ys, item);
        }
    }
}
