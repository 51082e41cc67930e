// Stand-in for the rendering SDK's container component: children and a FrameLayout host view.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.c.m;
import com.taobao.weex.l;

import java.util.ArrayList;
import java.util.List;

public class bk extends r {
    public final List<r> wm = new ArrayList<>();

    public bk(l instance, m dom, bk parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }

    public r ai(int index) {
        return wm.get(index);
    }

    /** Inserts child at index (at the end when out of range) and adds its host view to this one's. */
    public void b(r child, int index) {
        int at = index < 0 || index > wm.size() ? wm.size() : index;
        wm.add(at, child);
        if (ys instanceof ViewGroup && child.ys != null && child.ys.getParent() == null) {
            ViewGroup group = (ViewGroup) ys;
            group.addView(child.ys, Math.min(at, group.getChildCount()));
        }
    }

    @Override
    protected View d(Context context) {
        return new FrameLayout(context);
    }

    @Override
    public void eS() {
        for (r child : new ArrayList<>(wm)) {
            child.eS();
        }
    }

    @Override
    public void eR() {
        for (r child : new ArrayList<>(wm)) {
            child.eR();
        }
    }

    @Override
    public void onActivityDestroy() {
        for (r child : new ArrayList<>(wm)) {
            child.onActivityDestroy();
        }
    }
}
