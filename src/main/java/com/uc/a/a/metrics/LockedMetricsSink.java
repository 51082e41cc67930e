/*
 * Keeps one set of counters for the whole process, keyed only by metrics type, and does each
 * update while holding the lock on the map.
 */
package com.uc.a.a.metrics;

import com.uc.a.a.util.StringUtil;

import java.util.HashMap;

final class LockedMetricsSink extends AbstractMetricsSink {
    private final HashMap<MetricsType, String> counters = new HashMap<MetricsType, String>();

    public LockedMetricsSink() {
    }

    @Override
    public final void increment(String sourceKey,
    		MetricsType metricsType) {
        // sourceKey is ignored, so every source adds to the same per-type count. A missing or
        // non-numeric stored string parses as 0, so after setValue("abc") an increment stores "1".
        synchronized (counters) {
            long currentCount = StringUtil.parseLongOrZero(counters
                    .get(metricsType));
            currentCount += 1;
            counters.put(metricsType, String
                    .valueOf(currentCount));
        }
    }

    @Override
    public final void addValue(String sourceKey,
    		MetricsType metricsType, long value) {
        synchronized (counters) {
            long currentCount = StringUtil.parseLongOrZero(counters
                    .get(metricsType));
            currentCount += value;
            counters.put(metricsType, String
                    .valueOf(currentCount));
        }
    }

    @Override
    public final void setValue(String sourceKey,
    		MetricsType metricsType, String value) {
        synchronized (counters) {
            counters.put(metricsType, value);
        }
    }
}
