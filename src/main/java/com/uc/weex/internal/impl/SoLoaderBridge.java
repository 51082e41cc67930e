/*
 * Forwards the library's two native-library loading calls to a WeexSoLoader, which WeexInitTask
 * takes from the config or builds as a DefaultSoLoader.
 */
package com.uc.weex.internal.impl;

import com.uc.weex.WeexSoLoader;

final class SoLoaderBridge implements com.taobao.weex.a.l {
	final WeexInitTask initTask;
	final WeexSoLoader loader;
    SoLoaderBridge(WeexInitTask initTask, WeexSoLoader loader) {
    	this.initTask = initTask;
        this.loader = loader;
    }

	@Override
	public void doLoadLibrary(String name) {
        loader.loadLibrary(name);
    }

	@Override
	public void doLoad(String name) {
        loader.doLoad(name);
    }
}
