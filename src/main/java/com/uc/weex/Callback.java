package com.uc.weex;

/**
 * Hands one result back to the caller that is waiting for it.
 */
public interface Callback {
    void invoke(Object result);
}
