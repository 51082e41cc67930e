package com.uc.weex.internal.impl.component;

/**
 * Lets a scroll event through once the scrolled distance gathered since the last event let through
 * (both axes, either direction) reaches MIN_DISTANCE px.
 */
public final class ScrollThrottle {
    private static final int MIN_DISTANCE = 10;
    private int gathered = 0;

    public final boolean shouldDispatch(int dx, int dy) {
        this.gathered += Math.abs(dx) + Math.abs(dy);
        if (this.gathered < MIN_DISTANCE) {
            return false;
        }
        this.gathered = 0;
        return true;
    }
}
