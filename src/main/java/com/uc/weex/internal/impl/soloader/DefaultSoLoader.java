package com.uc.weex.internal.impl.soloader;

import android.content.Context;

import com.uc.weex.WeexSoLoader;

import java.io.File;

/**
 * The loader used when the host gives none: a library found in the extra path is loaded from
 * there, any other by name from the app's own libraries.
 */
public final class DefaultSoLoader implements WeexSoLoader {
    private final String extraSoSourcePath;

    public DefaultSoLoader(Context context, ClassLoader classLoader, String extraSoSourcePath, boolean ownV8So) {
        this.extraSoSourcePath = extraSoSourcePath;
    }

    @Override
    public void loadLibrary(String name) {
        File extra = this.extraSoSourcePath == null ? null : new File(this.extraSoSourcePath, System.mapLibraryName(name));
        if (extra != null && extra.isFile()) {
            doLoad(extra.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }

    @Override
    public void doLoad(String path) {
        System.load(path);
    }
}
