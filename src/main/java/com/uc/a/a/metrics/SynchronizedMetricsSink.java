/*
 * Keeps counters per source key and metrics type in one shared TwoKeyMap, and does each
 * read-modify-write while holding that map's lock.
 */
package com.uc.a.a.metrics;

import com.uc.a.a.util.StringUtil;
import com.uc.a.a.util.TwoKeyMap;

/**
 * 计数器实现,以同步的方式进行更新
 *
 * */
final class SynchronizedMetricsSink extends AbstractMetricsSink {
    /**
     * Different source keys, such as one per collector, get separate counts for the same type.
     */
    private final TwoKeyMap<String, MetricsType, String> counters = new TwoKeyMap<String, MetricsType, String>();

    public SynchronizedMetricsSink() {

    }

    @Override
    public final void increment(String sourceKey, MetricsType metricsType) {
        // The lock covers both the read and the put, so two concurrent increments of the same key
        // and type give 2, not 1. An absent or non-numeric entry starts at 0.
        synchronized (counters) {
            long currentCount = StringUtil.parseLongOrZero(counters
                    .get(sourceKey, metricsType));
            currentCount += 1;
            counters.put(sourceKey, metricsType, String.valueOf(currentCount));
        }
    }

    @Override
    public final void addValue(String sourceKey, MetricsType metricsType,
            long value) {
        synchronized (counters) {
            long currentCount = StringUtil.parseLongOrZero(counters
                    .get(sourceKey, metricsType));
            currentCount += value;
            counters.put(sourceKey, metricsType, String.valueOf(currentCount));
        }
    }

    @Override
    public final void setValue(String sourceKey, MetricsType metricsType,
            String value) {
        synchronized (counters) {
            counters.put(sourceKey, metricsType, value);
        }
    }
}
