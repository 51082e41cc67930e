/*
 * A list component whose view is a ListBounceView, with bounce turned off and layout size reduced
 * to the content box when any ancestor is a Pull2RefreshComponent. That ancestor check runs once
 * and is cached in animationState. Child insertion shifts indexes once an an child has appeared. A
 * scroll listener is attached when "scroll" is added, and the hasAnimation prop passes a new g or
 * null to the inner view's a.
 */
package com.uc.weex.internal.impl.component.list;

import android.content.Context;
import android.mini.support.v7.widget.am;
import android.mini.support.v7.widget.g;

import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.an;
import com.taobao.weex.ui.component.b.k;
import com.taobao.weex.ui.component.b.l;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.ui.component.r;
import com.taobao.weex.ui.component.w;
import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.uc.weex.Keep;
import com.uc.weex.internal.impl.component.ScrollThrottle;
import com.uc.weex.internal.impl.component.refresh.Pull2RefreshComponent;

public class ListComponent extends l {
    /**
     * Shared with ListScrollListener, which consults it before each scroll event.
     */
    final ScrollThrottle scrollThrottle = new ScrollThrottle();
    /**
     * Set by the first an child and never cleared.
     */
    private boolean hasAnimationChild = false;
    // -1 until checked, then 1 if inside a Pull2RefreshComponent, else 0
    int animationState = -1;

    public ListComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
    }

    @Keep
    public void scrollToBottom() {
        // Targets the last index of wm; nothing happens before the view exists.
        if (this.ys != null) {
            ((WXRecyclerView) ((BounceRecyclerView) this.ys).EF).C(this.wm.size() - 1);
        }
    }

    @Override
    public final void b(r child, int index) {
        int i_anim = 0;
        // Example: with an an child present, a plain child requested at 3 goes in at 2, while
        // index 0 and an children keep the index given.
        if (child instanceof an) {
            this.hasAnimationChild = true;
            i_anim = 1;
        }
        // Once such a child exists, later children are inserted one slot earlier
        super.b(child, (!this.hasAnimationChild || i_anim != 0 || index <= 0) ? index : index - 1);
        // k children whose yu.dO() lists "append" trigger yv.c with that name after insertion.
        if ((child instanceof k) && child.yu.dO().contains("append")) {
            this.yv.c(child.getRef(), "append");
        }
    }

    @Override
    public final void Q(String type) {
        super.Q(type);
        // Each "scroll" registration attaches a new ListScrollListener to the inner view.
        if ("scroll".equals(type)) {
            ((WXRecyclerView) ((BounceRecyclerView) this.ys).EF).a(new ListScrollListener(this));
        }
    }

    @Override
    protected final BounceRecyclerView b(Context context, int orientation) {
        // Bounce is the inverse of hasAnimationAncestor(), so it is off inside a
        // Pull2RefreshComponent; the inner view then starts with null passed to a, the same state
        // setHasAnimation(false) leaves.
        ListBounceView view = new ListBounceView(context, orientation, this, true ^ hasAnimationAncestor());
        ((WXRecyclerView) view.EF).a((am) null);
        return view;
    }

    private boolean hasAnimationAncestor() {
        // The parent chain is walked only on the first call; later calls read the cached result
        // even if the tree changes.
        if (this.animationState == -1) {
            for (r ancestor = this.yt; ancestor != null; ancestor = ancestor.yt) {
                if (ancestor instanceof Pull2RefreshComponent) {
                    this.animationState = 1;
                    return true;
                }
            }
            this.animationState = 0;
            return false;
        } else if (this.animationState == 1) {
            return true;
        } else {
            return false;
        }
    }

    @WXComponentProp(name = "hasAnimation")
    public void setHasAnimation(boolean hasAnim) {
        WXRecyclerView recyclerView = (WXRecyclerView) ((BounceRecyclerView) this.ys).EF;
        if (recyclerView == null) {
            return;
        }
        if (hasAnim) {
            // A g is installed only when iH is null, so repeated true values keep the existing
            // one.
            if (recyclerView.iH == null) {
                recyclerView.a(new g());
            }
        } else {
            recyclerView.a((am) null);
        }
    }

    @Override
    protected final w G(int contentBoxWidth, int contentBoxHeight) {
        w styles;
        // Example: inside a Pull2RefreshComponent a 300 by 500 content box yields a new w with
        // width 300, height 500 and nothing else set.
        if (hasAnimationAncestor()) {
            styles = new w();
            styles.width = contentBoxWidth;
            styles.height = contentBoxHeight;
        } else {
            styles = super.G(contentBoxWidth, contentBoxHeight);
        }
        return styles;
    }
}
