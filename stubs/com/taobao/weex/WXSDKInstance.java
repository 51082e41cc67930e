// Stand-in for the rendering SDK's instance: renders a page into a root view. No JS runs: a
// template that is a JSON component tree ({"type", "ref", "attr", "style", "event", "children"})
// is built into components, any other bundle gives a plain root container.
package com.taobao.weex;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.p;
import com.taobao.weex.common.q;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentFactory;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.ui.component.r;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Registers itself in the render manager's live table on construction; b posts the render to the
 * main thread, c fetches the bundle first and then calls b, and the render result or any error
 * reaches the render listener pR and the statistics listener pS, with renders and errors dropped
 * once destroy sets pP.
 */
public class WXSDKInstance extends l {
    public a_2 pR;
    public IWXStatisticsListener pS;
    /** The root component, set by the render. */
    public WXComponent pV;
    /** Whether the performance figures were recorded. */
    public boolean qb;
    public final Performance qi = new Performance();
    /** Depth of the rendered component tree. */
    public int qm;
    /** Destroyed. */
    public boolean pP;
    private OnWXScrollListener scrollListener;
    private volatile String bundleUrl;

    public static final class Performance {
        public int tO, tN;
    }

    public WXSDKInstance(Context context) {
        super(context);
        w.db().qG.live.put(pT, this);
    }

    public void a(OnWXScrollListener listener) {
        this.scrollListener = listener;
    }

    /** The listener of the page's scrolling lists, null for none. */
    public OnWXScrollListener getScrollListener() {
        return scrollListener;
    }

    /** The url the bundle was fetched from, null for a bundle handed in as text. */
    public String getBundleUrl() {
        return bundleUrl;
    }

    /** Renders template on the main thread. */
    public void b(final String pageName, final String template, Map<String, Object> options, String jsonInitData,
                  WXRenderStrategy strategy) {
        // The options, init data and strategy are ignored in this stub, whereas the SDK hands the
        // options and init data to the JS framework when it creates the instance.
        w.db().qG.a(new Runnable() {
            @Override
            public void run() {
                render(pageName, template);
            }
        }, 0L);
    }

    /** Fetches url through the config's http adapter and renders the body. */
    public void c(final String pageName, final String url, final Map<String, Object> options,
                  final String jsonInitData, final WXRenderStrategy strategy) {
        this.bundleUrl = url;
        d_2 config = w.db().config;
        if (config == null || config.oX == null) {
            error("wx_network_error", "no http adapter for " + url);
            return;
        }
        p request = new p();
        request.url = url;
        request.method = "GET";
        request.timeoutMs = 30000;
        config.oX.a(request, new com.taobao.weex.a.i() {
            @Override
            public void onHttpStart() {
                if (pS != null) {
                    pS.onHttpStart();
                }
            }

            @Override
            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
                if (pS != null) {
                    pS.onHeadersReceived();
                }
            }

            @Override
            public void onHttpResponseProgress(int loadedLength) {
            }

            @Override
            public void a(q response) {
                if (pS != null) {
                    pS.onHttpFinish();
                }
                int status;
                try {
                    status = Integer.parseInt(response.statusCode);
                } catch (RuntimeException e) {
                    status = -1;
                }
                if (status >= 200 && status < 300 && response.originalData != null) {
                    b(pageName, new String(response.originalData, StandardCharsets.UTF_8), options, jsonInitData, strategy);
                } else {
                    error("wx_network_error", "fetch " + url + " failed: " + response.statusCode + " " + response.errorMsg);
                }
            }
        });
    }

    private void error(final String errCode, final String msg) {
        w.db().qG.a(new Runnable() {
            @Override
            public void run() {
                if (pP) {
                    return;
                }
                Log.i("WXSDKInstance", "renderError " + pT + " " + errCode + " " + msg);
                if (pS != null) {
                    pS.onException(errCode, msg, "true");
                }
                if (pR != null) {
                    pR.a(WXSDKInstance.this, errCode, msg);
                }
            }
        }, 0L);
    }

    private void render(String pageName, String template) {
        if (pP) {
            return;
        }
        if (template == null || template.isEmpty()) {
            error("wx_render_error", "empty template");
            return;
        }
        Log.i("WXSDKInstance", "render " + pT + " " + pageName);
        String body = template.trim();
        if (body.startsWith("/*!") && body.contains("!*/")) {
            body = body.substring(body.indexOf("!*/") + 3).trim();
        }
        JSONObject tree;
        try {
            tree = new JSONObject(body);
        } catch (JSONException e) {
            tree = null;
        }
        if (tree == null || !tree.has("type")) {
            tree = new JSONObject();
        }
        r root;
        try {
            root = WXComponentFactory.build(this, tree, h.components, h.doms);
        } catch (Exception e) {
            error("wx_render_error", String.valueOf(e));
            return;
        }
        FrameLayout rootView = new FrameLayout(mContext);
        if (root.ys != null) {
            rootView.addView(root.ys);
        }
        qm = depth(root);
        pV = root;
        if (pS != null) {
            pS.onFirstScreen();
        }
        if (pR != null) {
            pR.ae(rootView);
        }
    }

    private static int depth(r c) {
        int max = 0;
        if (c instanceof bk) {
            for (r child : ((bk) c).wm) {
                max = Math.max(max, depth(child));
            }
        }
        return max + 1;
    }

    public void cT() {
        Log.i("WXSDKInstance", "pause " + pT);
    }

    public void cU() {
        Log.i("WXSDKInstance", "resume " + pT);
    }

    public void destroy() {
        Log.i("WXSDKInstance", "destroy " + pT);
        // The SDK's destroy also tears down the instance's components and its JS side, but this
        // stub only sets the flag and removes the instance from the live table.
        pP = true;
        w.db().qG.live.remove(pT);
    }
}
