/*
 * Shows a live video preview for one camera number taken from the launching intent, and hands the
 * actual playback to a VideoGroupLayout grid. onCreate sets up NetClient and the shared Data
 * values (four channels, with name and device id both set to the camera number) before calling
 * setViewDevNew, because that call reads Data to configure the grid's players. Toolbar clicks
 * forward play/stop and capture to the grid. After its state changes, the grid calls updatePlayBar
 * back here to redraw the icons. Pause, resume and destroy are passed on to the grid as well.
 */
package com.brilalix.cjb.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.babelstar.gviewer.NetClient;
import com.brilalix.cjb.R;
import com.brilalix.cjb.app.Data;
import com.brilalix.cjb.app.GViewerApp;

public class PreviewActivity extends Activity {
	private ImageView mBtnCapture;
	private ImageView mBtnPlay;
	private ImageView mIvDevicePlayBack;
	private ImageView mBtnPtz;
	private ImageView mBtnRecord;
	private ImageView mBtnSound;
	private ImageView mBtnTalkback;
	private ImageView mIvDeviceSelect;
	private LinearLayout mLayoutPtzLow1;
	private LinearLayout mLayoutPtzLow2;
	private ImageView mPtzCircleAdd;
	private ImageView mPtzCircleReduce;
	private ImageView mPtzDown;
	private ImageView mPtzFar;
	private ImageView mPtzLeft;
	private ImageView mPtzLight;
	private ImageView mPtzNear;
	private ImageView mPtzRight;
	private ImageView mPtzUp;
	private ImageView mPtzWiper;
	private ImageView mPtzZoomIn;
	private ImageView mPtzZoomOut;
	private boolean mIsPtzLightOn = false;
	private boolean mIsPtzWiperOn = false;
	/**
	 * When true, onPause leaves streams running; onCreate sets it to true, so by default only
	 * onDestroy stops playback.
	 */
	private boolean mNoSaveTraffic = false;
	/**
	 * Starts three seconds in the past so that the very first ptzControl call made without a
	 * playing focus view can show its toast at once.
	 */
	private long mPtzTipTime = System.currentTimeMillis() - 3000;
	private GViewerApp gViewerApp;
	/**
	 * Passed to VideoGroupLayout.playView and from there as the second argument of
	 * RealPlay.StartAV.
	 */
	private boolean mRealMode = false;
	private String mSelDevIdno = "";
	private boolean mShowPtz = false;
	private TextView mTextTitle;
	private ToolBarClick mTbarClick;
	private VideoGroupLayout mVideoGroup;
	private PtzClick mPtzClick;
	private PtzTouch mPtzTouch;
	private String mCameraNo = "";

	private void selectDevice() {
		Intent intent = new Intent();
		intent.putExtra("select", true);
		intent.putExtra("isVideo", true);
		intent.putExtra("isOnline", true);
		startActivityForResult(intent, 1);
	}

	private void selectDevice(String devIdno) {
	}

	/**
	 * Opens PlaybackListActivity for a result, using request code 1, the same code that
	 * selectDevice uses.
	 */
	private void playBack() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PlaybackListActivity.class);
		startActivityForResult(intent, 1);
	}
	public Activity getActivity() {
		return this;
	}

	/**
	 * Reads the devIdno extra and removes it from the intent, so each value is handled once. A
	 * later onResume on the same intent gets "" and does not select again. Returns "" when the
	 * extra is absent.
	 */
	protected String getDevIdnoIntent() {
		String devIdno = "";
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("devIdno")) {
			devIdno = intent.getStringExtra("devIdno");
			intent.removeExtra("devIdno");
		}
		return devIdno;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

		// Requires the launching intent to carry extras; only the empty-string case of cameraNo is
		// handled below.
		mCameraNo = getActivity().getIntent().getExtras().getString("cameraNo");
		// Looked up before the empty check because finish() called from onCreate still leads to
		// onDestroy, which calls stopAllAV on this view.
		mVideoGroup = ((VideoGroupLayout) findViewById(R.id.preview_videogroup));
		// When the camera number is empty, the toast shows and the screen closes, with NetClient
		// and Data left unset.
		if(mCameraNo.equals("")){
			Toast.makeText(getActivity().getApplicationContext(),
					getText(R.string.noCameraNo), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}else{
			// Initialize runs before the directory server is set.
			NetClient.Initialize();
			NetClient.SetDirSvr("203.0.113.10", "203.0.113.10", 6605, 0);
			
			// These values must be in Data before setViewDevNew below reads them. With a count of
			// 4, players 0-3 are labelled CH1 to CH4 and players 4-8 are blanked.
			Data.setChnCount(4);
			Data.setVehiName(mCameraNo);
			Data.setVideoDevIDNO(mCameraNo);
		}
		
		
		mTextTitle = ((TextView) findViewById(R.id.preview_textview_title));
		// Must come before any grid action that calls updatePlayBar, since the grid calls back
		// into this activity through this reference.
		mVideoGroup.setPreviewActivity(this);
		mVideoGroup.setViewDevNew();
		
		mIvDevicePlayBack = ((ImageView) findViewById(R.id.preview_iv_playback));
		mIvDevicePlayBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PreviewActivity.this.playBack();
			}
		});
		
		mBtnPlay = ((ImageView) findViewById(R.id.preview_toolbar_stop1));
		
		mBtnSound = ((ImageView) findViewById(R.id.preview_toolbar_sound2));
		mBtnCapture = ((ImageView) findViewById(R.id.preview_toolbar_capture1));
		mBtnRecord = ((ImageView) findViewById(R.id.preview_toolbar_record1));
		mBtnPtz = ((ImageView) findViewById(R.id.preview_toolbar_ptz1));
		mBtnTalkback = ((ImageView) findViewById(R.id.preview_toolbar_talkback));
		// Starts with the closed-sound icon, matching the grid's initial mIsSounding of false.
		mBtnSound.setImageResource(R.drawable.preview_btn_sound_close);
		// One listener serves all six toolbar buttons and tells them apart by view identity.
		mTbarClick = new ToolBarClick();
		mBtnPtz.setOnClickListener(mTbarClick);
		mBtnSound.setOnClickListener(mTbarClick);
		mBtnRecord.setOnClickListener(mTbarClick);
		mBtnPlay.setOnClickListener(mTbarClick);
		mBtnCapture.setOnClickListener(mTbarClick);
		mBtnTalkback.setOnClickListener(mTbarClick);
		mLayoutPtzLow1 = ((LinearLayout) findViewById(R.id.videoPtzRow1));
		mLayoutPtzLow2 = ((LinearLayout) findViewById(R.id.videoPtzRow2));
		mPtzUp = ((ImageView) findViewById(R.id.preview_ptz_up));
		mPtzDown = ((ImageView) findViewById(R.id.preview_ptz_down));
		mPtzLeft = ((ImageView) findViewById(R.id.preview_ptz_left));
		mPtzRight = ((ImageView) findViewById(R.id.preview_ptz_right));
		mPtzZoomIn = ((ImageView) findViewById(R.id.preview_ptz_zoomIn));
		mPtzZoomOut = ((ImageView) findViewById(R.id.preview_ptz_zoomOut));
		mPtzNear = ((ImageView) findViewById(R.id.preview_ptz_near));
		mPtzFar = ((ImageView) findViewById(R.id.preview_ptz_far));
		mPtzCircleAdd = ((ImageView) findViewById(R.id.preview_ptz_circleAdd));
		mPtzCircleReduce = ((ImageView) findViewById(R.id.preview_ptz_circleReduce));
		mPtzLight = ((ImageView) findViewById(R.id.preview_ptz_light));
		mPtzWiper = ((ImageView) findViewById(R.id.preview_ptz_wiper));
		// The ten movement buttons share one touch listener, while light and wiper use a click
		// listener instead.
		mPtzTouch = new PtzTouch();
		mPtzUp.setOnTouchListener(mPtzTouch);
		mPtzDown.setOnTouchListener(mPtzTouch);
		mPtzLeft.setOnTouchListener(mPtzTouch);
		mPtzRight.setOnTouchListener(mPtzTouch);
		mPtzZoomIn.setOnTouchListener(mPtzTouch);
		mPtzZoomOut.setOnTouchListener(mPtzTouch);
		mPtzNear.setOnTouchListener(mPtzTouch);
		mPtzFar.setOnTouchListener(mPtzTouch);
		mPtzCircleAdd.setOnTouchListener(mPtzTouch);
		mPtzCircleReduce.setOnTouchListener(mPtzTouch);
		mPtzClick = new PtzClick();
		mPtzWiper.setOnClickListener(mPtzClick);
		mPtzLight.setOnClickListener(mPtzClick);
		
		
		//	实时模式
		mNoSaveTraffic = true;
		// Passed through playView to StartAV for every stream started from this screen.
		mRealMode = true;
		mBtnTalkback.setVisibility(View.GONE);
	
	}

	/**
	 * Stops all nine players before the activity is torn down, whatever the page or mode.
	 */
	public void onDestroy() {
		mVideoGroup.stopAllAV();
		super.onDestroy();
	}

	public void onPause() {
		if (!mNoSaveTraffic) {
			mVideoGroup.stopAllAV();
		}
		mVideoGroup.onPause();
		super.onPause();
	}

	/**
	 * Selection by device id happens only when the intent still carries an unconsumed devIdno.
	 */
	public void onResume() {
		String devIdno = getDevIdnoIntent();
		if (!devIdno.equals("")) {
			selectDevice(devIdno);
		}
		mVideoGroup.onResume();
		super.onResume();
	}

	/**
	 * The command is always forwarded. The toast only warns that the focused view is not playing,
	 * at most once every 3 seconds: after a toast at t=10000, a call at 11500 shows nothing, and a
	 * call at 13000 warns again.
	 */
	protected void ptzControl(int controlCode, int controlValue) {
		if ((mVideoGroup.isFocusViewing()) || (System.currentTimeMillis() - mPtzTipTime < 3000)) {
		} else {
			Toast.makeText(getActivity().getApplicationContext(), getText(R.string.preview_focus_not_viewing_tip),Toast.LENGTH_SHORT).show();
			mPtzTipTime = System.currentTimeMillis();
		}
		mVideoGroup.ptzControl(controlCode, controlValue);
	}

	/**
	 * Called by VideoGroupLayout after play, focus or layout changes. Each icon mirrors the
	 * matching grid query, so the play button shows the stop image while viewing.
	 */
	public void updatePlayBar() {
		if (!mVideoGroup.isViewing()) {
			mBtnPlay.setImageResource(R.drawable.preview_btn_play);
		} else {
			mBtnPlay.setImageResource(R.drawable.preview_btn_stop);
		}

		if (!mVideoGroup.isRecording()) {
			mBtnRecord.setImageResource(R.drawable.preview_btn_record_off);
		} else {
			mBtnRecord.setImageResource(R.drawable.preview_btn_record_on);
		}
		if (!mVideoGroup.isSounding()) {
			mBtnSound.setImageResource(R.drawable.preview_btn_sound_close);
		} else {
			mBtnSound.setImageResource(R.drawable.preview_btn_sound_open);
		}
		if (!mVideoGroup.isTalkback()) {
			mBtnTalkback.setImageResource(R.drawable.preview_btn_talk_off);
		} else {
			mBtnTalkback.setImageResource(R.drawable.preview_btn_talk_on);
		}
	}

	private class PtzClick implements View.OnClickListener {
		public void onClick(View v) {
		}
	}

	private class PtzTouch implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {

			return false;

		}
	}

	private class ToolBarClick implements View.OnClickListener {
		ToolBarClick() {
		}

		/**
		 * Only the play and capture buttons act here; clicks on the other toolbar buttons fall
		 * through without effect.
		 */
		public void onClick(View v) {
			if (v.equals(mBtnPlay)) {
				mVideoGroup.playView(mRealMode);
			}else if (v.equals(mBtnCapture)) {
				mVideoGroup.capturePng();
			}

		}
	}
}
