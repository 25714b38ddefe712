/*
 * Decides whether the app may use the active network under the user's NetworkSettings. One
 * instance, made by initInstance with the application context, asks the ConnectivityManager each
 * time. isNetworkConnected checks Wi-Fi first, then mobile, each against the allowed type and the
 * metered and roaming flags. It accepts a connected Ethernet network without looking at the
 * settings.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetect {
	/**
	 * Null until initInstance runs, so getInstance returns null before that.
	 */
	private static NetworkDetect FInstance;
	private Context FContext;
	
	/**
	 * Every permission defaults to false, so a new NetworkSettings allows no Wi-Fi or mobile
	 * network.
	 */
	public static class NetworkSettings {
		public boolean FAllowWiFi = false;
		public boolean FAllowMobile = false;
		public boolean FAllowMetered = false;
		public boolean FAllowRoaming = false;
	}

	public static synchronized NetworkDetect initInstance(Context context) {
		if (FInstance == null) {
			// Later calls return the first instance and ignore their context.
			FInstance = new NetworkDetect(context.getApplicationContext());
		}
		return FInstance;
	}
	
	public static synchronized NetworkDetect getInstance() {
		return FInstance;
	}

	private NetworkDetect(Context context) {
		FContext = context;
	}

	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) FContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWifiConnected() {
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	    // Connected only when the active network is of this type; each of these three checks
	    // fetches the active network again.
	    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? networkInfo.isConnected() : false;
	}

	public boolean isMobileConnected() {
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? networkInfo.isConnected() : false;
	}
	
	public boolean isEthernetConnected() {
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET ? networkInfo.isConnected() : false;
	}

	/**
	 * networkEnabled carries a second result. It stays true when there is no active network or
	 * when Ethernet decides, and turns false when Wi-Fi or mobile is present but the settings
	 * forbid it. E.g. metered Wi-Fi with FAllowWiFi true and FAllowMetered false returns false
	 * with n false.
	 */
	public boolean isNetworkConnected(NetworkSettings networkSettings, BooleanWrapper networkEnabled) {
		networkEnabled.n = true;
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		
	    // Return true if network type is allowed AND (network is not metered OR
	    // (network is metered AND allow metered)) AND (network is not roaming OR
	    // (network is roaming and allow roaming)).
	    boolean metered; 
	    boolean roaming;
	    metered = manager.isActiveNetworkMetered();
    	roaming = networkInfo.isRoaming();
	    
	    if (isWifiConnected()) {
	    	if (networkSettings.FAllowWiFi && ((!metered) || (metered && networkSettings.FAllowMetered)) &&
	    									((!roaming) || (roaming && networkSettings.FAllowRoaming))) {
	    		return true;
	    	}
	    	networkEnabled.n = false;
	    	return false;
	    	
	    } else if (isMobileConnected()) {
	    	if (networkSettings.FAllowMobile && ((!metered) || (metered && networkSettings.FAllowMetered)) &&
												((!roaming) || (roaming && networkSettings.FAllowRoaming))) {
	    		return true;
	    	}
	    	networkEnabled.n = false;
	    	return false;
	    }
	    
		return isEthernetConnected();
	}
	
}
