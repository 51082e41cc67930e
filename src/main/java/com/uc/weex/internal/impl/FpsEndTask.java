/*
 * Ends the root-view FPS measurement that WeexPageImpl.ae begins; ae posts it to run 500 ms later,
 * and it does nothing when the page has no client.
 */
package com.uc.weex.internal.impl;

import com.uc.weex.WeexStatistics;

final class FpsEndTask implements Runnable {
    final WeexPageImpl page;

    FpsEndTask(WeexPageImpl page) {
        this.page = page;
    }

    @Override
    public final void run() {
        if (this.page.weexClient != null) {
            this.page.weexClient.statFPSEnd(WeexStatistics.Type.STAT_KEY_FPS_ON_ROOTVIEW_T1.toString());
        }
    }
}
