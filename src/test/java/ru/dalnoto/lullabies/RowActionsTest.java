/*
 * Checks the action dialog that a tap on a row opens. Rating toggles the row's star and survives a
 * reopen. Download saves the file under a package-named folder on external storage. A file missing
 * on the server saves nothing. A row whose file is a full address is fetched from that address.
 * Free space is set through ShadowStatFs, and without it a tap only toasts that space is low.
 */
package ru.dalnoto.lullabies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Row 0 of category 1 is "Спи, моя радость" (radost.wav, 8 KB, rating 0). */
public class RowActionsTest extends AppCase {

	/**
	 * The bytes StubServer serves for radost.wav, compared against the saved file.
	 */
	static final Path RADOST = Paths.get("stubs/data/rings/radost.wav");

	static File saved() {
		// Where a download lands: a folder named after the package under the external storage
		// root.
		return new File(Environment.getExternalStorageDirectory(), "ru.dalnoto.lullabies/radost.wav");
	}

	/** Taps row 0 with 4000 KB free and picks an action. */
	static RingsList chooseAction(int action) throws InterruptedException {
		// 1000 available blocks of the shadow's 4096-byte blocks is 4,096,000 bytes, 4000 KB, well
		// above the row's 8 KB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		RingsList list = openList(1);
		View row = row(list, 0);
		row.performClick();
		// Item 0 is rate and item 1 is download.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		return list;
	}

	@Test
	public void rateTogglesTheStarAndIsSaved() throws Exception {
		RingsList list = chooseAction(0);
		assertEquals(R.drawable.rate1, image(list.clicked.findViewById(R.id.imgRating)));
		// A freshly opened list reads the rating back from the database, so it was saved and not
		// only drawn.
		assertEquals(1, openList(1).adapter.getList().get(0).getRating());

		// clicked holds the row view last tapped. Rating it again turns the star off.
		list.clicked.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(R.drawable.empty, image(list.clicked.findViewById(R.id.imgRating)));
		assertEquals(0, openList(1).adapter.getList().get(0).getRating());
	}

	@Test
	public void tooLittleFreeSpaceShowsAToastInsteadOfTheActions() throws Exception {
		RingsList list = openList(1);
		row(list, 0).performClick();
		// With no stats registered, the free space reads as 0 KB.
		assertEquals("Мало места на карте памяти: 0 КБ", ShadowToast.getTextOfLatestToast());
		// The latest alert is still the progress dialog, so no action dialog was opened.
		assertSame(list.mProgressDialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadSavesTheFileInThePackageFolder() throws Exception {
		RingsList list = chooseAction(1);
		String message = "Мелодия сохранена: " + saved().getPath();
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.mProgressDialog.isShowing());
		assertArrayEquals(Files.readAllBytes(RADOST), Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void fileMissingOnTheServerClosesTheDialogAndSavesNothing() throws Exception {
		// The copied folder has no track files, so radost.wav answers 404.
		serveCopy();
		RingsList list = chooseAction(1);
		waitUntil(() -> !list.mProgressDialog.isShowing());
		assertFalse(saved().exists());
		assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Мелодия сохранена"));
	}

	@Test
	public void fileGivenAsAnAddressIsDownloadedFromIt() throws Exception {
		Path root = serveCopy();
		Files.copy(RADOST, root.resolve("radost.wav"));
		Path rows = root.resolve("list.json");
		// 8642 is StubServer's port, so the full address is served from the copied folder's root,
		// where the file was just placed.
		Files.writeString(rows, Files.readString(rows).replace("\"radost.wav\"", "\"http://localhost:8642/radost.wav\""));
		RingsList list = chooseAction(1);
		waitUntil(() -> !list.mProgressDialog.isShowing());
		assertArrayEquals(Files.readAllBytes(RADOST), Files.readAllBytes(saved().toPath()));
	}
}
