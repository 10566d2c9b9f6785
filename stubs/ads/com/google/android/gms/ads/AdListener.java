// Ads stand-in: not the real ad service, only the members the app calls. Ads "load" at once.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}
}
