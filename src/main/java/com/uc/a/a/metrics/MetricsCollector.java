/*
 * Collects counters for one source key and passes each update on to shared sinks. The constructor
 * reads the MetricsConfig flags once and registers the matching sinks held by MetricsHolder. Each
 * public one-argument update first changes this instance's own string-valued map, then repeats the
 * same update on every registered sink under this collector's key. With the flags at 3, only the
 * synchronized sink is registered.
 */
package com.uc.a.a.metrics;

import com.uc.a.a.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MetricsCollector extends AbstractMetricsSink {
    private HashMap<MetricsType, String> counters = new HashMap<MetricsType, String>();
    private List<MetricsListener> sinks = new ArrayList<MetricsListener>();
    private String sourceKey;

    public MetricsCollector(String sourceKey) {
        this.sourceKey = sourceKey;
        final int flags = MetricsConfig.getFlags();

        // 标志位 2：同步计数器；标志位 4：加锁计数器
        if ((flags & 2) > 0) {
            addSinkWithoutException(MetricsHolder.SYNC_SINK);
        }
        if ((flags & 4) > 0) {
            addSinkWithoutException(MetricsHolder.LOCKED_SINK);
        }
    }

    private void addSinkWithoutException(MetricsListener sink) {
        if (sink != null) {
            sinks.add(sink);
        }
    }

    /**
     * Updates the local map through the overload whose sourceKey argument is ignored, then repeats
     * the update on each sink under this collector's own key.
     */
    public final void increment(MetricsType metricsType) {
        increment(null, metricsType);

        for (MetricsListener sink : sinks) {
            if (sink != null) {
                sink.increment(sourceKey, metricsType);
            }
        }
    }

    public final void addValue(MetricsType metricsType, long value) {
        addValue(null, metricsType, value);
        for (MetricsListener sink : sinks) {
            if (sink != null) {
                sink.addValue(sourceKey, metricsType, value);
            }
        }
    }

    public final void setValue(MetricsType metricsType, String value) {
        setValue(null, metricsType, value);
        for (MetricsListener sink : sinks) {
            if (sink != null) {
                sink.setValue(sourceKey, metricsType, value);
            }
        }
    }
    
    @Override
    public final void increment(String sourceKey,
    		MetricsType metricsType) {
        // Values are kept as strings, and an absent or non-numeric entry counts as 0, so a type
        // incremented twice holds "2".
        long currentCount = StringUtil.parseLongOrZero(counters
                .get(metricsType));
        currentCount += 1;
        counters.put(metricsType, String
                .valueOf(currentCount));
    }

    @Override
    public final void addValue(String sourceKey,
    		MetricsType metricsType, long value) {
        long currentCount = StringUtil.parseLongOrZero(counters
                .get(metricsType));
        currentCount += value;
        counters.put(metricsType, String
                .valueOf(currentCount));

    }

    @Override
    public final void setValue(String sourceKey,
    		MetricsType metricsType, String value) {
        // Overwrites without parsing, so a non-numeric value here makes the next increment or
        // addValue restart from 0.
        counters.put(metricsType, value);
    }
}
