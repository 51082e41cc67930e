package com.uc.weex;

/**
 * What the hot refresh manager needs from a page: the bundle it shows, and a way to render it again.
 */
public interface HotRefreshAdapter {
    String getBundleUrl();

    void refreshIntance();
}
