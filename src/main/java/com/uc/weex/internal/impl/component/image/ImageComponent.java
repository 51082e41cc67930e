package com.uc.weex.internal.impl.component.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.DefaultUriAdapter;
import com.taobao.weex.c.as;
import com.taobao.weex.c.m;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;
import com.taobao.weex.ui.component.r;
import com.taobao.weex.w;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.component.ImageLoadModeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * uc-img: loads its src, resolved through the SDK's uri adapter, into an ImageView through the
 * SDK's image adapter, with the quality its attribute names. A network (http or https) src is
 * held back while network images are off, until ImageLoadModeManager loads it again.
 * A page listening for "load" hears {"success": ...} once the host's loader reports.
 */
public class ImageComponent extends r {
    private String src;
    public boolean heldBack = false;

    public ImageComponent(com.taobao.weex.l instance, m node, bk parent, boolean isLazy) {
        super(instance, node, parent, isLazy);
        ImageLoadModeManager.getInstance().addImage(this);
    }

    @Override
    protected View d(Context context) {
        return new ImageView(context);
    }

    @Override
    public void onActivityDestroy() {
        ImageLoadModeManager.getInstance().removeImage(this);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        this.src = src;
        load();
    }

    /**
     * Runs on the main thread. Without a src, while held back or without an image adapter, the
     * view is left empty.
     */
    public final void load() {
        ImageView view = (ImageView) this.ys;
        DefaultUriAdapter uriAdapter = w.db().uriAdapter();
        String url = TextUtils.isEmpty(this.src) || uriAdapter == null ? this.src
                : uriAdapter.rewrite((WXSDKInstance) this.yv, "image", Uri.parse(this.src)).toString();
        boolean network = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        this.heldBack = network && !WeexManagerImpl.getInstance().loadNetworkImage();
        com.taobao.weex.a.j adapter = w.db().imageAdapter();
        if (TextUtils.isEmpty(url) || this.heldBack || adapter == null) {
            view.setImageDrawable(null);
            return;
        }
        com.taobao.weex.common.i strategy = new com.taobao.weex.common.i();
        // The host is asked for its result only when the page listens for it.
        if (this.yu.dO().contains("load")) {
            strategy.th = new com.taobao.weex.common.i.Listener() {
                @Override
                public void a(ImageView imageView, boolean success) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("success", success);
                    yv.a(getRef(), "load", params);
                }
            };
        }
        adapter.a(url, view, quality(), strategy);
    }

    /** The page's quality attribute, in any case; null for none or another value. */
    private as quality() {
        String name = String.valueOf(this.yu.dP().get("quality"));
        for (as quality : as.values()) {
            if (quality.name().equalsIgnoreCase(name)) {
                return quality;
            }
        }
        return null;
    }
}
