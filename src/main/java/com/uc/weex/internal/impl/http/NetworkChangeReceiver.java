/*
 * Listens for connectivity broadcasts and acts only when the detected network type differs from
 * the last one. It then emits a "networkChange" event through EventModule and notifies each
 * registered listener with the same type string. The type is the upper-cased name of the active
 * connected network, or of the first connected one found. It is "NONE" when nothing is connected
 * and "UNKNOWN" when the type is invalid or access is denied.
 */
package com.uc.weex.internal.impl.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc.weex.internal.impl.module.EventModule;

import java.util.List;
import java.util.Vector;

public class NetworkChangeReceiver extends BroadcastReceiver {
	public boolean registered = false;
	public List<NetworkChangeListener> listeners;
	private ConnectivityManager connectivityManager = null;
	/**
	 * Starts as "UNKNOWN", so a first broadcast that also reports UNKNOWN triggers no event.
	 */
	private String lastNetworkType = "UNKNOWN";

	public NetworkChangeReceiver(Context context) {
		mContext = context;
		connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		listeners = new Vector<NetworkChangeListener>();
	}

	public Context mContext = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			String type = getNetworkType();
			if (!type.equalsIgnoreCase(lastNetworkType)) {
				lastNetworkType = type;
				// An exception from the event or a listener skips the remaining listeners, but
				// lastNetworkType is already updated.
				try{
					EventModule.emit("networkChange", lastNetworkType);
					for (NetworkChangeListener l : listeners) {
						l.onNetworkChanged(type);
					}
				}catch(Throwable t){
				}
			}
		}
	}

	private String getNetworkType() {
		NetworkInfo networkInfo = null;
		try {
			networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {
				// When the active network is missing or disconnected, every network is scanned for
				// a connected one.
				NetworkInfo[] ns = connectivityManager.getAllNetworkInfo();
				if (ns != null) {
					for (int i = 0; i < ns.length; i++) {
						if (ns[i] != null && ns[i].isConnected()) {
							networkInfo = ns[i];
							break;
						}
					}
				}
			}

			if (networkInfo != null && networkInfo.isConnected()) {
				if (ConnectivityManager.isNetworkTypeValid(networkInfo.getType())) {
					return networkInfo.getTypeName().toUpperCase();
				} else {
					return "UNKNOWN";
				}
			} else {
				return "NONE";
			}
		} catch (SecurityException e) {
			return "UNKNOWN";
		}
	}
}
