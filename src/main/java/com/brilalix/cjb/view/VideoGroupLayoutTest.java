/*
 * Hosts nine video cells in a RelativeLayout, each bound to its own RealPlay player at the same
 * array index, and arranges them either as an mVideoMode × mVideoMode grid page or as one
 * maximized cell. Click and double-click move focus between cells; a double-click also toggles the
 * maximized layout, repositions the cells and refreshes the play bar through the PreviewActivity.
 * Playback, PTZ commands and viewing queries all go to the player at mActiveIndex. Any change in
 * this layout's bounds schedules moveVideoView 100 ms later, so cell sizes follow the final width
 * and height.
 */
package com.brilalix.cjb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilalix.cjb.app.GViewerApp;
import com.brilalix.common.play.RealPlay;
import com.brilalix.common.play.VideoViewTest;

public class VideoGroupLayoutTest extends RelativeLayout {
    /**
     * Sizes both arrays, and grid positions wrap modulo this count.
     */
    private static final int VIDEO_VIEW_COUNT = 9;
    private GViewerApp gViewerApp;
    /**
     * Focused cell, from 0 to 8; playback, PTZ and state queries act on the RealPlay at this
     * index.
     */
    private int mActiveIndex = 0;
    /**
     * First cell placed on the grid page; moveVideoView counts from here and wraps past 8 back to
     * 0.
     */
    private int mBeginIndex = 0;
    private int mChannelCount = 4;
    private Context mContext;
    private boolean mIsSounding = false;
    private boolean mIsTalkback = false;
    private PreviewActivity mPreviewActivity;
    private RealPlay[] mRealPlay;
    private long mRecordTipTime = System.currentTimeMillis() - 3000L;
    /**
     * When true, the active cell fills the layout and every other cell is hidden; dbclickVideoView
     * flips it.
     */
    private boolean mShowMax = false;
    private long mSoundTipTime = System.currentTimeMillis() - 3000L;
    private String mVehiIDNO = "";
    /**
     * Grid side length: 2 gives a page of four cells, and 3 shows all nine; isViewing and playView
     * treat 1 like the maximized state.
     */
    private int mVideoMode = 2;
    private VideoViewTest[] mVideoView;
    /**
     * Holds the view being built in createVideoView; after the loop it still refers to the last
     * cell.
     */
    private VideoViewTest mVideoViewTest;

    public VideoGroupLayoutTest(Context context) {
        super(context);
        initLayout(context);
    }

    public VideoGroupLayoutTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public VideoGroupLayoutTest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Shared by all three constructors; without setWillNotDraw(false) a ViewGroup skips its
        // own onDraw.
        setWillNotDraw(false);
        this.mContext = context;
        createVideoView();
        setLongClickable(true);
    }

    private void updatePlayBar() {
        // setPreviewActivity must have been called first; getMetrics has the same precondition.
        this.mPreviewActivity.updatePlayBar();
    }

    public void capturePng() {
    }

    public void clickVideoView(Integer index) {
        switchActiveView(index);
    }

    public void createVideoView() {
        this.mVideoView = new VideoViewTest[VIDEO_VIEW_COUNT];
        this.mRealPlay = new RealPlay[VIDEO_VIEW_COUNT];
        for (int i = 0; i < VIDEO_VIEW_COUNT; i++) {
            this.mVideoViewTest = new VideoViewTest(this.mContext, i);
            // Ids run from 1000 to 1008, so cell 3 gets 1003.
            this.mVideoViewTest.setId(1000 + i);
            this.mVideoViewTest.setVisibility(View.VISIBLE);
            // Cells take no clicks or focus themselves; selection arrives by index through
            // clickVideoView and dbclickVideoView.
            this.mVideoViewTest.setClickable(false);
            this.mVideoViewTest.setFocusable(false);
            this.mVideoViewTest.setDrawFocus(true);
            this.mVideoViewTest.setFocusableInTouchMode(false);
            this.mVideoViewTest.setHapticFeedbackEnabled(false);
            addView(this.mVideoViewTest);
            this.mVideoView[i] = this.mVideoViewTest;
            this.mRealPlay[i] = new RealPlay(this.mContext);
            // Pairs each player with the cell at the same index, which all index-based calls rely
            // on.
            this.mRealPlay[i].setVideoView(this.mVideoViewTest);
        }
    }

    public void dbclickVideoView(Integer index) {
        this.mShowMax = !this.mShowMax;
        // Focus moves before moveVideoView, so that the newly selected cell is the one maximized.
        switchActiveView(index);
        moveVideoView();
        updatePlayBar();
        postInvalidate();
    }

    public void getMetrics(DisplayMetrics metrics) {
        this.mPreviewActivity.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
    }

    public boolean isFocusViewing() {
        // Checks the active player in every layout, unlike isViewing.
        return this.mRealPlay[this.mActiveIndex].isViewing();
    }

    public boolean isRecording() {
        return false;
    }

    public boolean isSounding() {
        return this.mIsSounding;
    }

    public boolean isTalkback() {
        return this.mIsTalkback;
    }

    public boolean isViewing() {
        boolean viewing = false;
        // In a multi-cell grid this returns false even while the active player is playing.
        if ((this.mShowMax) || (this.mVideoMode == 1))
            viewing = this.mRealPlay[this.mActiveIndex].isViewing();
        return viewing;
    }

    public void moveNextView() {
    }

    public void movePrevView() {
    }

    protected void moveVideoView() {
        int width = getWidth();
        int widthBorder = 0;
        // Before the first layout the width is 0, so no border is subtracted and sizes don't go
        // negative.
        if (width > 0)
            widthBorder = 2;
        int height = getHeight();
        int heightBorder = 0;
        if (height > 0)
            heightBorder = 2;
        if (this.mShowMax) {
            for (int i = 0; i < VIDEO_VIEW_COUNT; i++) {
                if (i != this.mActiveIndex)
                    this.mVideoView[i].setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    width - widthBorder, height - heightBorder);
            layoutParams.leftMargin = 1;
            layoutParams.topMargin = 1;
            this.mVideoView[this.mActiveIndex].setVisibility(View.VISIBLE);
            this.mVideoView[this.mActiveIndex].setLayoutParams(layoutParams);
            this.mVideoView[this.mActiveIndex].invalidate();
        } else {
            // Integer division drops the remainder: 800×600 in mode 2 gives 399×299 cells.
            int cellWidth = (width - widthBorder) / this.mVideoMode;
            int cellHeight = (height - heightBorder) / this.mVideoMode;
            int begin = this.mBeginIndex;
            int pageSize = this.mVideoMode * this.mVideoMode;
            for (int row = 0; row < this.mVideoMode; row++) {
                for (int column = 0; column < this.mVideoMode; column++) {
                    // Wraps around the nine cells: with begin 8 and mode 2 the page shows cells 8,
                    // 0, 1 and 2.
                    int index = (begin + (column + row * this.mVideoMode)) % VIDEO_VIEW_COUNT;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            cellWidth, cellHeight);
                    // Adds one pixel of gap per earlier row or column, so in the example row 1
                    // starts at 300.
                    layoutParams.topMargin = (cellHeight * row + row);
                    layoutParams.leftMargin = (cellWidth * column + column);
                    this.mVideoView[index].setVisibility(View.VISIBLE);
                    this.mVideoView[index].setLayoutParams(layoutParams);
                    this.mVideoView[index].setLongClickable(true);
                    this.mVideoView[index].invalidate();
                }
            }
            // Hides the views off the page, in the same wrapped order as above.
            for (int i = 0; i < VIDEO_VIEW_COUNT; i++) {
                // With begin 8 and pageSize 4, cell 3 has offset (3-8+9)%9 = 4 and is hidden,
                // while cell 2 has offset 3 and stays shown.
                if ((i - begin + VIDEO_VIEW_COUNT) % VIDEO_VIEW_COUNT >= pageSize)
                    this.mVideoView[i].setVisibility(View.GONE);
            }
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
            postDelayed(new ResizeVideoView(), 100L);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void playView(boolean realMode) {
        // In a single-cell display this toggles playback; in a grid it always calls StartAV, even
        // if the active player is already viewing.
        if ((this.mShowMax) || (this.mVideoMode == 1))
            if (this.mRealPlay[this.mActiveIndex].isViewing()) {
                this.mRealPlay[this.mActiveIndex].StopAV();
                return;
            }
        this.mRealPlay[this.mActiveIndex].StartAV(false, realMode);
    }

    public void ptzControl(int controlCode, int controlValue) {
        this.mRealPlay[this.mActiveIndex].ptzControl(controlCode, controlValue);
    }

    public void record() {
    }

    public void setGViewApp(GViewerApp gViewerApp) {
        this.gViewerApp = gViewerApp;
    }

    public void setPreviewActivity(PreviewActivity previewActivity) {
        this.mPreviewActivity = previewActivity;
    }

    public void stopAllAV() {
        for (int i = 0; i < VIDEO_VIEW_COUNT; i++) {
            // Stops every player, including those whose cells are hidden.
            this.mRealPlay[i].StopAV();
        }
    }

    public void switchActiveView(Integer index) {
        // Unboxes index, so a null argument throws NullPointerException; index must lie in 0..8.
        // Nothing happens when it is already active.
        if (this.mActiveIndex != index) {
            this.mVideoView[this.mActiveIndex].setIsFocus(false);
            this.mVideoView[this.mActiveIndex].invalidate();
            this.mActiveIndex = index;
            this.mVideoView[this.mActiveIndex].setIsFocus(true);
            this.mVideoView[this.mActiveIndex].invalidate();
        }
    }

    /**
     * Aligns mBeginIndex to a page boundary that is a multiple of pageSize. With mode 2 and active
     * index 5 it becomes 4. mActiveIndex must not be negative.
     */
    protected void updateBeginIndex() {
        int begin = this.mBeginIndex;
        int pageSize = this.mVideoMode * this.mVideoMode;
        // Searches only when the active cell is off the current page: with mode 3 and active index
        // 8 from begin 0, the index falls inside [0,9) and the begin index stays.
        if ((this.mActiveIndex < begin) || (this.mActiveIndex >= begin + pageSize))
            // search the page of pageSize views that holds the active view, starting at the first
            // page
            for (begin = 0; ; begin += pageSize) {
                if ((this.mActiveIndex >= begin) && (this.mActiveIndex < begin + pageSize)) {

                    this.mBeginIndex = begin;
                    return;
                }
            }

    }

    /**
     * Posted by onLayout; it reads the layout's size when it runs, not when it is posted.
     */
    final class ResizeVideoView implements Runnable {
        public final void run() {
            VideoGroupLayoutTest.this.moveVideoView();
        }
    }
}
