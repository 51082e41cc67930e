/*
 * Shared base type for metrics sinks; it adds nothing to MetricsListener.
 */
package com.uc.a.a.metrics;

abstract class AbstractMetricsSink implements MetricsListener {

}
