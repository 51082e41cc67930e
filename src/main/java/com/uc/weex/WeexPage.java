package com.uc.weex;

import android.view.View;

import java.util.Map;

/**
 * One rendered page.
 */
public interface WeexPage extends InvokeObject {
    View getRootView();

    void onHostPause();

    void onHostResume();

    void onHostDestroy();

    void onBackPressed();

    void onSettingChanged(String key);

    void onOrientationChange(int orientation, int width, int height);

    void onFullScreenChange(int width, int height);

    void emit(String eventName, Map<String, Object> params);

    void emit(String eventName, String jsonParam);

    View getViewByRef(String ref);

    boolean isPreCreated();

    View getWindow();

    void setWindow(View windowView);

    /**
     * Called by the host when the page's view leaves the window; counts a blank page when nothing
     * was shown yet.
     */
    void onWeexViewDetached();

    /**
     * The host's theme setting: 0 for day, any other value for night.
     */
    int getThemeMode();
}
