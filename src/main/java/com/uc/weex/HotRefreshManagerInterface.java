package com.uc.weex;

/**
 * 调试模式(热刷新)管理类
 */
public interface HotRefreshManagerInterface {
    /**
     * 开启热刷新
     */
    public void startHotRefresh(String url);

    /**
     * 关闭热刷新
     */
    public void destroy();
}
