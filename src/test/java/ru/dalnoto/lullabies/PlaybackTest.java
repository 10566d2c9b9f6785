/*
 * Checks playback in RingsList under Robolectric's MediaPlayer shadow, where every source lasts
 * 1000 ms. Row buttons and the main play button start, pause and resume tracks. Completion moves
 * to the next row and wraps after the last. Leaving and returning resumes only a track that was
 * playing, and a media error toasts and replays with a new player. Time is advanced by idling the
 * main looper, so completions fire without real waiting.
 */
package ru.dalnoto.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Rows of category 1, newest first: radost.wav, luna.wav, bayu.wav; each track lasts 1 s. */
public class PlaybackTest extends AppCase {

	@Before
	public void mediaInfo() {
		// The shadow player needs media info for each data source. This gives every source a 1000
		// ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static void idleFor(int ms) {
		// Advances the looper clock by ms and runs what falls due. idleFor(0) runs only work
		// already due, such as an immediate prepare callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void assertPlays(RingsList list, String file) {
		// The source is the list's base URL plus the row's file name, for example getUrl() +
		// "luna.wav".
		assertEquals(DataSource.toDataSource(list.getUrl() + file), shadowOf(list.mediaPlayer).getDataSource());
		assertTrue(list.mediaPlayer.isPlaying());
	}

	/** Presses a play button and checks that file then plays. */
	static void pressPlays(RingsList list, View button, String file) {
		button.performClick();
		// Runs the prepare callback posted by the click, after which playback should have started.
		idleFor(0);
		assertPlays(list, file);
	}

	@Test
	public void rowButtonPlaysThenPauses() throws Exception {
		RingsList list = openList(1);
		// Row 1 is luna.wav, the second newest.
		View button = row(list, 1).findViewById(R.id.btnMedia);
		pressPlays(list, button, "luna.wav");
		assertEquals(R.drawable.stop1, image(button));
		assertEquals("Колыбельная луны", ((TextView) list.findViewById(R.id.txtPlayedTitle)).getText().toString());

		// A second tap on the playing row pauses it and restores the play image.
		button.performClick();
		assertFalse(list.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play1, image(button));
		pressPlays(list, button, "luna.wav");

		// Reusing the row view for position 0 must rebind the button to radost.wav rather than
		// keep luna.wav.
		View recycled = list.adapter.getView(0, (View) button.getParent(), list.getListView());
		pressPlays(list, recycled.findViewById(R.id.btnMedia), "radost.wav");
	}

	@Test
	public void nextRowPlaysOnCompletionAndTheFirstAfterTheLast() throws Exception {
		RingsList list = openList(1);
		pressPlays(list, row(list, 0).findViewById(R.id.btnMedia), "radost.wav");
		// The old player is kept to check it was released, since each track gets a new player.
		MediaPlayer finished = list.mediaPlayer;
		// 1000 ms is one whole track, so completion fires and the next row starts.
		idleFor(1000);
		assertPlays(list, "luna.wav");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
		idleFor(1000);
		assertPlays(list, "bayu.wav");
		// The last row's button shows the stop image while its track plays.
		assertEquals(R.drawable.stop1, image(row(list, 2).findViewById(R.id.btnMedia)));
		idleFor(1000);
		// After the last row, playback wraps to row 0.
		assertPlays(list, "radost.wav");
	}

	@Test
	public void mainButtonStartsTheFirstRowPausesAndResumes() throws Exception {
		RingsList list = openList(1);
		ImageView play = (ImageView) list.findViewById(R.id.imgPlay);
		pressPlays(list, play, "radost.wav");
		play.performClick();
		assertFalse(list.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, image(play));
		play.performClick();
		assertPlays(list, "radost.wav");
	}

	@Test
	public void leavingPausesAndReturnResumesOnlyWhatPlayed() throws Exception {
		ActivityController<RingsList> screen = openList(listIntent(1));
		RingsList list = screen.get();
		View play = list.findViewById(R.id.imgPlay);
		play.performClick();
		idleFor(0);
		// Leaving the screen while a track plays pauses it, and returning resumes it.
		screen.pause();
		assertFalse(list.mediaPlayer.isPlaying());
		screen.resume();
		assertPlays(list, "radost.wav");

		// This time the user paused before leaving, so returning does not restart the track.
		play.performClick();
		screen.pause().resume();
		assertFalse(list.mediaPlayer.isPlaying());

		play.performClick();
		// Passing playRing the URL it last played leaves no row marked as playing, shown by the id
		// -1.
		list.playRing(list.lastUrl);
		assertEquals(-1, list.getPlayingId());
		screen.pause().resume();
		// With no playing row kept, the main button now starts luna.wav, not radost.wav.
		pressPlays(list, play, "luna.wav");
	}

	@Test
	public void mediaErrorShowsToastAndRetries() throws Exception {
		RingsList list = openList(1);
		row(list, 1).findViewById(R.id.btnMedia).performClick();
		MediaPlayer failed = list.mediaPlayer;
		// Calls the error listener directly with what = 1, MediaPlayer.MEDIA_ERROR_UNKNOWN, and
		// extra 0.
		list.onError(failed, 1, 0);
		assertEquals("Ошибка воспроизведения", ShadowToast.getTextOfLatestToast());
		// The failed player is replaced, not reused.
		assertNotSame(failed, list.mediaPlayer);
		idleFor(0);
		assertPlays(list, "luna.wav");
	}
}
