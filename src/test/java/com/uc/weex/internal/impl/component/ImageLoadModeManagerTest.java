/*
 * Checks how uc-img components pass image urls to the host's ImageLoaderAdapter under each image
 * load mode and under the network image flag. Each test renders a page through PageFixture and
 * records every url the adapter is asked for in loads. It then changes the mode through
 * WeexManagerImpl or sends a connectivity broadcast, and runs the main looper so that reloads
 * happen before it counts how often a url was loaded.
 */
package com.uc.weex.internal.impl.component;

import static com.uc.weex.internal.impl.component.PageFixture.await;
import static com.uc.weex.internal.impl.component.PageFixture.events;
import static com.uc.weex.internal.impl.component.PageFixture.render;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.uc.weex.HttpAdapter;
import com.uc.weex.ImageLoaderAdapter;
import com.uc.weex.InitConfig;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.WeexPageImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadModeManagerTest {
    /** The urls the host's image loader was asked for, in order. */
    final List<String> loads = new CopyOnWriteArrayList<>();
    /**
     * Shared by the tests, which replace its adapters before rendering.
     */
    final InitConfig config = new InitConfig();

    @Before
    public void setUp() {
        // Resets singleton state an earlier test may have changed: mode -1 and network images
        // allowed.
        ImageLoadModeManager.getInstance().mode = -1;
        WeexManagerImpl.getInstance().setLoadNetworkImage(true);
        config.imageLoaderAdapter = (url, view, quality, strategy) -> {
            loads.add(url);
            // Reports success only when a listener is attached, and that report is what produces
            // the load event.
            if (strategy != null && strategy.imageListener != null) {
                strategy.imageListener.onImageFinish(url, view, true, null);
            }
        };
    }

    WeexPageImpl page(String src) throws Exception {
        // An image with ref i that listens for load, so events(page, "i", "load") can read the
        // result.
        return render(config, "{\"type\":\"uc-img\",\"ref\":\"i\",\"event\":[\"load\"],\"attr\":{\"src\":\"" + src + "\"}}");
    }

    int count(String url) {
        return Collections.frequency(loads, url);
    }

    @Test
    public void imageLoadsThroughTheHostLoaderAndReportsTheResult() throws Exception {
        WeexPageImpl page = page("http://h/a.png");
        assertEquals(1, count("http://h/a.png"));
        await(() -> events(page, "i", "load").size() == 1);
        assertEquals("{\"success\":true}", events(page, "i", "load").get(0));
    }

    @Test
    public void relativeSrcResolvesAgainstAnHttpPageWithTheQualityItNames() throws Exception {
        List<ImageLoaderAdapter.ImageQuality> qualities = new CopyOnWriteArrayList<>();
        // This loader never reports a finish, because the test needs only the urls and the
        // qualities.
        config.imageLoaderAdapter = (url, view, quality, strategy) -> {
            loads.add(url);
            qualities.add(quality);
        };
        config.httpAdapter = (request, listener) -> {
            HttpAdapter.Response response = new HttpAdapter.Response();
            response.statusCode = "200";
            response.originalData = ("{\"type\":\"uc-div\",\"children\":[{\"type\":\"uc-img\",\"attr\":{\"src\":\"img/a.png\","
                    + "\"quality\":\"High\"}},{\"type\":\"uc-img\",\"attr\":{\"src\":\"http://h/b.png\",\"quality\":\"best\"}}]}").getBytes();
            listener.onHttpFinish(response);
        };
        render(config, "http://h/app/page.bundle");
        await(() -> loads.size() == 2);
        assertEquals(Arrays.asList("http://h/app/img/a.png", "http://h/b.png"), loads);
        assertEquals(Arrays.asList(ImageLoaderAdapter.ImageQuality.HIGH, null), qualities);
    }

    @Test
    public void modeZeroHoldsNetworkImagesBackAndModeTwoLoadsThem() throws Exception {
        // Mode 0 holds http images back but still loads file urls.
        WeexManagerImpl.getInstance().setImageMode(0, null);
        page("http://h/b.png");
        page("file:///b.png");
        assertEquals(0, count("http://h/b.png"));
        assertEquals(1, count("file:///b.png"));
        // Mode 2 loads the held-back http image once, leaves the file image alone and stores the
        // user agent.
        WeexManagerImpl.getInstance().setImageMode(2, "ua");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("http://h/b.png"));
        assertEquals(1, count("file:///b.png"));
        assertEquals("ua", ImageLoadModeManager.getInstance().webUa);
    }

    @Test
    public void otherModesAndNetworkChangesReloadUnderTheFlagAsItStands() throws Exception {
        page("http://h/c.png");
        // Mode 1 reloads the image that was already loaded, so the count reaches 2.
        WeexManagerImpl.getInstance().setImageMode(1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("http://h/c.png"));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes an active wifi connection for the broadcast below.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // With network images turned off, the connectivity change brings no reload, so the count
        // stays 2.
        WeexManagerImpl.getInstance().setLoadNetworkImage(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("http://h/c.png"));
        WeexManagerImpl.getInstance().setLoadNetworkImage(true);
        // With the flag back on and no active network, the change reloads the image and the count
        // reaches 3.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count("http://h/c.png"));
    }
}
