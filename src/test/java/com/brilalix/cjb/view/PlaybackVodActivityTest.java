/*
 * Checks the recording player screen. Each test searches the whole of 20 Nov 2026 through
 * PlaybackListActivityTest's helpers, taps a row, and builds PlaybackVodActivity from the intent
 * that tap started. The controller is kept so pause and resume can be driven. NetClient times
 * playback with the Android uptime clock, so idle time moves the playing second. The tests read
 * that second from the seek bar and the time label, and check the picture's centre pixel, which is
 * black when nothing is drawn. NATIVE graphics mode lets that pixel really be drawn.
 */
package com.brilalix.cjb.view;

import static com.brilalix.cjb.view.PreviewActivityTest.centre;
import static com.brilalix.cjb.view.PreviewActivityTest.imageRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalix.cjb.AppFlow;
import com.brilalix.cjb.R;
import com.brilalix.common.play.RealPlay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackVodActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<PlaybackVodActivity> controller;
	private PlaybackVodActivity vod;

	/** Searches all of 20 Nov 2026 on the device and taps row position of the result. */
	private void open(int position) throws Exception {
		// Rows follow the search result: 0 is ch1, 1 is ch2alarm, 2 is ch2ch4.
		PlaybackListActivity list = PlaybackListActivityTest.openList(folder.getRoot());
		PlaybackListActivityTest.startSearch(list, 1, -1, 99, 0, 86399);
		AppFlow.idle(1000);
		ListView listView = list.findViewById(R.id.lyListContent_listView);
		listView.performItemClick(null, position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The row tap only records the started intent, so the player is built here and run through
		// create, start and resume by setup.
		controller = Robolectric.buildActivity(PlaybackVodActivity.class, intent).setup();
		vod = controller.get();
	}

	private String text(int id) {
		return ((TextView) vod.findViewById(id)).getText().toString();
	}

	private SeekBar seekBar() {
		return vod.findViewById(R.id.lyPlaybackVod_pos);
	}

	private int video() {
		// NetClient's frames are never black, so a black centre means no video is shown.
		return centre(vod.findViewById(R.id.lyPlaybackVod_ivPic));
	}

	/** Drags the seek bar to second and lets go. */
	private void seek(int second) {
		// Calls the listener the way a drag does: start tracking, move, then release, and the
		// player acts on the released position.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar());
		seekBar().setProgress(second);
		listener.onStopTrackingTouch(seekBar());
	}

	@Test
	public void playsTheChosenRecordingAsTheClockRuns() throws Exception {
		open(0);
		assertEquals("73769  CH1  2026-11-20 08:00:00-08:10:00", text(R.id.lyPlaybackVod_tvTitle));
		assertEquals("08:00:00", text(R.id.lyPlaybackVod_tvTime));
		// The bar spans 601 for ch1, a 600-second file running from 28800 to 29400.
		assertEquals(601, seekBar().getMax());

		AppFlow.idle(5000);
		// 5000 ms of clock give second 5, shown as 28800 + 5, which is 08:00:05.
		assertEquals(5, seekBar().getProgress());
		assertEquals("08:00:05", text(R.id.lyPlaybackVod_tvTime));
		assertNotEquals(Color.BLACK, video());
	}

	@Test
	public void stopSoundAndSnapshotButtons() throws Exception {
		open(0);
		AppFlow.idle(3000);
		ImageView stop = vod.findViewById(R.id.lyPlaybackVod_bnStop);
		ImageView sound = vod.findViewById(R.id.lyPlaybackVod_bnSound);

		assertEquals(R.drawable.preview_btn_sound_open, imageRes(sound));
		sound.performClick();
		assertEquals(R.drawable.preview_btn_sound_close, imageRes(sound));
		sound.performClick();
		assertEquals(R.drawable.preview_btn_sound_open, imageRes(sound));

		// Existing snapshots are counted first, because earlier tests may have left files in the
		// same folder.
		File[] before = new File(RealPlay.SNAPSHOT_PATH).listFiles();
		vod.findViewById(R.id.lyPlaybackVod_bnCapture).performClick();
		assertEquals(vod.getString(R.string.preview_capture_save) + "gStorage/snapshot",
				ShadowToast.getTextOfLatestToast());
		assertEquals((before == null ? 0 : before.length) + 1, new File(RealPlay.SNAPSHOT_PATH).listFiles().length);

		stop.performClick();
		AppFlow.idle(1000);
		assertEquals(R.drawable.preview_btn_play, imageRes(stop));
		assertEquals(Color.BLACK, video());
		stop.performClick();
		AppFlow.idle(1000);
		assertEquals(R.drawable.preview_btn_stop, imageRes(stop));
		// Progress of 1 after one second, rather than about 4, shows that playback restarts at the
		// file's begin instead of the stopped position.
		assertEquals(1, seekBar().getProgress());
	}

	@Test
	public void seekBarMovesPlaybackToTheReleasedSecond() throws Exception {
		open(0);
		AppFlow.idle(1000);
		// After 1 s at second 1, the seek to 300 moves NetClient's clock base so the position
		// reads 300 s. 1500 ms later it is 301.5 s, floored to 301 and shown as 28800 + 301, which
		// is 08:05:01.
		seek(300);
		AppFlow.idle(1500);
		assertEquals(301, seekBar().getProgress());
		assertEquals("08:05:01", text(R.id.lyPlaybackVod_tvTime));
	}

	@Test
	public void galleryShowsTheFilesAndPlaysTheTappedOne() throws Exception {
		open(0);
		Gallery gallery = vod.findViewById(R.id.lyPlaybackVod_galleryFile);
		// Row 0 is the playing file. Row 1, ch2alarm, has type 1 and is red; row 2 has type 0 and
		// is black.
		assertEquals(vod.getColor(R.color.holo_blue_dark), rowColour(gallery, 0));
		assertEquals(vod.getColor(R.color.red), rowColour(gallery, 1));
		assertEquals(vod.getColor(R.color.black), rowColour(gallery, 2));

		// Tapping row 1 switches to ch2alarm. The playing colour then takes precedence over its
		// alarm red.
		gallery.performItemClick(null, 1, 1);
		AppFlow.idle(2000);
		assertEquals("73769  CH1  2026-11-20 09:00:00-09:10:00", text(R.id.lyPlaybackVod_tvTitle));
		assertEquals(vod.getColor(R.color.black), rowColour(gallery, 0));
		assertEquals(vod.getColor(R.color.holo_blue_dark), rowColour(gallery, 1));
		// Two seconds into the new file gives 32400 + 2, which is 09:00:02.
		assertEquals("09:00:02", text(R.id.lyPlaybackVod_tvTime));
	}

	private static int rowColour(Gallery gallery, int position) {
		View row = gallery.getAdapter().getView(position, null, gallery);
		return ((TextView) row.findViewById(R.id.lyFileItem_name1)).getCurrentTextColor();
	}

	@Test
	public void endOfFilePlaysTheNextUntilTheLast() throws Exception {
		open(1);
		// From 599 the clock passes 600 within two seconds, and NetClient then returns -1 for the
		// ended file. The player moves on to ch2ch4, and the remaining second or so leaves its
		// progress below 3.
		seek(599);
		AppFlow.idle(3000);
		assertEquals("73769  CH1  2026-11-20 10:00:00-10:10:00", text(R.id.lyPlaybackVod_tvTitle));
		assertTrue(seekBar().getProgress() < 3);
		assertNotEquals(Color.BLACK, video());

		// ch2ch4 is the last file, so there is nothing to move on to. Past 600 the picture goes
		// black, and the bar keeps 600, the last second played.
		seek(599);
		AppFlow.idle(3000);
		assertEquals(Color.BLACK, video());
		assertEquals(600, seekBar().getProgress());
	}

	@Test
	public void pauseHoldsResumeGoesOnAndBackCloses() throws Exception {
		open(0);
		AppFlow.idle(2000);
		// While paused, the position holds at 2 through 5 s of clock. After resume it continues
		// from there, so 2 more seconds give 4.
		controller.pause();
		AppFlow.idle(5000);
		assertEquals(2, seekBar().getProgress());
		controller.resume();
		AppFlow.idle(2000);
		assertEquals(4, seekBar().getProgress());

		// After Back the screen finishes and the picture goes black.
		vod.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(vod.isFinishing());
		assertEquals(Color.BLACK, video());
	}
}
