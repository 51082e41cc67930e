package com.uc.weex.internal.impl.component;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.component.WXComponent;
import com.uc.weex.InitConfig;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexPageClient;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.WeexPageImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Renders a JSON template as a host does (init, then createApp().createPage) and reads what the page's JS got. */
public final class PageFixture {
    /** The page client's theme setting (key 3). */
    public static int theme;

    /** Inits with config (sizes in dp: 1 px here), renders template (or an http url) and lays the root out at 320x470 px. */
    public static WeexPageImpl render(InitConfig config, String template) throws Exception {
        config.usedDPUnit = true;
        CompletableFuture<Boolean> ready = new CompletableFuture<>();
        WeexManagerImpl.getInstance().init(RuntimeEnvironment.getApplication(), config, ready::complete);
        ready.get(10, TimeUnit.SECONDS);
        PageConfig pageConfig = new PageConfig();
        pageConfig.client = (WeexPageClient) Proxy.newProxyInstance(PageFixture.class.getClassLoader(),
                new Class<?>[]{WeexPageClient.class}, (proxy, method, args) -> method.getName().equals("getIntSetting") ? theme : null);
        CompletableFuture<View> root = new CompletableFuture<>();
        WeexApp app = WeexManagerImpl.getInstance().createApp();
        WeexPageImpl page = (WeexPageImpl) (template.startsWith("http://")
                ? app.createPageByUrl(RuntimeEnvironment.getApplication(), template, root::complete, pageConfig)
                : app.createPage(RuntimeEnvironment.getApplication(), template, root::complete, pageConfig));
        await(root::isDone);
        View view = root.get();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        return page;
    }

    public static WXComponent component(WeexPageImpl page, String ref) {
        return WXSDKManager.getInstance().qG.j(page.wxInstance.pT, ref);
    }

    /** The data of each event type fired on the component ref so far ("null" for none). */
    public static List<String> events(WeexPageImpl page, String ref, String type) {
        String prefix = "componentEvent " + page.wxInstance.pT + " " + ref + " " + type + " ";
        List<String> data = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXBridge")) {
            if (item.type == Log.INFO && item.msg.startsWith(prefix)) {
                data.add(item.msg.substring(prefix.length()));
            }
        }
        return data;
    }

    /** Runs main-looper work until done holds (background threads post there), at most 10 s. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
