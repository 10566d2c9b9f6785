/*
 * Checks the start screen. CategoriesActivity first starts PrikolRingActivity for a result, and
 * that screen finishes itself with RESULT_OK while the categories stay open. Tapping a category
 * view tagged with its id starts RingsList with that id as the cid extra, and the list then shows
 * only that category's rows.
 */
package ru.dalnoto.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoriesTest extends AppCase {

	@Test
	public void splashClosesItselfOverTheCategories() throws Exception {
		CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		Intent splash = shadowOf(cats).getNextStartedActivityForResult().intent;
		assertEquals(PrikolRingActivity.class.getName(), splash.getComponent().getClassName());

		PrikolRingActivity screen = Robolectric.buildActivity(PrikolRingActivity.class, splash).setup().get();
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertFalse(cats.isFinishing());
	}

	@Test
	public void categoryOpensItsOwnRows() throws Exception {
		CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		// Takes the splash intent off the queue so the next read is the intent from the category
		// tap.
		shadowOf(cats).getNextStartedActivityForResult();
		// Category views are found by their tag, which is the category id as text.
		cats.getWindow().getDecorView().findViewWithTag("2").performClick();

		Intent intent = shadowOf(cats).getNextStartedActivityForResult().intent;
		assertEquals(2, intent.getIntExtra("cid", 0));
		RingsList list = openList(intent).get();
		// Only category 2's two rows are shown, in the list's default order.
		assertEquals(Arrays.asList("Сонная песенка", "Тихая ночь"), titles(list));
	}
}
