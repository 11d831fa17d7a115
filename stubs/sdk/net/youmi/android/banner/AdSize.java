// Stand-in for the YouMi ad SDK's net.youmi.android.banner.AdSize (the SDK is served by no registry):
// the banner size constant the app passes to AdView.
package net.youmi.android.banner;

public class AdSize {

	public static final AdSize FIT_SCREEN = new AdSize();

	private AdSize() {
	}
}
