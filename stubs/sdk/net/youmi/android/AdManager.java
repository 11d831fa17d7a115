// Stand-in for the YouMi ad SDK's net.youmi.android.AdManager (the SDK is served by no registry).
// It only remembers the app id and secret it is given; no ad service is contacted.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	private String appId;
	private String appSecret;
	private boolean testMode;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.testMode = testMode;
	}
}
