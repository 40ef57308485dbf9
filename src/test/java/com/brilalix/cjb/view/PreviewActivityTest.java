/*
 * Tests the live preview's grid of video cells under Robolectric with NATIVE graphics, so views
 * are really drawn and their pixels can be read. draw, centre and imageRes inspect what a view
 * shows, and touch builds raw MotionEvents for the tap, doubleTap and swipe gestures;
 * PlaybackVodActivityTest reuses centre and imageRes. NetClient colours each channel differently,
 * so four distinct, non-black centre pixels mean four channels are playing. assertPage and
 * assertMaximised check which of the group's nine cells are visible and how wide they are laid
 * out.
 */
package com.brilalix.cjb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalix.cjb.AppFlow;
import com.brilalix.cjb.R;
import com.brilalix.cjb.app.Data;
import com.brilalix.common.play.RealPlay;
import com.brilalix.common.play.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
	/**
	 * Expected colour of the focus frame, sampled 2 px in from a cell's left edge.
	 */
	private static final int FOCUS_COLOR = 0xFFFF8800;
	private PreviewActivity preview;
	/**
	 * The toolbar button that both starts and stops playing; its icon shows the current state.
	 */
	private ImageView play;

	@Before
	public void openPreview() {
		preview = AppFlow.launch();
		play = preview.findViewById(R.id.preview_toolbar_stop1);
	}

	static Bitmap draw(View view) {
		// The view must already be laid out, because a width or height of zero makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int centre(View view) {
		Bitmap bitmap = draw(view);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static int imageRes(ImageView view) {
		// Robolectric records the resource id each drawable was created from, so icons can be
		// compared by their R.drawable id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void touch(View view, int action, long downTime, long time, float x) {
		// Events sit on the view's vertical middle and only x varies. The event is recycled once
		// dispatch returns.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, view.getWidth() / 2f);
		touch(view, MotionEvent.ACTION_UP, now, now + 50, view.getWidth() / 2f);
		// The idle after each gesture lets delayed touch handling run before the test checks the
		// result.
		AppFlow.idle(400);
	}

	static void doubleTap(View view) {
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, view.getWidth() / 2f);
		touch(view, MotionEvent.ACTION_UP, now, now + 50, view.getWidth() / 2f);
		// The second press comes 150 ms after the first, close enough to count as a double tap.
		touch(view, MotionEvent.ACTION_DOWN, now + 150, now + 150, view.getWidth() / 2f);
		touch(view, MotionEvent.ACTION_UP, now + 150, now + 200, view.getWidth() / 2f);
		AppFlow.idle(400);
	}

	private static void swipe(View view, boolean left) {
		// A left swipe runs from 80% to 20% of the width, with one move at the midpoint; a right
		// swipe runs the reverse way.
		float from = view.getWidth() * (left ? 0.8f : 0.2f);
		float to = view.getWidth() * (left ? 0.2f : 0.8f);
		long now = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, now, now, from);
		touch(view, MotionEvent.ACTION_MOVE, now, now + 20, (from + to) / 2);
		touch(view, MotionEvent.ACTION_UP, now, now + 40, to);
		AppFlow.idle(400);
	}

	private VideoView cell(int index) {
		return AppFlow.cell(preview, index);
	}

	private File[] snapshots() {
		File[] files = new File(RealPlay.SNAPSHOT_PATH).listFiles();
		// listFiles gives null when the folder does not exist yet; returning an empty array lets
		// callers loop and count without a null check.
		return files == null ? new File[0] : files;
	}

	@Test
	public void playButtonStartsAndStopsAllFourChannels() {
		assertEquals(Color.BLACK, centre(cell(0)));
		play.performClick();
		AppFlow.idle(500);

		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 4; i++)
			colours.add(centre(cell(i)));
		// In NetClient, channels 0-3 get colour bits 1, 2, 3 and 4, which are blue, green, green
		// plus blue, and red. So the four centres must all differ, and none can be black.
		assertEquals(4, colours.size());
		assertTrue(!colours.contains(Color.BLACK));
		assertEquals(R.drawable.preview_btn_stop, imageRes(play));

		play.performClick();
		AppFlow.idle(500);
		for (int i = 0; i < 4; i++)
			assertEquals(Color.BLACK, centre(cell(i)));
		assertEquals(R.drawable.preview_btn_play, imageRes(play));
	}

	@Test
	public void captureSavesOnePngPerPlayingChannel() {
		// Old snapshots are deleted so the counts below hold only this test's files.
		for (File file : snapshots())
			file.delete();
		View capture = preview.findViewById(R.id.preview_toolbar_capture1);
		capture.performClick();
		// Capturing while nothing plays shows a tip and writes no file.
		assertEquals(preview.getString(R.string.preview_not_viewing_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(0, snapshots().length);

		play.performClick();
		AppFlow.idle(500);
		capture.performClick();
		assertEquals(preview.getString(R.string.preview_capture_save) + "gStorage/snapshot",
				ShadowToast.getTextOfLatestToast());
		File[] files = snapshots();
		assertEquals(4, files.length);
		for (File file : files)
			assertTrue(file.getName().endsWith(".png") && file.length() > 0);
	}

	@Test
	public void tapMovesFocusAndDoubleTapAndSwipesWalkTheChannels() {
		View group = preview.findViewById(R.id.preview_videogroup);
		assertPage(group, 0);
		tap(cell(2));
		// The focused cell's left edge takes the focus colour; cell 0, no longer focused, must
		// not.
		assertEquals(FOCUS_COLOR, draw(cell(2)).getPixel(2, cell(2).getHeight() / 2));
		assertNotEquals(FOCUS_COLOR, draw(cell(0)).getPixel(2, cell(0).getHeight() / 2));

		doubleTap(cell(2));
		assertMaximised(group, 2);
		// A left swipe on the maximised cell steps to the next channel. From 3 it wraps to 0, and
		// a right swipe from 0 wraps back to 3.
		swipe(cell(2), true);
		assertMaximised(group, 3);
		swipe(cell(3), true);
		assertMaximised(group, 0);
		swipe(cell(0), false);
		assertMaximised(group, 3);

		// A double tap on a maximised cell returns to the four-cell page.
		doubleTap(cell(3));
		assertPage(group, 0);
	}

	@Test
	public void eightChannelsPageByFourAndPlayStopsOnlyItsPage() {
		VideoGroupLayout group = preview.findViewById(R.id.preview_videogroup);
		// With 8 channels the group pages four cells at a time, and setViewDevNew rebuilds it for
		// the new count.
		Data.setChnCount(8);
		group.setViewDevNew();
		swipe(cell(0), true);
		assertPage(group, 4);
		play.performClick();
		AppFlow.idle(500);

		swipe(cell(4), false);
		assertPage(group, 0);
		// Start and stop affect page 0 only. Page 4 was started earlier and must still be playing
		// when swiped back to.
		play.performClick();
		play.performClick();
		assertFalse(group.isViewing());
		swipe(cell(0), true);
		assertTrue(group.isViewing());
	}

	@Test
	public void testLayoutTilesItsPlayersAndPlaysTheMaximisedCell() {
		// VideoGroupLayoutTest is built directly and made the content view, so it is laid out
		// before assertPage measures it.
		VideoGroupLayoutTest group = new VideoGroupLayoutTest(preview);
		group.setPreviewActivity(preview);
		preview.setContentView(group);
		AppFlow.idle(200);
		assertPage(group, 0);

		group.dbclickVideoView(1);
		AppFlow.idle(100);
		assertMaximised(group, 1);
		// The first playView call plays the maximised cell, and the second stops it.
		group.playView(false);
		assertTrue(group.isFocusViewing());
		group.playView(false);
		assertFalse(group.isFocusViewing());
	}

	private void assertPage(View group, int begin) {
		// The group holds nine cells. A page shows cells begin to begin + 3 and hides the rest
		// with GONE.
		for (int i = 0; i < 9; i++)
			assertEquals("cell " + i, i >= begin && i < begin + 4 ? View.VISIBLE : View.GONE,
					((ViewGroup) group).getChildAt(i).getVisibility());
		// Two cells share a row with 2 px between them, so each is (width - 2) / 2 wide; for
		// example, a width of 1080 gives 539.
		assertEquals((group.getWidth() - 2) / 2, ((ViewGroup) group).getChildAt(begin + 3).getWidth());
	}

	private void assertMaximised(View group, int index) {
		for (int i = 0; i < 9; i++)
			assertEquals("cell " + i, i == index ? View.VISIBLE : View.GONE,
					((ViewGroup) group).getChildAt(i).getVisibility());
		// Only the maximised cell is shown, and it is as wide as the group less the same 2 px.
		assertEquals(group.getWidth() - 2, ((ViewGroup) group).getChildAt(index).getWidth());
	}
}
