package com.uc.weex;

/**
 * What the host hands to WeexManagerImpl.init. Everything may stay null or false.
 */
public final class InitConfig {
    public WeexClient weexClient;
    public boolean needInitV8;
    public ImageLoaderAdapter imageLoaderAdapter;
    /**
     * Without one, a DefaultSoLoader is made from the three fields below.
     */
    public WeexSoLoader weexSoLoader;
    public ClassLoader classLoaderForDefaultSoLoader;
    public String extraSoSourcePath;
    public boolean ownV8So;
    public HttpAdapter httpAdapter;
    public WeexStatistics weexStatistics;
    /**
     * The JS framework text; when null it is read from jsFrameworkPath (a file path or assets://).
     */
    public String jsFramework;
    public String jsFrameworkPath;
    public boolean usedDPUnit;
}
