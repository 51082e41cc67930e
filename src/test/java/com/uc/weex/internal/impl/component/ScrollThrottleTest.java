package com.uc.weex.internal.impl.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScrollThrottleTest {
    @Test
    public void distanceGathersOverBothAxesAndDirectionsAndRestartsAfterEachEvent() {
        ScrollThrottle throttle = new ScrollThrottle();
        assertFalse(throttle.shouldDispatch(0, 6));
        assertTrue(throttle.shouldDispatch(-2, -2));
        assertFalse(throttle.shouldDispatch(0, 9));
        assertTrue(throttle.shouldDispatch(0, 1));
    }
}
