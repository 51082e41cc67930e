// Stand-in for the rendering SDK's list view on the support RecyclerView.
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.mini.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WXRecyclerView extends RecyclerView {
    public WXRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the list up for orientation (1 down, 0 across); the plain stand-in list runs down. */
    public void c(Context context, int orientation) {
        setVerticalScrollBarEnabled(orientation == 1);
        setHorizontalScrollBarEnabled(orientation != 1);
    }
}
