package com.brilalix.cjb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brilalix.cjb.view.PreviewActivity;
import com.brilalix.cjb.view.VideoGroupLayout;
import com.brilalix.common.play.VideoView;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Walks the app the way a user does: each step starts the activity the previous one asked for.
 */
public class AppFlow {

	/**
	 * Builds the activity that the given one started last, from the intent it sent.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getName() + " to start, got " + intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static PreviewActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PreviewActivity preview = follow(main, PreviewActivity.class);
		idle(200);
		return preview;
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static VideoView cell(PreviewActivity preview, int index) {
		VideoGroupLayout group = preview.findViewById(R.id.preview_videogroup);
		return (VideoView) group.getChildAt(index);
	}
}
