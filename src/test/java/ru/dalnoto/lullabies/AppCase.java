/*
 * Base for the screen tests. Before each test it starts StubServer, which resets the served folder
 * and hold. Helpers open RingsList as the app does and poll the main looper until a condition
 * holds. Others read the adapter's titles, a view's image resource and a freshly built row.
 * serveCopy points the server at a writable copy of its data.
 */
package ru.dalnoto.lullabies;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/** Starts the server stand-in and opens the app's screens as the app itself does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/**
	 * start() reuses a server that is already listening but resets root and hold, so a folder or
	 * hold set by an earlier test does not carry over.
	 */
	@Before
	public void startServer() throws IOException {
		StubServer.start();
	}

	/** Runs the main looper until done holds; background work runs on real threads meanwhile. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Ten-second budget. Each round runs posted main-thread work, checks, then sleeps 20 ms so
		// background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			// The condition is checked after every idle, so a timeout fails only once it has been
			// false past the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Opens RingsList as onSelectCat does and waits until its list is set up. */
	static ActivityController<RingsList> openList(Intent intent) throws InterruptedException {
		ActivityController<RingsList> controller = Robolectric.buildActivity(RingsList.class, intent).setup();
		// Waiting for the adapter lets callers use titles() and row() without meeting a null
		// adapter.
		waitUntil(() -> controller.get().adapter != null);
		return controller;
	}

	static Intent listIntent(int cid) {
		// cid selects the category whose rows the list shows.
		return new Intent(RuntimeEnvironment.getApplication(), RingsList.class).putExtra("cid", cid);
	}

	static RingsList openList(int cid) throws InterruptedException {
		return openList(listIntent(cid)).get();
	}

	static List<String> titles(RingsList list) {
		List<String> titles = new ArrayList<String>();
		for (RingItem item : list.adapter.getList())
			titles.add(item.getTitle());
		return titles;
	}

	/** The resource of an ImageView's image, or of another view's background. */
	static int image(View view) {
		// getCreatedFromResId gives the drawable's resource id, for example R.drawable.stop1 for a
		// playing row's button.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	/** Points the server stand-in at a new folder holding a copy of its list, for a test to change. */
	static Path serveCopy() throws IOException {
		// A new temp folder per call, so stubs/data is never changed. Only list.json is copied, so
		// config.json and the track files answer 404 until a test adds them.
		StubServer.root = Files.createTempDirectory("data");
		Files.copy(Paths.get("stubs/data/list.json"), StubServer.root.resolve("list.json"));
		return StubServer.root;
	}

	/** A row as the list shows it, with the adapter's listeners. */
	static View row(RingsList list, int position) {
		// A null convertView makes the adapter build a new row view on every call.
		return list.adapter.getView(position, null, list.getListView());
	}
}
