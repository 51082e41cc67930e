package com.uc.weex;

import android.view.View;

import java.util.Map;

/**
 * The host's side of one page: bundle loading, settings, scrolling and the page's statistics.
 */
public interface WeexPageClient {
    /**
     * Returns the bundle text, or null to let the page read the file itself.
     */
    String loadFile(String bundleUrl);

    void setAppName(String appName);

    void statDurationBegin(String key);

    void statDurationEnd(String key);

    void statCounter(String key);

    void statFPSBegin(String key);

    void statFPSEnd(String key);

    void statException(String errCode, String errMsg, String arg);

    void handleException(String instanceId, String errCode, String msg, Map<String, Object> bundleInfo);

    void onScrolled(View view, int dx, int dy);

    void onScrollStateChanged(View view, int dx, int dy, int newState);

    /**
     * Key 3 is the theme: 0 for the day theme, any other value for night.
     */
    int getIntSetting(int key);

    String getStringSetting(int key);
}
