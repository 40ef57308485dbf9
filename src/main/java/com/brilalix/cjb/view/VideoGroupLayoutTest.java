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
     * The loops over all views and the index wrap in moveVideoView use the literal 9, which
     * matches this count.
     */
    private static final int VIDEO_VIEW_COUNT = 9;
    private GViewerApp gViewerApp;
    private int mActiveIndex = 0;
    private int mBeginIndex = 0;
    private int mChannelCount = 4;
    private Context mContext;
    private boolean mIsSounding = false;
    private boolean mIsTalkback = false;
    private PreviewActivity mPerviewFragment;
    private RealPlay[] mRealPlay;
    private long mRecordTipTime = System.currentTimeMillis() - 3000L;
    private boolean mShowMax = false;
    private long mSoundTipTime = System.currentTimeMillis() - 3000L;
    private String mVehiIDNO = "";
    /**
     * Side length of the grid, so one page shows mVideoMode * mVideoMode views; the default of 2
     * gives four cells.
     */
    private int mVideoMode = 2;
    private VideoViewTest[] mVideoView;
    private VideoViewTest mVideoViewTest;

    public VideoGroupLayoutTest(Context paramContext) {
        super(paramContext);
        initLayout(paramContext);
    }

    public VideoGroupLayoutTest(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initLayout(paramContext);
    }

    public VideoGroupLayoutTest(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initLayout(paramContext);
    }

    private void initLayout(Context paramContext) {
        // ViewGroups skip onDraw by default, so this line is what lets this layout draw itself.
        setWillNotDraw(false);
        this.mContext = paramContext;
        createVideoView();
        setLongClickable(true);
    }

    private void updatePlayBar() {
        // setPerviewActivity must have been called first; getMetrics has the same precondition.
        this.mPerviewFragment.updatePlayBar();
    }

    public void capturePng() {
    }

    public void clickVideoView(Integer paramInteger) {
        switchActiveView(paramInteger);
    }

    public void createVideoView() {
        this.mVideoView = new VideoViewTest[9];
        this.mRealPlay = new RealPlay[9];
        for (int i = 0; i < 9; i++) {
            this.mVideoViewTest = new VideoViewTest(this.mContext, i);
            this.mVideoViewTest.setId(1000 + i);
            this.mVideoViewTest.setVisibility(View.VISIBLE);
            this.mVideoViewTest.setClickable(false);
            this.mVideoViewTest.setFocusable(false);
            this.mVideoViewTest.setDrawFocus(true);
            this.mVideoViewTest.setFocusableInTouchMode(false);
            this.mVideoViewTest.setHapticFeedbackEnabled(false);
            addView(this.mVideoViewTest);
            this.mVideoView[i] = this.mVideoViewTest;
            this.mRealPlay[i] = new RealPlay(this.mContext);
            this.mRealPlay[i].setVideoView(this.mVideoViewTest);
        }
    }

    public void dbclickVideoView(Integer paramInteger) {
        boolean bool = !this.mShowMax;
        this.mShowMax = bool;
        switchActiveView(paramInteger);
        moveVideoView();
        updatePlayBar();
        postInvalidate();
    }

    public void getMetrics(DisplayMetrics paramDisplayMetrics) {
        this.mPerviewFragment.getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(paramDisplayMetrics);
    }

    public boolean isFocusViewing() {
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
        boolean bool = false;
        if ((this.mShowMax) || (this.mVideoMode == 1))
            bool = this.mRealPlay[this.mActiveIndex].isViewing();
        while (this.mVehiIDNO.equals(""))
            return bool;
        return bool;
    }

    public void moveNextView() {
    }

    public void movePrevView() {
    }

    protected void moveVideoView() {
        int paramInt1 = getWidth();
        int i = 0;
        // The 2 px border is taken off only when the size is positive, so a view not yet measured
        // gets a size of 0 rather than -2.
        if (paramInt1 > 0)
            i = 2;
        int j = getHeight();
        int k = 0;
        if (j > 0)
            k = 2;
        // When maximised, every other view is hidden and the active view fills the area inside a 1
        // px margin.
        if (this.mShowMax) {
            for (int i3 = 0; ; i3++) {
                if (i3 >= 9)
                    break;
                if (i3 != this.mActiveIndex)
                    this.mVideoView[i3].setVisibility(8);
            }
            RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
                    paramInt1 - i, j - k);
            localLayoutParams2.leftMargin = 1;
            localLayoutParams2.topMargin = 1;
            this.mVideoView[this.mActiveIndex].setVisibility(0);
            this.mVideoView[this.mActiveIndex].setLayoutParams(localLayoutParams2);
            this.mVideoView[this.mActiveIndex].invalidate();
        } else {
            // Cell size, for example (1002 - 2) / 2 = 500 px per column when mVideoMode is 2.
            int m = (paramInt1 - i) / this.mVideoMode;
            int n = (j - k) / this.mVideoMode;
            int i1 = this.mBeginIndex;
            int i2 = this.mVideoMode * this.mVideoMode;
            for (int i3 = 0; ; i3++) {
                if (i3 >= this.mVideoMode)
                    break;
                for (int i4 = 0; ; i4++) {
                    if (i4 >= this.mVideoMode)
                        break;
                    // The modulo wraps the page past the last view back to the first; with
                    // mBeginIndex 8 and mode 2, the cells show views 8, 0, 1 and 2.
                    int i5 = (i1 + (i4 + i3 * this.mVideoMode)) % 9;
                    RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(
                            m, n);
                    // Adding the row and column index leaves a 1 px gap between cells; column 1
                    // starts at 500 + 1 = 501.
                    localLayoutParams1.topMargin = (n * i3 + i3);
                    localLayoutParams1.leftMargin = (m * i4 + i4);
                    this.mVideoView[i5].setVisibility(0);
                    this.mVideoView[i5].setLayoutParams(localLayoutParams1);
                    this.mVideoView[i5].setLongClickable(true);
                    this.mVideoView[i5].invalidate();
                }
            }
            // Hides the views off the page, in the same wrapped order as above.
            for (int i3 = 0; i3 < 9; i3++) {
                if ((i3 - i1 + 9) % 9 >= i2)
                    this.mVideoView[i3].setVisibility(8);
            }
        }
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3,
            int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        // The resize is posted instead of run here, so setLayoutParams is not called inside the
        // current layout pass. It runs only when the size or position changed.
        if (paramBoolean)
            postDelayed(new ResizeVideoView(), 100L);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void playView(boolean paramBoolean) {
        if ((this.mShowMax) || (this.mVideoMode == 1))
            if (this.mRealPlay[this.mActiveIndex].isViewing()) {
                this.mRealPlay[this.mActiveIndex].StopAV();
                return;
            }
        this.mRealPlay[this.mActiveIndex].StartAV(false, paramBoolean);
    }

    public void ptzControl(int paramInt1, int paramInt2) {
        this.mRealPlay[this.mActiveIndex].ptzControl(paramInt1, paramInt2);
    }

    public void record() {
    }

    public void setGViewApp(GViewerApp paramGViewerApp) {
        this.gViewerApp = paramGViewerApp;
    }

    public void setPerviewActivity(PreviewActivity paramPerviewFragment) {
        this.mPerviewFragment = paramPerviewFragment;
    }

    public void stopAllAV() {
        for (int i = 0; ; i++) {
            if (i >= 9)
                return;
            this.mRealPlay[i].StopAV();
        }
    }

    public void switchActiveView(Integer paramInteger) {
        // Re-selecting the active index does nothing; otherwise focus moves from the old view to
        // the new one, and both are redrawn.
        if (this.mActiveIndex != paramInteger.intValue()) {
            this.mVideoView[this.mActiveIndex].setIsFocus(false);
            this.mVideoView[this.mActiveIndex].invalidate();
            this.mActiveIndex = paramInteger.intValue();
            this.mVideoView[this.mActiveIndex].setIsFocus(true);
            this.mVideoView[this.mActiveIndex].invalidate();
        }
    }

    /**
     * Aligns mBeginIndex to a page boundary that is a multiple of j. With mode 2 and active index
     * 5 it becomes 4. mActiveIndex must not be negative.
     */
    protected void updateBeginIndex() {
        int i = this.mBeginIndex;
        int j = this.mVideoMode * this.mVideoMode;
        if ((this.mActiveIndex < i) || (this.mActiveIndex >= i + j))
            // search the page of j views that holds the active view, starting at the first page
            for (i = 0; ; i += j) {
                if ((this.mActiveIndex >= i) && (this.mActiveIndex < i + j)) {

                    this.mBeginIndex = i;
                    return;
                }
            }

    }

    final class ResizeVideoView implements Runnable {
        public final void run() {
            VideoGroupLayoutTest.this.moveVideoView();
        }
    }
}
