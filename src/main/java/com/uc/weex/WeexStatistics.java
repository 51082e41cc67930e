package com.uc.weex;

/**
 * The host's statistics sink for the framework's init durations and exceptions.
 */
public interface WeexStatistics {
    void statDurationBegin(String key);

    void statDurationEnd(String key);

    void statException(String errCode, String errMsg, String fatal);

    /**
     * The keys of the durations, counters and FPS samples reported to the host.
     */
    enum Type {
        STAT_DURATION_INIT_FRAMEWORK_NATIVE,
        STAT_DURATION_INIT_FRAMEWORK_JS,
        STAT_DURATION_INIT_FRAMEWORK_TOTAL,
        STAT_DURATION_INIT_APP_RENDER,
        STAT_DURATION_INIT_APP_T2,
        STAT_DURATION_INIT_APP_JS,
        STAT_DURATION_INIT_APP_TOTAL,
        STAT_APP_RENDER_COUNTER,
        STAT_APP_BLANK_COUNTER,
        STAT_KEY_FPS_ON_ROOTVIEW_T1,
        STAT_KEY_FPS_ON_LISTVIEW_SCROLL
    }
}
