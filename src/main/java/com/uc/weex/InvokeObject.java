package com.uc.weex;

/**
 * An object the host can call by name.
 */
public interface InvokeObject {
    ReturnObject invoke(String object, Object... params);

    /**
     * Whether the call was handled, and its result.
     */
    final class ReturnObject {
        public final boolean handled;
        public final Object result;

        public ReturnObject(boolean handled, Object result) {
            this.handled = handled;
            this.result = result;
        }
    }
}
