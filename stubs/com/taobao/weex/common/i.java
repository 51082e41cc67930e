// Stand-in for the rendering SDK's image strategy handed to the image adapter.
package com.taobao.weex.common;

import android.widget.ImageView;

public class i {
    public boolean isClipping;
    public boolean isSharpen;
    public String placeHolder;
    /** Told when the image has loaded (or failed); null when nobody waits. */
    public Listener th;

    public interface Listener {
        void a(ImageView view, boolean success);
    }
}
