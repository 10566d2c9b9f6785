// Ads stand-in: not the real ad service. The banner is a plain labelled strip, hidden until its
// listener is told that the ad has loaded, which happens at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("Реклама");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setMinHeight(100);
		setVisibility(GONE);
	}

	public void setAdSize(AdSize size) {
	}

	/**
	 * The id is ignored; the real AdView throws in loadAd without one.
	 */
	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.onAdLoaded();
	}
}
