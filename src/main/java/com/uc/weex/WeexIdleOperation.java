package com.uc.weex;

/**
 * Work the host may ask the manager to run while it is idle, through notifyIdle.
 */
public final class WeexIdleOperation {
    public static final int SERIALIZE_CODE_CACHE = 1;
    public static final int NOTIFY_CONTEXT_DISPOSE = 2;
}
