/*
 * Runs the library end to end under Robolectric with native graphics, with the host's adapters
 * printing whatever reaches them. run() builds an InitConfig from those adapters, initializes the
 * manager, creates an app and one page from an assets bundle, then drives back, settings and
 * lifecycle calls on it. Initialization and page creation answer through callbacks that complete
 * futures. The root view arrives only as the main looper is advanced, so waitOnMainLooper
 * alternates real sleeps with looper idling until it appears. The container is drawn into a
 * 720x400 PNG before the app is destroyed and its remaining pages are counted.
 */
package com.uc.weex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.weex.HttpAdapter;
import com.uc.weex.ImageLoaderAdapter;
import com.uc.weex.InitConfig;
import com.uc.weex.PageConfig;
import com.uc.weex.WeexApp;
import com.uc.weex.WeexClient;
import com.uc.weex.WeexPage;
import com.uc.weex.WeexPageClient;
import com.uc.weex.WeexStatistics;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.interfaces.IWeexManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The example host app: it plays the host's part (its adapters print what reaches them) and drives
 * the library through its API, under Robolectric as the Android host.
 * Run it with: mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    static void print(String line) {
        System.out.println("[host] " + line);
    }

    static final class Client implements WeexClient {
        public void initUsManifest() {
            print("initUsManifest");
        }

        public BundleDownloadListener getBundleDownloadListener() {
            return null;
        }

        /**
         * Prints each rewrite it is offered and returns null rather than a Uri.
         */
        public Uri rewrite(Uri uri, Uri rewritten) {
            print("rewrite " + uri + " -> " + rewritten);
            return null;
        }
    }

    static final class PageClient implements WeexPageClient {
        public String loadFile(String bundleUrl) {
            return null;
        }

        public void setAppName(String appName) {
            print("page app name " + appName);
        }

        public void statDurationBegin(String key) {
            print("page duration begin " + key);
        }

        public void statDurationEnd(String key) {
            print("page duration end " + key);
        }

        public void statCounter(String key) {
            print("page counter " + key);
        }

        public void statFPSBegin(String key) {
            print("page fps begin " + key);
        }

        public void statFPSEnd(String key) {
            print("page fps end " + key);
        }

        public void statException(String errCode, String errMsg, String arg) {
            print("page exception " + errCode + " " + errMsg);
        }

        public void handleException(String instanceId, String errCode, String msg, Map<String, Object> bundleInfo) {
            print("page error " + errCode + " " + msg + " " + bundleInfo);
        }

        public void onScrolled(View view, int dx, int dy) {
        }

        public void onScrollStateChanged(View view, int dx, int dy, int newState) {
        }

        /**
         * Every key gets the same answers, 1 here and "night" below, so the page sees one fixed
         * setting set.
         */
        public int getIntSetting(int key) {
            return 1;
        }

        public String getStringSetting(int key) {
            return "night";
        }
    }

    static final class Http implements HttpAdapter {
        /**
         * Fetches the URL with HttpURLConnection on the calling thread and tells the listener of
         * start, headers and finish in that order.
         */
        public void sendRequest(Request request, OnHttpListener listener) {
            listener.onHttpStart();
            Response response = new Response();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                // The second getResponseCode call returns the code the first one already read and
                // does not send the request again.
                listener.onHeadersReceived(connection.getResponseCode(), connection.getHeaderFields());
                response.statusCode = String.valueOf(connection.getResponseCode());
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    response.originalData = out.toByteArray();
                }
            } catch (Exception e) {
                response.errorCode = "-1";
                response.errorMsg = String.valueOf(e);
            }
            print("http " + request.url + " -> " + response.statusCode);
            // This sits outside the try, so the listener gets a finish on success and on failure
            // alike.
            listener.onHttpFinish(response);
        }
    }

    static final class Images implements ImageLoaderAdapter {
        public void setImage(String url, ImageView view, ImageQuality quality, ImageStrategy strategy) {
            print("image " + url + " " + quality);
            // Reports the image as finished with false and no bitmap without loading anything, and
            // only when a listener was supplied.
            if (strategy != null && strategy.imageListener != null) {
                strategy.imageListener.onImageFinish(url, view, false, null);
            }
        }
    }

    static final class Statistics implements WeexStatistics {
        public void statDurationBegin(String key) {
            print("init duration begin " + key);
        }

        public void statDurationEnd(String key) {
            print("init duration end " + key);
        }

        public void statException(String errCode, String errMsg, String fatal) {
            print("init exception " + errCode + " " + errMsg);
        }
    }

    @Test
    public void run() throws Exception {
        // Sends Robolectric's android.util.Log output to stdout next to the host's own lines.
        ShadowLog.stream = System.out;
        Application context = RuntimeEnvironment.getApplication();
        InitConfig config = new InitConfig();
        config.weexClient = new Client();
        config.httpAdapter = new Http();
        config.imageLoaderAdapter = new Images();
        config.weexStatistics = new Statistics();
        config.jsFramework = "/* JS framework */";

        IWeexManager manager = WeexManagerImpl.getInstance();
        CompletableFuture<Boolean> initialized = new CompletableFuture<>();
        manager.init(context, config, initialized::complete);
        // Waits at most 10 seconds for the init callback and throws TimeoutException if it never
        // comes.
        print("init -> " + initialized.get(10, TimeUnit.SECONDS));

        WeexApp app = manager.createApp();
        PageConfig pageConfig = new PageConfig();
        pageConfig.pageName = "demo";
        pageConfig.client = new PageClient();
        pageConfig.options = new HashMap<>();
        pageConfig.options.put("bundleDigest", "none");
        FrameLayout container = new FrameLayout(context);
        CompletableFuture<View> rootView = new CompletableFuture<>();
        WeexPage page = app.createPageByUrl(context, "assets://WeexApps/demo.bundle", rootView::complete, pageConfig);
        View root = waitOnMainLooper(rootView);
        print("root view -> " + root + ", bundleDigest " + pageConfig.options.get("bundleDigest"));
        container.addView(root);
        print("bundle config demo -> " + Arrays.toString(manager.getAppJsPathDigest("demo", false)));

        app.onSettingChanged("Theme");
        page.onBackPressed();
        app.onHostPause();
        app.onHostResume();
        // Lets main-thread work posted by the lifecycle calls run before the container is drawn.
        idle(300);
        savePng(container, new File("target/example.png"));
        app.onHostDestroy();
        idle(300);
        print("pages after destroy -> " + app.getPages().size());
    }

    /**
     * Polls in 20 ms steps for up to 10 seconds. get(0) then returns the value, throws
     * TimeoutException if the future is still pending, or ExecutionException if it completed
     * exceptionally.
     */
    private static <T> T waitOnMainLooper(CompletableFuture<T> future) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            idle(20);
        }
        return future.get(0, TimeUnit.SECONDS);
    }

    /**
     * The real sleep gives background threads time to post work, and idleFor then advances the
     * paused main looper's clock by the same span, running whatever falls due.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void savePng(View view, File file) throws Exception {
        // A view that was never measured and laid out has zero size and would draw nothing, so
        // both happen at exactly the bitmap's 720x400.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 400);
        Bitmap bitmap = Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the target directory when it is missing; the result is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("saved " + file);
    }
}
