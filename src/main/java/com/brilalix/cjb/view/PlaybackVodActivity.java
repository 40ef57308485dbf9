/*
 * Plays back recorded video files for one channel from a list that is shared through Data, using
 * the Playback class to decode into a VideoView. The intent's position picks the starting file,
 * startVod and stopVod drive the player, and Playback calls back into onBeginPlay, onUpdatePlay,
 * onEndPlay and onClick. A file gallery, seek bar and button row make up an overlay panel that a
 * tap on the video shows, and a delayed runnable on one Handler hides it again. A screen wake lock
 * is held while a file plays and is released on stop, pause and destroy.
 */
package com.brilalix.cjb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalix.cjb.R;
import com.brilalix.cjb.adapter.PlaybackFileAdapter;
import com.brilalix.cjb.app.Data;
import com.brilalix.cjb.model.SearchFile;
import com.brilalix.cjb.model.bd808.VehicleInfo;
import com.brilalix.common.play.Playback;
import com.brilalix.common.play.RealPlay;
import com.brilalix.common.play.VideoView;
import com.brilalix.common.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the player listener, so decoding events and taps on the video arrive through the public
 * callback methods below.
 */
public class PlaybackVodActivity extends Activity implements Playback.PlaybackListener {

	/**
	 * In milliseconds, as passed to Handler.postDelayed.
	 */
	protected final static int HIDE_PLAY_DELAY = 3000; // 控制面板显示时间

	private ImageButton mBnPlay = null;
	private ImageView mBnSnapshot = null;
	private ImageView mBnSound = null;
	private ImageView mBnStop = null;

	private VideoView mCamView = null; // 界面容器
	private Integer mChannel = 0;

	private Gallery mFileGallery = null;
	private Handler mHandler = new Handler();
	/**
	 * One shared instance, so removeCallbacks can cancel a pending hide before a new one is
	 * posted.
	 */
	private HidePlayCtrlRunnable mHidePlayCtrlRunnable = new HidePlayCtrlRunnable();
	/**
	 * True while the user drags the seek bar, so that onUpdatePlay does not move the thumb under
	 * the finger.
	 */
	private Boolean mIsSeeking = false;
	private ImageView mIvBack = null;
	private RelativeLayout mLyFileList = null;
	private LinearLayout mLyPlayCtrl = null;
	private RelativeLayout mLyPlayProgress = null;
	private RelativeLayout mLyTitle = null;
	private ProgressBar mPBLoading = null;
	private PlayClickListener mPlayClickListener = null;
	private Playback mPlayback = null;
	private PlaybackFileAdapter mSearchAdapter = null;
	/**
	 * Replaced in onCreate by the shared list, whose items get their playing flag set by startVod.
	 */
	private List<SearchFile> mSearchList = new ArrayList<SearchFile>();
	private SeekBar mSeekPlayPos = null;

	private TextView mTvPlayTime = null;
	private TextView mTvPlayLength = null;
	private TextView mTvTitle = null;
	private VehicleInfo mVehicle = null;
	private View mViewFileListSperator = null;
	private View mViewProgressSperator = null;
	/**
	 * File now playing, matched against list items by name rather than by reference.
	 */
	private SearchFile mVodFile = null;
	private PowerManager.WakeLock mWakelock = null;

	/**
	 * Creates and acquires a lock only when the field is null, so repeated calls from startVod and
	 * onResume do not stack locks.
	 */
	private void acquireWakeLock() {
		if (this.mWakelock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakelock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
			this.mWakelock.acquire();
		}
	}

	/**
	 * Clears the field only after a real release, so the next acquire builds a fresh lock.
	 */
	private void releaseWakeLock() {
		if (mWakelock != null && mWakelock.isHeld()) {
			this.mWakelock.release();
			this.mWakelock = null;
		}
	}

	protected void enablePlayCtrl(boolean enabled) {
		this.mBnSnapshot.setEnabled(enabled);
		this.mBnSound.setEnabled(enabled);
	}

	/**
	 * Goes through the handler so the view change runs on the handler's thread, not inside the
	 * caller.
	 */
	public void hideLoading() {
		this.mHandler.postDelayed(new Runnable() {
			public void run() {
				PlaybackVodActivity.this.mPBLoading.setVisibility(View.GONE);
			}
		}, 0);
	}

	/**
	 * Schedules a hide only while a file plays, and removes any earlier post so each call restarts
	 * the countdown instead of adding another.
	 */
	public void hidePlayCtrl(long delayMillis) {
		if (mPlayback.isViewing()) {
			this.mHandler.removeCallbacks(this.mHidePlayCtrlRunnable);
			this.mHandler.postDelayed(this.mHidePlayCtrlRunnable, delayMillis);
		}
	}

	protected void hidePlayLayout() {
		this.mLyTitle.setVisibility(View.GONE);
		this.mLyPlayCtrl.setVisibility(View.GONE);
		this.mLyFileList.setVisibility(View.GONE);
		this.mLyPlayProgress.setVisibility(View.GONE);
		this.mViewProgressSperator.setVisibility(View.GONE);
		this.mViewFileListSperator.setVisibility(View.GONE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBeginPlay() {
		hideLoading();
	}

	/**
	 * A single tap on the video toggles the overlay panel.
	 */
	public void onClick(VideoView view, int index) {
		showPlayCtrl();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_vod);

		// 获取传递过来的参数
		int position = getIntent().getIntExtra("position", 0);
		// Channel is zero based here; the title shows it plus one.
		mChannel = getIntent().getIntExtra("channel", 0);
		mSearchList = Data.getPlaybackFileList();
		mVodFile = mSearchList.get(position);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Sizes the video to the full width at a 4:3 ratio, e.g. width 1080 gives step 270 and
		// height 810; integer division drops any remainder.
		int step = screenWidth / 4;

		// 界面初始化
		mCamView = ((VideoView) findViewById(R.id.lyPlaybackVod_ivPic));
		ViewGroup.LayoutParams lp = mCamView.getLayoutParams();
		lp.width = screenWidth;
		lp.height = step * 3;
		mCamView.setLayoutParams(lp);

		this.mPlayClickListener = new PlayClickListener();
		this.mBnPlay = ((ImageButton) findViewById(R.id.lyPlaybackVod_bnPlay));
		this.mBnPlay.setOnClickListener(this.mPlayClickListener);
		this.mBnPlay.setVisibility(View.GONE);

		this.mPBLoading = ((ProgressBar) findViewById(R.id.lyPlaybackVod_waitting));
		this.mPBLoading.setVisibility(View.GONE);

		this.mLyTitle = ((RelativeLayout) findViewById(R.id.lyPlaybackVod_titleCtrl));
		this.mTvTitle = ((TextView) findViewById(R.id.lyPlaybackVod_tvTitle));
		this.mTvTitle.setOnClickListener(this.mPlayClickListener);
		this.mIvBack = ((ImageView) findViewById(R.id.lyPlaybackVod_ivBack));
		this.mIvBack.setOnClickListener(this.mPlayClickListener);

		this.mLyPlayCtrl = ((LinearLayout) findViewById(R.id.lyPlaybackVod_playCtrl));

		this.mBnStop = ((ImageView) findViewById(R.id.lyPlaybackVod_bnStop));
		this.mBnSnapshot = ((ImageView) findViewById(R.id.lyPlaybackVod_bnCapture));
		this.mBnSound = ((ImageView) findViewById(R.id.lyPlaybackVod_bnSound));

		this.mBnStop.setOnClickListener(this.mPlayClickListener);
		this.mBnSnapshot.setOnClickListener(this.mPlayClickListener);
		this.mBnSound.setOnClickListener(this.mPlayClickListener);

		this.mViewProgressSperator = findViewById(R.id.lyPlaybackVod_playProgressSperator);
		this.mLyPlayProgress = ((RelativeLayout) findViewById(R.id.lyPlaybackVod_progress));
		this.mTvPlayTime = ((TextView) findViewById(R.id.lyPlaybackVod_tvTime));
		this.mSeekPlayPos = ((SeekBar) findViewById(R.id.lyPlaybackVod_pos));
		this.mTvPlayLength = ((TextView) findViewById(R.id.lyPlaybackVod_tvLength));

		this.mSeekPlayPos.setOnSeekBarChangeListener(new SeekBarChangeListener());

		this.mViewFileListSperator = findViewById(R.id.lyPlaybackVod_playCtrlSperator);
		this.mLyFileList = ((RelativeLayout) findViewById(R.id.lyPlaybackVod_file));
		this.mFileGallery = ((Gallery) findViewById(R.id.lyPlaybackVod_galleryFile));
		this.mSearchAdapter = new PlaybackFileAdapter(this);
		this.mFileGallery.setAdapter(this.mSearchAdapter);
		this.mFileGallery.setOnItemClickListener(new SearchFileItemClick());
		this.mFileGallery.setOnItemSelectedListener(new SearchFileItemSelectedListener());

		// 播放器初始化
		this.mPlayback = new Playback(this);
		this.mPlayback.setVideoView(this.mCamView);
		this.mPlayback.setPlayerListener(this);

		// 界面更新
		if (mVodFile.getChnMask() > 0) {
			this.mFileGallery.setVisibility(View.GONE);
		}
		// The panel starts hidden; it appears only after a tap on the video.
		hidePlayLayout();
		this.mSearchAdapter.setData(this.mSearchList);
		this.mSearchAdapter.notifyDataSetChanged();

		startVod();
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}

	public void onDbClick(VideoView view, int index) {
	}

	protected void onDestroy() {
		super.onDestroy();
		// stopVod also releases the lock; releasing first leaves stopVod with nothing to do there.
		releaseWakeLock();
		stopVod();
	}

	/**
	 * Advances to the next file in the list when one ends. The loop keeps the last index whose
	 * name matches; e.g. with three files and the current at index 1 it plays index 2, and at
	 * index 2 playback stops. If no name matches, i stays -1 and the first file starts.
	 */
	public void onEndPlay() {
		int i = -1;
		for (int j = 0; j < mSearchList.size(); j++) {
			if (mSearchList.get(j).getName().equals(mVodFile.getName())) {
				i = j;
			}
		}
		if (i < mSearchList.size() - 1) {
			mVodFile = mSearchList.get(i + 1);
			startVod();
		}
	}

	/**
	 * Returns true so the key counts as handled after playback stops and the activity finishes.
	 */
	protected boolean onKeyBack() {
		stopVod();
		finish();
		return true;
	}

	/**
	 * The back key goes to onKeyBack. Other keys keep the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK leaves the switch without returning, reaching onKeyBack.
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_BACK:
		}
		return onKeyBack();
	}

	protected void onPause() {
		super.onPause();

		// Pauses and releases the lock only when viewing, so onResume resumes only a file that was
		// playing.
		if (mPlayback.isViewing()) {
			releaseWakeLock();
			mPlayback.pause(true);
		}
	}

	/**
	 * Toggles playback for the play and stop buttons. When idle it starts the current file,
	 * falling back to the first list item; when playing it stops and cancels the pending hide so
	 * the panel stays up.
	 */
	protected void onPlayVod() {
		if (!mPlayback.isViewing()) {
			if (mVodFile == null) {
				if (mSearchList.size() > 0) {
					mVodFile = mSearchList.get(0);
				}
			}
			if (mVodFile != null) {
				startVod();
			}
			hidePlayCtrl(HIDE_PLAY_DELAY);
		} else {
			stopVod();
			mHandler.removeCallbacks(mHidePlayCtrlRunnable);
		}
	}

	protected void onResume() {
		super.onResume();

		if (mPlayback.isViewing()) {
			acquireWakeLock();
			this.mPlayback.pause(false);
		}
	}

	protected void onSnapshot() {
		if (mPlayback.isViewing()) {
			File snapshotDir = new File(RealPlay.SNAPSHOT_PATH);
			// The name is the snapshot folder, the device ID and the current time formatted by
			// DateUtil.
			String path = snapshotDir.getPath() + "/" + Data.getVideoDevIDNO() + " - " + DateUtil.dateSwitchStringEx(new Date()) + ".bmp";
			// The toast appears only when the player reports the file was saved.
			if (this.mPlayback.savePngFile(path)) {
				Toast.makeText(this, getText(R.string.preview_capture_save) + "gStorage/snapshot",
						Toast.LENGTH_SHORT).show();
			}
		}
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}

	/**
	 * Toggles sound only while viewing, then updates the sound button's icon to match.
	 */
	protected void onSound() {
		if (mPlayback.isViewing()) {
			if (mPlayback.isSounding()) {
				this.mPlayback.stopSound();
			}
			else {
				this.mPlayback.playSound();
			}
			updateSoundCtrl();
		}
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * The player reports buffered and played positions as offsets into the file. While the user is
	 * not seeking, both go to the seek bar and the clock shows begin time plus offset, e.g. begin
	 * 3600 and offset 30 gives 3630.
	 */
	public void onUpdatePlay(int secondary, int second) {
		if (!this.mIsSeeking) {
			this.mSeekPlayPos.setSecondaryProgress(secondary);
			this.mSeekPlayPos.setProgress(second);
			if (mVodFile != null) {
				mTvPlayTime.setText(DateUtil.secondSwitchHourString(mVodFile.getBeginTime() + second));
			}
		}
	}

	/**
	 * If the panel is showing, it is hidden after 10 ms, though only while playing; otherwise it
	 * is shown and a hide is scheduled.
	 */
	public void showPlayCtrl() {
		if (mLyTitle.getVisibility() == View.VISIBLE) {
			hidePlayCtrl(10);
		}
		else {
			showPlayLayout();
			hidePlayCtrl(HIDE_PLAY_DELAY);
		}
	}

	protected void showPlayLayout() {
		mLyTitle.setVisibility(View.VISIBLE);
		mLyPlayCtrl.setVisibility(View.VISIBLE);
		mLyFileList.setVisibility(View.VISIBLE);
		mLyPlayProgress.setVisibility(View.VISIBLE);
		mViewProgressSperator.setVisibility(View.VISIBLE);
		mViewFileListSperator.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops any current file first, then marks only list items whose name matches the new file as
	 * playing so the adapter can highlight them.
	 */
	protected void startVod() {
		stopVod(); // 停止回放
		for (int i = 0; i < mSearchList.size(); i++) {
			if (mSearchList.get(i).getName().equals(mVodFile.getName())) {
				mSearchList.get(i).setIsPlaying(true);
			}
			else {
				mSearchList.get(i).setIsPlaying(false);
			}
		}

		mTvTitle.setText(Data.getVideoDevIDNO() + "  CH" + (mChannel + 1) + "  " + mVodFile.getFileTime());
		mSeekPlayPos.setSecondaryProgress(0);
		mSeekPlayPos.setProgress(0);
		// The range counts both ends, e.g. begin 3600 and end 3659 give a max of 60, matching
		// offsets from onUpdatePlay.
		mSeekPlayPos.setMax(mVodFile.getEndTime() - mVodFile.getBeginTime() + 1);
		mSearchAdapter.notifyDataSetChanged();
		mTvPlayTime.setText(DateUtil.secondSwitchHourString(mVodFile.getBeginTime()));
		mTvPlayLength.setText(DateUtil.secondSwitchHourString(mVodFile.getEndTime()));
		// The spinner shows until the player calls onBeginPlay.
		mPlayback.StartVod(mVodFile.getOrginalFile(),
				mVodFile.getOrginalLen(), mChannel);
		mPBLoading.setVisibility(View.VISIBLE);
		mBnPlay.setVisibility(View.GONE);
		enablePlayCtrl(true);
		updatePlayCtrl();
		acquireWakeLock(); // 点亮屏幕
		hidePlayCtrl(HIDE_PLAY_DELAY);
	}

	/**
	 * Updates the stop button icon after stopping, so it reflects the player's new state.
	 */
	protected void stopVod() {
		mPlayback.StopVod();
		
		mPBLoading.setVisibility(View.GONE);
		updatePlayCtrl();
		releaseWakeLock(); // 释放屏幕
	}

	/**
	 * The stop button doubles as play: its icon follows isViewing, and the sound icon is refreshed
	 * only while viewing.
	 */
	protected void updatePlayCtrl() {
		if (mPlayback.isViewing()) {
			mBnStop.setImageResource(R.drawable.preview_btn_stop);
			updateSoundCtrl();
		} else {
			mBnStop.setImageResource(R.drawable.preview_btn_play);
		}
	}

	protected void updateSoundCtrl() {
		if (mPlayback.isSounding()) {
			mBnSound.setImageResource(R.drawable.preview_btn_sound_close);
		} else {
			mBnSound.setImageResource(R.drawable.preview_btn_sound_open);
		}
	}

	final class HidePlayCtrlRunnable implements Runnable {
		public void run() {
			PlaybackVodActivity.this.hidePlayLayout();
		}
	}

	/**
	 * Play and stop both go to onPlayVod, which chooses start or stop from the player's state.
	 */
	final class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v.equals(PlaybackVodActivity.this.mBnPlay)) {
				PlaybackVodActivity.this.onPlayVod();
			} else if (v.equals(PlaybackVodActivity.this.mBnStop)) {
				PlaybackVodActivity.this.onPlayVod();
			} else if (v.equals(PlaybackVodActivity.this.mBnSnapshot)) {
				PlaybackVodActivity.this.onSnapshot();
			} else if (v.equals(PlaybackVodActivity.this.mBnSound)) {
				PlaybackVodActivity.this.onSound();
			} else if (v.equals(PlaybackVodActivity.this.mIvBack)) {
				PlaybackVodActivity.this.onKeyBack();
			}
		}
	}

	final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			PlaybackVodActivity.this.mIsSeeking = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			PlaybackVodActivity.this.mIsSeeking = false;
			// Seeks when the finger lifts, passing the thumb's offset in the same units as the
			// seek bar's max.
			PlaybackVodActivity.this.mPlayback.setPlayTime(PlaybackVodActivity.this.mSeekPlayPos.getProgress());
		}
	}

	final class SearchFileItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			SearchFile file = PlaybackVodActivity.this.mSearchList.get(position);
			Boolean isSameFile = false;

			if ((PlaybackVodActivity.this.mVodFile != null)
					&& (PlaybackVodActivity.this.mVodFile.getName().equals(file.getName())))
				isSameFile = true;

			// Choosing the file already playing, matched by name, does nothing; any other file
			// restarts playback on it.
			if (!isSameFile) {
				PlaybackVodActivity.this.mVodFile = file;
				PlaybackVodActivity.this.startVod();
				PlaybackVodActivity.this.hidePlayCtrl(HIDE_PLAY_DELAY);
			}
		}
	}

	/**
	 * Scrolling through the gallery restarts the hide countdown so the panel stays up while the
	 * user browses.
	 */
	final class SearchFileItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			PlaybackVodActivity.this.hidePlayCtrl(HIDE_PLAY_DELAY);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			PlaybackVodActivity.this.hidePlayCtrl(HIDE_PLAY_DELAY);
		}
	}
}
