/*
 * Declares what the host drives on the manager: initialisation that reports a Boolean through a
 * callback, creating apps, and broadcasting events in map or string form. It also covers debugging
 * and JS heap snapshots, idle and image-mode settings, recycler-view helpers, and bundle manifest
 * and app script digest handling. Extending InvokeObject adds that type's members too.
 */
package com.uc.weex.internal.interfaces;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.uc.weex.InitConfig;
import com.uc.weex.InvokeObject;
import com.uc.weex.WeexApp;

import java.util.HashMap;

/**
 * What the host calls on the manager.
 */
public interface IWeexManager extends InvokeObject {
    void init(Context context, InitConfig config, ValueCallback<Boolean> callback);

    WeexApp createApp();

    void emit(String event, HashMap<String, Object> params);

    void emit(String event, String data);

    boolean switchDebugModel(String url);

    void takeJSHeapSnapshot(String path);

    void notifyIdle(int id);

    void setImageMode(int mode, String webUa);

    String getVersion();

    boolean instanceofRecyclerView(View view);

    View getChildViewHolderItemView(View rootView, View childView);

    void addBundleManifest(String manifest, boolean update);

    void updateApps();

    String[] getAppJsPathDigest(String appName, boolean update);
}
