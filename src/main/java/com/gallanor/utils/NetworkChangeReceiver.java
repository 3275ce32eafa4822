package com.gallanor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Registered by MainActivity for the wifi and connectivity broadcasts. Each broadcast sets
 * ModuleClass.isInternetOn from the active network.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		ModuleClass.isInternetOn = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		Log.v("Notification", "Network changed, internet on : " + ModuleClass.isInternetOn);
	}
}
