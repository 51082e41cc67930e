/*
 * Wraps one MetricsCollector and owns the two process-wide sink singletons that collectors
 * register.
 */
package com.uc.a.a.metrics;

/**
 * 持有一个统计收集器
 */
public final class MetricsHolder implements MetricsSource {
	static AbstractMetricsSink LOCKED_SINK = new LockedMetricsSink();
	static AbstractMetricsSink SYNC_SINK = new SynchronizedMetricsSink();
	MetricsCollector source = null;

	public MetricsHolder(MetricsCollector source) {
		this.source = source;
	}
}
