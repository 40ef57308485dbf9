package com.brilalix.common.play;

import android.content.Context;

/**
 * VideoView under the name that VideoGroupLayoutTest uses.
 */
public class VideoViewTest extends VideoView {
	public VideoViewTest(Context context, int index) {
		super(context, index);
	}
}
