package com.brilalix.cjb;

import android.app.Activity;
import android.os.Bundle;

import com.brilalix.cjb.view.PreviewActivity;
import com.brilalix.cjb.web.Helper;

/**
 * The launcher: opens the live preview of camera 73769 and closes.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper.startActivity(this, PreviewActivity.class.getName());
		finish();
	}
}
