/*
 * Controls one live channel of a device through NetClient. setVideoView must be called before
 * setViewInfo, StopAV or savePngFile, because they use the view. setViewInfo chooses the device
 * and channel that StartAV then opens. While a handle is open, a main-looper Handler tick pulls
 * frames into one reused buffer and pushes them to the VideoView. StopAV cancels the tick, closes
 * the handle and blanks the view. Gestures from the view go on to the PlayListener when one is
 * set.
 */
package com.brilalix.common.play;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.babelstar.gviewer.NetClient;
import com.brilalix.common.util.DateUtil;

import java.util.Date;

/**
 * One live channel of a device. While viewing, a Handler tick fetches the channel's newest frame
 * from NetClient and hands it to the VideoView.
 */
public class RealPlay implements VideoView.GestureListener {
	/**
	 * 抓拍图片保存目录
	 */
	public static final String SNAPSHOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/gStorage/snapshot";
	/**
	 * A 40 ms tick polls at most 25 frames per second.
	 */
	private static final int FRAME_DELAY = 40;	// 毫秒
	private Handler mHandler;
	private FrameRunnable mFrameRunnable = new FrameRunnable();
	/**
	 * One FRAME_WIDTH x FRAME_HEIGHT pixel buffer (176 x 144 = 25344 ints) is filled on each tick
	 * and handed to the view.
	 */
	private int[] mFrame = new int[VideoView.FRAME_WIDTH * VideoView.FRAME_HEIGHT];
	private VideoView mVideoView;
	private PlayListener mListener;
	/**
	 * The device and channel are used only when StartAV opens the stream, so changing them during
	 * viewing has no effect until the next StopAV and StartAV.
	 */
	private String mDevIdno = "";
	private int mChannel = 0;
	private String mLanIp = "";		// 局域网地址
	private int mLanPort = 0;
	/**
	 * Zero means closed. isViewing, StartAV and StopAV all test this value.
	 */
	private long mHandle = 0;
	private boolean mIsBeginPlay = false;
	private boolean mIsSounding = false;

	public RealPlay(Context context) {
		// The main looper puts every frame tick and view update on the UI thread.
		mHandler = new Handler(context.getMainLooper());
	}

	public void setViewInfo(String name, String devIdno, int chn, String title) {
		mDevIdno = devIdno;
		mChannel = chn;
		// The content description is the title that VideoView draws in its corner.
		mVideoView.setContentDescription(title);
		mVideoView.invalidate();
	}

	public void setLanInfo(String ip, int port) {
		mLanIp = ip;
		mLanPort = port;
	}

	public void setVideoView(VideoView view) {
		mVideoView = view;
		mVideoView.setGestureListener(this);
	}

	public void setPlayerListener(PlayListener listener) {
		mListener = listener;
	}

	/**
	 * Opens the channel's stream: the main one in real mode, else the sub stream. sound is the
	 * sound flag to start with.
	 */
	public void StartAV(boolean sound, boolean realMode) {
		// A second call while open does nothing, so switching stream type needs StopAV first.
		if (mHandle == 0) {
			// Stream index 0 is the main stream in real mode and 1 the sub stream.
			mHandle = NetClient.RPOpenRealPlay(mDevIdno, mChannel, realMode ? 0 : 1);
			mIsSounding = sound;
			// Reset so onBeginPlay fires again on the first frame of this opening.
			mIsBeginPlay = false;
			mHandler.post(mFrameRunnable);
		}
	}

	public void StopAV() {
		if (mHandle != 0) {
			// The tick is removed before the handle closes so no queued tick reads a closed
			// handle.
			mHandler.removeCallbacks(mFrameRunnable);
			NetClient.RPCloseRealPlay(mHandle);
			mHandle = 0;
			mIsSounding = false;
			// Passing null drops the last frame, so the view turns black instead of freezing.
			mVideoView.setFrame(null);
		}
	}

	public boolean isViewing() {
		return mHandle != 0;
	}

	public boolean isSounding() {
		return mIsSounding;
	}

	/**
	 * Only sets the flag that isSounding reports; it makes no NetClient call.
	 */
	public void playSound() {
		mIsSounding = true;
	}

	public void stopSound() {
		mIsSounding = false;
	}

	/**
	 * Writes the frame on show under SNAPSHOT_PATH, named by device, channel and time.
	 */
	public boolean savePngFile() {
		// Device "73769" on channel 0 gives a path like
		// ".../snapshot/73769-CH1-<yyyyMMdd-HHmmss>.png". This returns false when nothing is open
		// or nothing can be saved.
		return isViewing() && mVideoView.savePng(SNAPSHOT_PATH + "/" + mDevIdno + "-CH" + (mChannel + 1)
				+ "-" + DateUtil.dateSwitchStringEx(new Date()) + ".png");
	}

	public void ptzControl(int command, int value) {
		// Commands are dropped while no stream is open.
		if (isViewing())
			NetClient.RPPtzControl(mHandle, command, value);
	}

	public void onClick(VideoView view, int index) {
		if (mListener != null)
			mListener.onClick(view, index);
	}

	public void onDbClick(VideoView view, int index) {
		if (mListener != null)
			mListener.onDbClick(view, index);
	}

	public void onMoveLeft(VideoView view, int index) {
		if (mListener != null)
			mListener.onMoveLeft(view, index);
	}

	public void onMoveRight(VideoView view, int index) {
		if (mListener != null)
			mListener.onMoveRight(view, index);
	}

	final class FrameRunnable implements Runnable {
		public void run() {
			// A return of 0 means a new frame filled mFrame. Otherwise the view keeps its last
			// frame and the tick simply retries.
			if (NetClient.RPGetFrame(mHandle, mFrame) == 0) {
				mVideoView.setFrame(mFrame);
				if (!mIsBeginPlay) {
					mIsBeginPlay = true;
					if (mListener != null)
						mListener.onBeginPlay();
				}
			}
			// Reposts itself every time, so the loop runs until StopAV removes it.
			mHandler.postDelayed(this, FRAME_DELAY);
		}
	}

	public interface PlayListener {
		void onBeginPlay();

		void onClick(VideoView view, int index);

		void onDbClick(VideoView view, int index);

		void onMoveLeft(VideoView view, int index);

		void onMoveRight(VideoView view, int index);
	}
}
