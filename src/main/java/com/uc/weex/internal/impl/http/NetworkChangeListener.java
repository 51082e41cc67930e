/*
 * Callback that receives the new network type name after a change is detected.
 */
package com.uc.weex.internal.impl.http;

public interface NetworkChangeListener {
	public void onNetworkChanged(String newNetworkType);
}
