package com.brilalix.common.play;

import android.content.Context;
import android.os.Handler;

import com.babelstar.gviewer.NetClient;

/**
 * Playback of one recording. While viewing, a Handler tick hands the stream's frame to the
 * VideoView and the position, in seconds from the file's begin, to the listener; at the end of the
 * file it stops and calls onEndPlay.
 */
public class Playback implements VideoView.GestureListener {
	private static final int FRAME_DELAY = 40;	// 毫秒
	private Handler mHandler;
	private FrameRunnable mFrameRunnable = new FrameRunnable();
	private int[] mFrame = new int[VideoView.FRAME_WIDTH * VideoView.FRAME_HEIGHT];
	private VideoView mVideoView;
	private PlaybackListener mListener;
	private long mHandle = 0;
	private boolean mIsBeginPlay = false;
	private boolean mIsSounding = false;

	public Playback(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setVideoView(VideoView view) {
		mVideoView = view;
		mVideoView.setGestureListener(this);
	}

	public void setPlayerListener(PlaybackListener listener) {
		mListener = listener;
	}

	/**
	 * Plays the recording whose original search record is file, on channel chn.
	 */
	public void StartVod(byte[] file, int len, int chn) {
		StopVod();
		mHandle = NetClient.PBOpenPlayback(file, len, chn);
		mIsBeginPlay = false;
		mHandler.post(mFrameRunnable);
	}

	public void StopVod() {
		if (mHandle != 0) {
			mHandler.removeCallbacks(mFrameRunnable);
			NetClient.PBClosePlayback(mHandle);
			mHandle = 0;
			mIsSounding = false;
			mVideoView.setFrame(null);
		}
	}

	public boolean isViewing() {
		return mHandle != 0;
	}

	/**
	 * true holds playback where it is, false goes on from there.
	 */
	public void pause(boolean pause) {
		NetClient.PBPause(mHandle, pause);
	}

	/**
	 * Moves playback to this second from the file's begin.
	 */
	public void setPlayTime(int second) {
		NetClient.PBSetPlayTime(mHandle, second);
	}

	public boolean isSounding() {
		return mIsSounding;
	}

	public void playSound() {
		mIsSounding = true;
	}

	public void stopSound() {
		mIsSounding = false;
	}

	public boolean savePngFile(String path) {
		return isViewing() && mVideoView.savePng(path);
	}

	public void onClick(VideoView view, int index) {
		mListener.onClick(view, index);
	}

	public void onDbClick(VideoView view, int index) {
		mListener.onDbClick(view, index);
	}

	public void onMoveLeft(VideoView view, int index) {
	}

	public void onMoveRight(VideoView view, int index) {
	}

	final class FrameRunnable implements Runnable {
		public void run() {
			int second = NetClient.PBGetFrame(mHandle, mFrame);
			if (second < 0) {
				StopVod();
				mListener.onEndPlay();
				return;
			}
			mVideoView.setFrame(mFrame);
			if (!mIsBeginPlay) {
				mIsBeginPlay = true;
				mListener.onBeginPlay();
			}
			mListener.onUpdatePlay(second, second);
			mHandler.postDelayed(this, FRAME_DELAY);
		}
	}

	public interface PlaybackListener {
		void onBeginPlay();

		void onEndPlay();

		void onUpdatePlay(int secondary, int second);

		void onClick(VideoView view, int index);

		void onDbClick(VideoView view, int index);
	}
}
