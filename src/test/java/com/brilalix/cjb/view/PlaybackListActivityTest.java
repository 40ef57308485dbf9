/*
 * Drives the playback list screen end to end under Robolectric. Before each test, the recordings
 * of device 73769 are written into a temporary folder, NetClient is pointed at that folder through
 * the netclient.dir property, and the list is opened from the preview's playback icon. Searches
 * run in one of two ways: through the search screen, whose result is handed back with
 * receiveResult, or by putting the criteria straight into Data and calling onActivityResult.
 * Results are read from the list's adapter, from toasts and from the empty-view text.
 * PlaybackVodActivityTest reuses openList and startSearch.
 */
package com.brilalix.cjb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brilalix.cjb.AppFlow;
import com.brilalix.cjb.R;
import com.brilalix.cjb.app.Data;
import com.brilalix.cjb.model.SearchFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackListActivityTest {
	/** Recordings of camera 73769: name;year;month;day;begin;end;devIdno;chn;...;chnMask;... */
	static final String RECORDINGS = String.join("\n",
			"ch1;2026;11;20;28800;29400;73769;0;1024;0;1;0;0;0;0;0;0",
			"ch2alarm;2026;11;20;32400;33000;73769;1;1024;1;1;0;0;0;0;0;0",
			"ch2ch4;2026;11;20;36000;36600;73769;4;1024;0;1;0;10;0;0;0;0",
			"server;2026;11;20;39600;40200;73769;0;1024;0;2;0;0;0;0;0;0",
			"dayBefore;2026;11;19;28800;29400;73769;0;1024;0;1;0;0;0;0;0;0");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PlaybackListActivity list;

	@Before
	public void openList() throws Exception {
		// Runs before every test, so each test starts on a fresh list whose recordings file lives
		// in its own temporary folder.
		list = openList(folder.getRoot());
	}

	/** Writes the recordings of 73769 into dir, then opens the list from the preview. */
	static PlaybackListActivity openList(File dir) throws Exception {
		// The name must be the device number plus .txt, since NetClient looks the file up by the
		// searched device.
		Files.write(new File(dir, "73769.txt").toPath(), RECORDINGS.getBytes());
		// Set before launching, because NetClient reads the property each time a search starts. It
		// is a JVM-wide property and stays set after the test.
		System.setProperty("netclient.dir", dir.getPath());
		PreviewActivity preview = AppFlow.launch();
		preview.findViewById(R.id.preview_iv_playback).performClick();
		return AppFlow.follow(preview, PlaybackListActivity.class);
	}

	/** Opens the search screen from the list's search icon. */
	static PlaybackSearchActivity openSearch(PlaybackListActivity list) {
		list.findViewById(R.id.playback_iv_search).performClick();
		return AppFlow.follow(list, PlaybackSearchActivity.class);
	}

	/** Taps Search and hands its result to the list, as the system does, then lets it search. */
	static void search(PlaybackListActivity list, PlaybackSearchActivity search) {
		search.findViewById(R.id.playback_lySearch).performClick();
		// Search must finish the search screen. receiveResult then delivers that screen's result
		// code and intent to the list's onActivityResult.
		assertTrue(search.isFinishing());
		shadowOf(list).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		// The search runs only after the result arrives, and 1000 ms of idle time lets it finish
		// and fill the list.
		AppFlow.idle(1000);
	}

	static void chooseItem(Activity activity, int row, int item) {
		activity.findViewById(row).performClick();
		// Clicks entry item of the list dialog the row opened, as a user tapping that entry would.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * The values go to the first three pickers found in the dialog, in view order: year, month,
	 * day for the date row, or hour, minute, second for the time rows. The positive button then
	 * applies them.
	 */
	static void selectTime(Activity activity, int row, int... values) {
		activity.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		collectPickers(dialog.getWindow().getDecorView(), pickers);
		// Exactly three values are read, so values must hold at least three entries and the dialog
		// at least three pickers.
		for (int i = 0; i < 3; i++)
			pickers.get(i).setValue(values[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.idle(10);
	}

	private static void collectPickers(View view, List<NumberPicker> pickers) {
		// Walks depth-first, so pickers are collected in layout order. The children of a picker
		// are not searched.
		if (view instanceof NumberPicker)
			pickers.add((NumberPicker) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectPickers(((ViewGroup) view).getChildAt(i), pickers);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads names from the adapter rather than from laid-out rows, so results are counted even
	 * when the list has not drawn them.
	 */
	private List<String> found() {
		ListView listView = list.findViewById(R.id.lyListContent_listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			names.add(((SearchFile) listView.getAdapter().getItem(i)).getName());
		return names;
	}

	/** Searches through the list as the search screen leaves it: criteria in Data, RESULT_OK. */
	private List<String> searchWith(int location, int fileType, int channel, int begin, int end) {
		// begin and end are seconds of the day; for example, 0 and 86399 cover the whole day.
		startSearch(list, location, fileType, channel, begin, end);
		AppFlow.idle(1000);
		return found();
	}

	/**
	 * Skips the search screen by setting the criteria in Data and calling onActivityResult
	 * directly. It does not idle, so a caller can still catch the wait dialog before the search
	 * ends.
	 */
	static void startSearch(PlaybackListActivity list, int location, int fileType, int channel, int begin, int end) {
		Calendar day = Calendar.getInstance();
		// Calendar months count from 0, so NOVEMBER is the month 11 that the recordings file
		// carries.
		day.set(2026, Calendar.NOVEMBER, 20);
		Data.setPlaybackDate(day);
		Data.setPlaybackLocation(location);
		Data.setPlaybackFileType(fileType);
		Data.setPlaybackChannel(channel);
		Data.setPlaybackBegTime(secondOfDay(begin));
		Data.setPlaybackEndTime(secondOfDay(end));
		list.onActivityResult(0, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Only the time of day carries meaning here; the date part is fixed. For example, 32399 gives
	 * 32399 / 3600 = 8 hours and 3599 left over, which is 59 minutes and 59 seconds, so 08:59:59.
	 */
	private static Calendar secondOfDay(int second) {
		Calendar time = Calendar.getInstance();
		time.set(2014, Calendar.FEBRUARY, 1, second / 3600, second % 3600 / 60, second % 60);
		return time;
	}

	@Test
	public void searchScreenCriteriaFindTheMatchingRecordings() {
		// Before any search, the empty view shows the search-first prompt.
		assertEquals(list.getString(R.string.playback_search_first), text(list, R.id.lyListContent_tvNull));
		assertEquals(View.VISIBLE, list.findViewById(R.id.lyListContent_lyNull).getVisibility());

		PlaybackSearchActivity search = openSearch(list);
		// Item 2 of the channel dialog reads CH2. Location and file type are each switched and
		// then set back, which checks both of their labels.
		chooseItem(search, R.id.playback_layout_channel, 2);
		assertEquals("CH2", text(search, R.id.playback_file_chn_value));
		chooseItem(search, R.id.playback_layout_location, 1);
		assertEquals("Server", text(search, R.id.playback_loc_value));
		chooseItem(search, R.id.playback_layout_location, 0);
		assertEquals("Device", text(search, R.id.playback_loc_value));
		chooseItem(search, R.id.playback_layout_file_type, 2);
		assertEquals("Alarm", text(search, R.id.playback_file_type_value));
		chooseItem(search, R.id.playback_layout_file_type, 0);
		assertEquals("All", text(search, R.id.playback_file_type_value));
		// The 08:30:00-09:05:00 window (30600-32700 s) overlaps only ch2alarm's 32400-33000, so
		// the time alone already excludes ch1 and ch2ch4.
		selectTime(search, R.id.playback_layout_date, 2026, 11, 20);
		assertEquals("2026-11-20", text(search, R.id.playback_date_value));
		selectTime(search, R.id.playback_layout_begin_time, 8, 30, 0);
		assertEquals("08:30:00", text(search, R.id.playback_begin_time_value));
		selectTime(search, R.id.playback_layout_end_time, 9, 5, 0);
		assertEquals("09:05:00", text(search, R.id.playback_end_time_value));
		search(list, search);

		assertEquals(Arrays.asList("ch2alarm"), found());
		assertEquals(View.VISIBLE, list.findViewById(R.id.lyListContent_listView).getVisibility());
		// The wait dialog shown while searching must be closed once the results arrive.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchMatchesLocationDayTypeChannelMaskAndTimeOverlap() {
		assertEquals(Arrays.asList("ch1", "ch2alarm", "ch2ch4"), searchWith(1, -1, 99, 0, 86399));
		assertEquals(Arrays.asList("server"), searchWith(2, -1, 99, 0, 86399));
		assertEquals(Arrays.asList("ch2alarm"), searchWith(1, 1, 99, 0, 86399));
		assertEquals(Arrays.asList("ch1", "ch2ch4"), searchWith(1, 0, 99, 0, 86399));
		// Channel 1 matches ch2alarm through its channel field and ch2ch4 through bit 1 of its
		// mask 10 (binary 1010). Channel 3 on the next line matches only mask bit 3.
		assertEquals(Arrays.asList("ch2alarm", "ch2ch4"), searchWith(1, -1, 1, 0, 86399));
		assertEquals(Arrays.asList("ch2ch4"), searchWith(1, -1, 3, 0, 86399));
		// Both ends of the window are inclusive. ch1 ends at 29400, equal to the searched begin,
		// so it stays. ch2alarm begins at 32400, one past the searched end of 32399, so it drops
		// out.
		assertEquals(Arrays.asList("ch1"), searchWith(1, -1, 99, 29400, 32399));
	}

	@Test
	public void emptyAndFailedSearches() {
		// A 00:00-01:00 window overlaps no recording, which gives the no-result toast and the
		// matching empty text.
		assertEquals(0, searchWith(1, -1, 99, 0, 3600).size());
		assertEquals(list.getString(R.string.playback_search_null), ShadowToast.getTextOfLatestToast());
		assertEquals(list.getString(R.string.playback_search_null), text(list, R.id.lyListContent_tvNull));

		// Without the file, NetClient's search catches an IOException and reports failure. The
		// list shows that as a failed-search toast rather than the no-result one.
		new File(folder.getRoot(), "73769.txt").delete();
		// Reset so that the latest toast can only come from the search below.
		ShadowToast.reset();
		searchWith(1, -1, 99, 0, 86399);
		assertEquals(list.getString(R.string.playback_search_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheWaitDialogStopsTheSearchAndClearsTheOldRows() {
		// A full-day search first fills three rows, so the cancel below has old rows to clear.
		assertEquals(3, searchWith(1, -1, 99, 0, 86399).size());
		ListView listView = list.findViewById(R.id.lyListContent_listView);
		assertEquals(3, listView.getChildCount());
		// There is no idle after starting, so the wait dialog is still up and the search still
		// running when it is cancelled.
		startSearch(list, 1, -1, 99, 0, 86399);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		wait.cancel();
		AppFlow.idle(1000);

		assertFalse(wait.isShowing());
		assertEquals(0, found().size());
		assertEquals(0, listView.getChildCount());
		// The count covers the whole test, so neither the earlier successful search nor the
		// cancelled one showed a toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void reopenedSearchScreenShowsTheLastCriteria() {
		PlaybackSearchActivity search = openSearch(list);
		// Channel item 3 reads CH3 and file type item 1 reads Normal, which are the labels the
		// reopened screen is checked for.
		chooseItem(search, R.id.playback_layout_channel, 3);
		chooseItem(search, R.id.playback_layout_file_type, 1);
		selectTime(search, R.id.playback_layout_date, 2025, 2, 28);
		search(list, search);

		// A new search screen must load the criteria that the last search stored.
		search = openSearch(list);
		assertEquals("CH3", text(search, R.id.playback_file_chn_value));
		assertEquals("Normal", text(search, R.id.playback_file_type_value));
		assertEquals("2025-02-28", text(search, R.id.playback_date_value));
	}

	@Test
	public void rowsOpenPlaybackOnTheirChannel() {
		searchWith(1, -1, 99, 0, 86399);
		ListView listView = list.findViewById(R.id.lyListContent_listView);

		// getView builds row 0 off-screen, so its play icon can be clicked without a layout pass.
		View row = listView.getAdapter().getView(0, null, listView);
		row.findViewById(R.id.lyPlaybackItem_ivPlay).performClick();
		Intent vod = shadowOf(list).getNextStartedActivity();
		assertEquals(PlaybackVodActivity.class.getName(), vod.getComponent().getClassName());
		// Row 0 is ch1, which has no mask, so it plays on its own channel 0.
		assertEquals(0, vod.getIntExtra("position", -1));
		assertEquals(0, vod.getIntExtra("channel", -1));

		// Row 2 is ch2ch4, whose mask 10 covers channels 1 and 3. Tapping it opens a menu of two
		// entries instead of starting playback.
		listView.performItemClick(null, 2, 2);
		ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, menu.getChildCount());
		// The second entry plays channel 3, the higher of the two mask bits.
		menu.getChildAt(1).performClick();
		vod = shadowOf(list).getNextStartedActivity();
		assertEquals(PlaybackVodActivity.class.getName(), vod.getComponent().getClassName());
		assertEquals(2, vod.getIntExtra("position", -1));
		assertEquals(3, vod.getIntExtra("channel", -1));
	}
}
