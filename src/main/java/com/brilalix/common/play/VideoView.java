package com.brilalix.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws the frames its RealPlay or Playback hands it, its title (the content description) and,
 * when focus drawing is on, a border while it has the focus. Taps, double taps and left/right
 * swipes go to that owner.
 */
public class VideoView extends View {
	public static final int FRAME_WIDTH = 176;
	public static final int FRAME_HEIGHT = 144;
	private static final int FOCUS_COLOR = 0xFFFF8800;
	private int mIndex;
	private Bitmap mFrame;
	private boolean mDrawFocus = false;
	private boolean mIsFocus = false;
	private Paint mPaint = new Paint();
	private GestureDetector mGestureDetector;
	private GestureListener mGestureListener;

	public VideoView(Context context, int index) {
		super(context);
		initView(index);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(0);
	}

	private void initView(int index) {
		mIndex = index;
		mGestureDetector = new GestureDetector(getContext(), new GestureHandler());
		mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
		mPaint.setShadowLayer(2, 1, 1, Color.BLACK);
	}

	public void setDrawFocus(boolean drawFocus) {
		mDrawFocus = drawFocus;
	}

	public void setIsFocus(boolean isFocus) {
		mIsFocus = isFocus;
	}

	public void setGestureListener(GestureListener listener) {
		mGestureListener = listener;
	}

	/**
	 * Shows a FRAME_WIDTH x FRAME_HEIGHT frame of ARGB pixels; null clears the view to black.
	 */
	public void setFrame(int[] argb) {
		if (argb == null) {
			mFrame = null;
		} else {
			if (mFrame == null)
				mFrame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
			mFrame.setPixels(argb, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		}
		invalidate();
	}

	/**
	 * Writes the frame on show as a PNG file, making its folder when missing. False when no frame
	 * is shown or the file cannot be written.
	 */
	public boolean savePng(String path) {
		if (mFrame == null)
			return false;
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return mFrame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFrame != null)
			canvas.drawBitmap(mFrame, null, new Rect(0, 0, getWidth(), getHeight()), null);
		else
			canvas.drawColor(Color.BLACK);
		if (getContentDescription() != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			canvas.drawText(getContentDescription().toString(), 8, 8 - mPaint.ascent(), mPaint);
		}
		if (mDrawFocus && mIsFocus) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(FOCUS_COLOR);
			canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public interface GestureListener {
		void onClick(VideoView view, int index);

		void onDbClick(VideoView view, int index);

		void onMoveLeft(VideoView view, int index);

		void onMoveRight(VideoView view, int index);
	}

	final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mGestureListener != null)
				mGestureListener.onClick(VideoView.this, mIndex);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mGestureListener != null)
				mGestureListener.onDbClick(VideoView.this, mIndex);
			return true;
		}

		/**
		 * A mostly horizontal fling is a swipe: to the left or to the right.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float dx = e2.getX() - e1.getX();
			if (mGestureListener == null || Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()))
				return false;
			if (dx < 0)
				mGestureListener.onMoveLeft(VideoView.this, mIndex);
			else
				mGestureListener.onMoveRight(VideoView.this, mIndex);
			return true;
		}
	}
}
