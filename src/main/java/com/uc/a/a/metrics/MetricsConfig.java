/*
 * Supplies the fixed bit flags, 3, that MetricsCollector reads to choose its sinks.
 */
package com.uc.a.a.metrics;

public final class MetricsConfig {

    private static int flags;
    
    static {
    	flags = 3;
	}

    public static int getFlags() {
        return flags;
    }
}
