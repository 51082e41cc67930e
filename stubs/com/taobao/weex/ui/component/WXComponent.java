// Stand-in for the rendering SDK's component root type: the host view and the host lifecycle hooks.
package com.taobao.weex.ui.component;

import android.view.View;

public abstract class WXComponent {
    /** The host view, null for a component without one. */
    public View ys;

    WXComponent() {
    }

    /** The host resumed. */
    public void eS() {
    }

    /** The host paused. */
    public void eR() {
    }

    public void onActivityDestroy() {
    }
}
