// Stand-in for the YouMi ad SDK's net.youmi.android.AdManager (the SDK is served by no registry):
// init only takes the app's keys; no ad service is contacted.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
