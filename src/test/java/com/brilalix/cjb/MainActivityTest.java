/*
 * Robolectric tests that start activities through MainActivity and Helper.startActivity and use
 * AppFlow.follow to build whichever activity was asked for. They check the camera number and
 * channel titles that the preview shows, and what happens with an empty number or an unknown class
 * name.
 */
package com.brilalix.cjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brilalix.cjb.view.PreviewActivity;
import com.brilalix.cjb.web.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensPreviewOfCamera73769WithFourChannels() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The launcher calls finish() in onCreate, so it is already finishing after setup.
		assertTrue(main.isFinishing());
		PreviewActivity preview = AppFlow.follow(main, PreviewActivity.class);

		assertEquals("73769", preview.getIntent().getStringExtra("cameraNo"));
		for (int i = 0; i < 4; i++)
			assertEquals("CH" + (i + 1), AppFlow.cell(preview, i).getContentDescription());
		// The fifth cell exists but has an empty title, so only four channels are labelled.
		assertEquals("", AppFlow.cell(preview, 4).getContentDescription());
	}

	@Test
	public void emptyCameraNumberShowsTipAndClosesPreview() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The three-argument form passes "" as the camera number.
		Helper.startActivity(from, PreviewActivity.class.getName(), "");
		PreviewActivity preview = AppFlow.follow(from, PreviewActivity.class);

		// The preview reacts to the empty number with the noCameraNo toast and closes itself.
		assertEquals(preview.getString(R.string.noCameraNo), ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void unknownActivityNameStartsNothing() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Helper.startActivity(from, "com.brilalix.cjb.view.NoSuchActivity");
		// No intent is sent for an unknown class, and the caller is not finished.
		assertNull(shadowOf(from).getNextStartedActivity());
		assertFalse(from.isFinishing());
	}
}
