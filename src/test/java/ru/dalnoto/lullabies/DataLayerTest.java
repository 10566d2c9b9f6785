/*
 * Drives the dbDataLayer that RingsList builds for category 2 through its public calls on the
 * stored database. These cover counts, file lookup, rating, copying to external storage and
 * clearing. It ends with reloads from StubServer, one good and one malformed, the malformed one
 * producing an error toast.
 */
package ru.dalnoto.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DataLayerTest extends AppCase {

	@Test
	public void publicCallsWorkOnTheAppsDatabase() throws Exception {
		dbDataLayer dl = openList(2).dl;
		// Without an argument, getRingsList gives all 5 stored rows, not only category 2's two.
		assertEquals(5, dl.getRingsList().size());
		assertTrue(dl.findRing("noch.wav"));
		assertFalse(dl.findRing("none.wav"));
		// The changed row reads back as the first of category 2's rows.
		dl.setRating(4, 3);
		assertEquals(3, dl.getRingsList(2).get(0).getRating());

		// Writes prikols.sqlite to the external storage root, which is then opened directly to
		// count its rows.
		dl.CopyToSdcard();
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(),
				"prikols.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor rows = copy.rawQuery("SELECT COUNT(1) FROM rings", null);
		rows.moveToFirst();
		assertEquals(5, rows.getInt(0));
		rows.close();
		copy.close();

		dl.clearDatabase();
		assertEquals(0, dl.getRingtonesCount());
		AtomicBoolean ran = new AtomicBoolean();
		// The callback runs after the background reload finishes. By then the progress dialog must
		// be closed.
		dl.updateDatabase1(() -> ran.set(true));
		waitUntil(ran::get);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, dl.getRingtonesCount());

		// A row with only an id fails on the missing title, and the parse message reaches a toast
		// prefixed with ERROR:.
		Files.writeString(serveCopy().resolve("list.json"), "[{\"id\": 9}]");
		dl.updateDatabase1(() -> {});
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("ERROR:No value for title", ShadowToast.getTextOfLatestToast());
	}
}
