package com.uc.a.a.metrics;

/**
 * 统计持有者的标记接口
 *
 * */
public interface MetricsSource {

}
