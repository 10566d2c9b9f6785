/*
 * Checks how RingsList places ads depending on the config.json that StubServer serves. The banner
 * goes into the footer once loaded. An interstitial appears only when enabled. Nothing is shown
 * when AdMob is off. Screen setup does not wait for a slow config answer.
 */
package ru.dalnoto.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/** The stand-in's config (stubs/data/config.json) enables the banner and not the interstitial. */
public class AdsTest extends AppCase {

	/**
	 * Writes into a fresh served folder, so other tests keep the default config. That folder holds
	 * only list.json and this config.
	 */
	static RingsList openWithConfig(String config) throws Exception {
		Files.writeString(serveCopy().resolve("config.json"), config);
		return openList(1);
	}

	/**
	 * Counts dialogs whose class is exactly Dialog, which is what InterstitialAd.show builds.
	 * ProgressDialog and AlertDialog are subclasses, so they are left out.
	 */
	static long interstitials() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).count();
	}

	@Test
	public void bannerShowsInTheFooterOnceLoaded() throws Exception {
		RingsList list = openList(1);
		LinearLayout footer = (LinearLayout) list.findViewById(R.id.llFooter2);
		waitUntil(() -> footer.getChildCount() == 1);
		assertSame(footer, list.adLayout.getParent());
		assertEquals(View.VISIBLE, list.adView.getVisibility());
		assertEquals(0, interstitials());
	}

	@Test
	public void slowConfigDoesNotHoldTheScreenUp() throws Exception {
		// StubServer holds every answer until this completes. The 5 s timer completes it anyway,
		// so server threads are released even if an assertion below fails.
		CompletableFuture<Void> hold = StubServer.hold = new CompletableFuture<Void>();
		CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS).execute(() -> hold.complete(null));
		RingsList list = Robolectric.buildActivity(RingsList.class, listIntent(1)).setup().get();
		// setup() has already returned while the answer is still held, so creating and resuming
		// the screen did not block on the network.
		assertFalse(hold.isDone());
		hold.complete(null);
		// Once answers flow, both the list and the ad layout get built.
		waitUntil(() -> list.adapter != null && list.adLayout != null);
	}

	@Test
	public void interstitialShowsWhenEnabled() throws Exception {
		openWithConfig("{\"enableAdMob\": true, \"enableAdInterstitial\": true, \"adMobID\": \"b\", \"interstitialID\": \"i\"}");
		waitUntil(() -> interstitials() == 1);
	}

	@Test
	public void noBannerWhenAdMobIsDisabled() throws Exception {
		RingsList list = openWithConfig("{\"enableAdMob\": false}");
		waitUntil(() -> !list.adEnabled);
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.llFooter2)).getChildCount());
	}
}
