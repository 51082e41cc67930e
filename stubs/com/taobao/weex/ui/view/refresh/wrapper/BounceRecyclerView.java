// Stand-in for the rendering SDK's bounce wrapper of a list: a FrameLayout around the inner
// recycler view.
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.ui.view.listview.WXRecyclerView;

public class BounceRecyclerView extends FrameLayout {
    /** The inner view, made by k. */
    public View EF;
    /** The list's orientation (1 down, 0 across). */
    public int ht;

    /** bounce: whether the list shows the over-scroll effect at its ends. */
    public BounceRecyclerView(Context context, int orientation, boolean bounce) {
        super(context);
        this.ht = orientation;
        this.EF = k(context);
        EF.setOverScrollMode(bounce ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
        addView(EF, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the inner view. */
    public View k(Context context) {
        return l(context);
    }

    /** Makes the inner recycler view for the orientation ht. */
    public WXRecyclerView l(Context context) {
        WXRecyclerView view = new WXRecyclerView(context, null, 0);
        view.c(context, ht);
        return view;
    }
}
