/*
 * Contract for sinks that count up, add to, or overwrite a value per source key and metrics type.
 */
package com.uc.a.a.metrics;

/**
 * 统计计数器接口定义
 *
 * */
interface MetricsListener {

    void increment(String sourceKey,
    		MetricsType metricsType);

    void addValue(String sourceKey,
    		MetricsType metricsType, long value);

    void setValue(String sourceKey,
    		MetricsType metricsType, String value);
}
