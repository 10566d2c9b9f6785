/*
 * Checks RingsList against StubServer. The first open stores the server's rows and shows the
 * category newest first with a count toast. A missing or empty list leaves an empty screen and no
 * toast. An update adds only unseen rows. The sort buttons reorder the rows and the search box
 * filters them. The about box and the back button are checked last.
 */
package ru.dalnoto.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class RingsListTest extends AppCase {

	@Test
	public void firstOpenStoresTheServersListAndShowsItNewestFirst() throws Exception {
		RingsList list = openList(1);
		assertFalse(list.mProgressDialog.isShowing());
		// All 5 rows are stored, across categories, while category 1 shows 3.
		assertEquals(5, list.dl.getRingtonesCount());
		assertEquals(Arrays.asList("Спи, моя радость", "Колыбельная луны", "баю-баюшки-баю"), titles(list));
		// The toast reports 3 although 5 rows were stored.
		assertEquals("Новых мелодий: 3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverErrorOrEmptyListLeavesAnEmptyList() throws Exception {
		// An empty folder makes every request answer 404, list.json included.
		StubServer.root = Files.createTempDirectory("empty");
		RingsList list = openList(1);
		assertEquals(0, list.adapter.getCount());
		assertNull(ShadowToast.getLatestToast());
		// The main play button must cope with a list that has no rows.
		list.findViewById(R.id.imgPlay).performClick();

		Files.writeString(StubServer.root.resolve("list.json"), "[]");
		// The view argument is null, as no view is needed here. The reload runs behind the
		// progress dialog.
		list.onUpdateDb(null);
		waitUntil(() -> !list.mProgressDialog.isShowing());
		assertEquals(0, list.dl.getRingtonesCount());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void updateAddsNewRowsWithoutDoublingStoredOnes() throws Exception {
		RingsList list = openList(1);
		Path rows = serveCopy().resolve("list.json");
		// Puts a new row with id 6 in category 1 in front of the copied list, keeping the 5 known
		// rows.
		Files.writeString(rows, Files.readString(rows).replace("[", "[{\"id\": 6, \"title\": \"Новая\", "
				+ "\"file\": \"new.wav\", \"size\": 8, \"duration\": 1, \"rating\": 0, \"dt\": \"2015-01-01 20:00:00\", \"cid\": 1},"));

		list.onUpdateDb(null);
		// 4 shown and 6 stored means the 5 old rows were not added a second time.
		waitUntil(() -> list.adapter.getCount() == 4);
		assertEquals(6, list.dl.getRingtonesCount());
		assertEquals("Новая", titles(list).get(0));
	}

	@Test
	public void sortButtonsOrderTheRows() throws Exception {
		RingsList list = openList(1);
		list.onClickRateSort(null);
		assertEquals(Arrays.asList("баю-баюшки-баю", "Спи, моя радость", "Колыбельная луны"), titles(list));
		list.onClickTitleSort(null);
		// "баю" ahead of "Колыбельная" shows that the title order ignores case. By code point,
		// uppercase К (U+041A) would sort before lowercase б (U+0431).
		assertEquals(Arrays.asList("баю-баюшки-баю", "Колыбельная луны", "Спи, моя радость"), titles(list));
		list.onClickDateSort(null);
		// Date order gives back the newest-first order of the first open.
		assertEquals(Arrays.asList("Спи, моя радость", "Колыбельная луны", "баю-баюшки-баю"), titles(list));
		list.onClickSearch(null);
		assertEquals(Arrays.asList("баю-баюшки-баю", "Спи, моя радость", "Колыбельная луны"), titles(list));
	}

	@Test
	public void searchBoxFiltersByTitleIgnoringCase() throws Exception {
		RingsList list = openList(1);
		EditText search = (EditText) list.findViewById(R.id.search_box);
		search.setText("ЛУН");
		// The test waits because the filtered list may be published after setText returns.
		waitUntil(() -> titles(list).equals(Arrays.asList("Колыбельная луны")));
		search.setText("");
		// Clearing the box restores all 3 rows.
		waitUntil(() -> list.adapter.getCount() == 3);
	}

	@Test
	public void aboutShowsVersionAndCount() throws Exception {
		RingsList list = openList(2);
		list.onClickInfo(null);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The count covers all 5 stored rows, not category 2's two.
		assertEquals("Колыбельные, версия 1.0\nМелодий в базе: 5", shadowOf(about).getMessage().toString());
	}

	@Test
	public void backClosesWithOk() throws Exception {
		RingsList list = openList(2);
		list.onBackClick(null);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}
}
