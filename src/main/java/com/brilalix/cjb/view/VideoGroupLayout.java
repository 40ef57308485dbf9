package com.brilalix.cjb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilalix.cjb.R;
import com.brilalix.cjb.app.Data;
import com.brilalix.cjb.app.GViewerApp;
import com.brilalix.cjb.model.bd808.VehicleInfo;
import com.brilalix.common.play.RealPlay;
import com.brilalix.common.play.VideoView;

/**
 * Hosts 9 VideoView/RealPlay pairs. It shows either a mVideoMode x mVideoMode grid starting at
 * mBeginIndex, or only the active view when mShowMax is set.
 */
public class VideoGroupLayout extends RelativeLayout
{
  private static final int VIDEO_VIEW_COUNT = 9;
  private GViewerApp gViewerApp;
  private Context mContext;
  private PreviewActivity mPerviewFragment;
  private RealPlay[] mRealPlay;
  private VideoView[] mVideoView;
  private int mActiveIndex = 0;
  private int mBeginIndex = 0;
  private int mChannelCount = 4;
  private boolean mIsSounding = false;
  private boolean mIsTalkback = false;
  private long mRecordTipTime = System.currentTimeMillis() - 3000L;
  private boolean mShowMax = false;
  private long mSoundTipTime = System.currentTimeMillis() - 3000L;
  private String mVehiIDNO = "";
  /**
   * Grid side length. A value of 2 gives a 2x2 page of 4 cells.
   */
  private int mVideoMode = 2;

  public VideoGroupLayout(Context paramContext)
  {
    super(paramContext);
    initLayout(paramContext);
  }

  public VideoGroupLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initLayout(paramContext);
  }

  public VideoGroupLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initLayout(paramContext);
  }

  private void initLayout(Context paramContext)
  {
    // Players are not created in the layout editor.
    if (!isInEditMode())
    {
      this.mContext = paramContext;
      createVideoView();
      setLongClickable(true);
    }
  }

  private void updatePlayBar()
  {
    this.mPerviewFragment.updatePlayBar();
  }

  /**
   * In single-view mode only the active view is captured. In a grid, every cell on the page is
   * tried. The saved toast appears only if some cell was viewing and some cell saved; if no cell
   * was viewing, the not-viewing tip is shown instead.
   */
  public void capturePng()
  {
    int i = 0;
    if ((this.mShowMax) || (1 == this.mVideoMode))
    {
      if (this.mRealPlay[this.mActiveIndex].isViewing())
      {
        if (this.mRealPlay[this.mActiveIndex].savePngFile())
          Toast.makeText(this.mContext, this.mContext.getText(R.string.preview_capture_save) + "gStorage/snapshot", Toast.LENGTH_SHORT).show();
        return;
      }
      Toast.makeText(this.mContext, this.mContext.getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();
      return;
    }
    int j = 0;

    int k = mBeginIndex;
    // Page bounds. For example, begin 4 and mode 2 cover indexes 4..7.
    int m = k + mVideoMode * mVideoMode;
    for (; k < m; ++k)
    {
      if (mRealPlay[k].isViewing())
        i = 1;
      if (mRealPlay[k].savePngFile())
        j = 1;
    }

    if (i != 0)
    {
      if (j != 0)
        Toast.makeText(mContext, mContext.getText(R.string.preview_capture_save) + "gStorage/snapshot", Toast.LENGTH_SHORT).show();
      return;
    }
    Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
  }

  public void clickVideoView(Integer paramInteger)
  {
    switchActiveView(paramInteger);
  }

  public void createVideoView()
  {
    VideoPlayListener localVideoPlayListener = new VideoPlayListener();
    this.mVideoView = new VideoView[9];
    this.mRealPlay = new RealPlay[9];
    for (int i = 0; i < 9; ++i)
    {
      this.mRealPlay[i] = new RealPlay(this.mContext);
      this.mVideoView[i] = new VideoView(this.mContext, i);
      this.mRealPlay[i].setPlayerListener(localVideoPlayListener);
      this.mRealPlay[i].setVideoView(this.mVideoView[i]);
      // Gives each child a distinct id, 1000..1008.
      this.mVideoView[i].setId(i + 1000);
      this.mVideoView[i].setVisibility(View.VISIBLE);
      this.mVideoView[i].setClickable(false);
      this.mVideoView[i].setFocusable(false);
      this.mVideoView[i].setDrawFocus(true);
      this.mVideoView[i].setFocusableInTouchMode(false);
      this.mVideoView[i].setHapticFeedbackEnabled(false);

      addView(this.mVideoView[i]);
    }
    this.mActiveIndex = 0;
    this.mBeginIndex = 0;
    this.mVideoView[this.mActiveIndex].setIsFocus(true);
  }

  /**
   * Always leaves maximized mode, unlike onDbClick, which toggles it.
   */
  public void dbclickVideoView(Integer paramInteger)
  {
    boolean bool = false;
    this.mShowMax = bool;
    switchActiveView(paramInteger);
    moveVideoView();
    updatePlayBar();
    postInvalidate();
  }

  public void getMetrics(DisplayMetrics paramDisplayMetrics)
  {
    this.mPerviewFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(paramDisplayMetrics);
  }

  public boolean isFocusViewing()
  {
    return this.mRealPlay[this.mActiveIndex].isViewing();
  }

  public boolean isRecording()
  {
    return false;
  }

  public boolean isSounding()
  {
    return this.mIsSounding;
  }

  public boolean isTalkback()
  {
    return this.mIsTalkback;
  }

  /**
   * In grid mode this is true only if every cell below the channel count is viewing. Cells at or
   * past the channel count end the check.
   */
  public boolean isViewing()
  {
    boolean bool = true;
    if ((this.mShowMax) || (1 == this.mVideoMode))
    {
      bool = this.mRealPlay[this.mActiveIndex].isViewing();
      return bool;
    }
    for (int i = this.mBeginIndex; i < this.mBeginIndex + this.mVideoMode * this.mVideoMode; ++i)
    {
      if (i >= Data.getChnCount().intValue())
        return bool;
      if (!this.mRealPlay[i].isViewing())
        bool = false;
    }
    return bool;
  }

  /**
   * Maximized mode steps the active view and wraps to 0 after the last channel. Grid mode pages by
   * mode*mode cells, and only when there are more channels than one page holds.
   */
  public void moveNextView()
  {
    int k;
    if (this.mShowMax)
    {
      k = this.mActiveIndex + 1;
      if (k >= this.mChannelCount)
        k = 0;
      switchActiveView(Integer.valueOf(k));
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
      return;
    }
    int i = this.mVideoMode * this.mVideoMode;
    if (this.mChannelCount > i)
    {
      k = this.mBeginIndex + i;
      if (k >= this.mChannelCount)
        k = 0;
      switchActiveView(Integer.valueOf(k));
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
    }
  }

  public void movePrevView()
  {
    int k;
    if (this.mShowMax)
    {
      k = this.mActiveIndex - 1;
      if (k < 0)
        k = this.mChannelCount - 1;
      switchActiveView(Integer.valueOf(k));
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
      return;
    }
    int i = this.mVideoMode * this.mVideoMode;
    if (this.mChannelCount > i)
    {
      k = this.mBeginIndex - i;
      if (k < 0)
      {
        // Wraps to the start of the last page. With 9 channels and 4 cells per page: 9/4*4 = 8.
        // With 8 channels: 8, minus 1 = 7, which updateBeginIndex maps to page start 4.
        k = this.mChannelCount / i * i;
        if (this.mChannelCount % i == 0)
          --k;
      }
      switchActiveView(Integer.valueOf(k));
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
    }
  }

  /**
   * Leaves a 1 px border around the group and a 1 px gap between cells. For example, with width
   * 802 and mode 2, each cell is 400 wide and the second column's leftMargin is 401.
   */
  protected void moveVideoView()
  {
    int i = getWidth();
    if (i > 0)
      i -= 2;
    int j = getHeight();
    if (j > 0)
      j -= 2;
    if (this.mShowMax)
    {
      for (int k = 0; k < 9; ++k)
      {
        if (k == this.mActiveIndex)
          continue;
        this.mVideoView[k].setVisibility(View.GONE);
      }
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(i, j);
      localLayoutParams.leftMargin = 1;
      localLayoutParams.topMargin = 1;
      this.mVideoView[this.mActiveIndex].setVisibility(0);
      this.mVideoView[this.mActiveIndex].setLayoutParams(localLayoutParams);
      this.mVideoView[this.mActiveIndex].invalidate();
      return;
    }
    int k = i / this.mVideoMode;
    int l = j / this.mVideoMode;
    int i1 = this.mBeginIndex;
    int i2 = this.mVideoMode * this.mVideoMode;
    for (int i4 = 0; i4 < this.mVideoMode; ++i4)
    {
      for (int i5 = 0; i5 < this.mVideoMode; ++i5)
      {
        int i6 = i4 * this.mVideoMode + i5 + i1;
        // Keeps the view index inside the 9-element array.
        int i7 = i6 % 9;
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(k, l);
        localLayoutParams2.topMargin = (i4 * l + i4);
        localLayoutParams2.leftMargin = (i5 * k + i5);
        this.mVideoView[i7].setVisibility(View.VISIBLE);
        this.mVideoView[i7].setLayoutParams(localLayoutParams2);
        this.mVideoView[i7].setLongClickable(true);
        this.mVideoView[i7].invalidate();
      }
    }
    for (int i8 = 0; i8 < 9; ++i8)
    {
      // Hides the views off the page, in the same wrapped order as above.
      if ((i8 - i1 + 9) % 9 >= i2)
      {
        this.mVideoView[i8].setVisibility(View.GONE);
        this.mVideoView[i8].setLongClickable(false);
      }
    }
  }

  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    // Re-tiling runs 100 ms later and only when the bounds changed. This way moveVideoView reads
    // the new width and height rather than resizing children inside the current layout pass.
    if (paramBoolean)
      postDelayed(new ResizeVideoView(), 100L);
  }

  public void onPause()
  {
  }

  public void onResume()
  {
  }

  /**
   * Toggles playback. Single-view mode toggles the active view. In a grid, a page where all cells
   * are viewing is stopped; otherwise every cell below the channel count is started.
   */
  public void playView(boolean paramBoolean)
  {
    if ((this.mShowMax) || (1 == this.mVideoMode))
    {
      if (this.mRealPlay[this.mActiveIndex].isViewing())
        this.mRealPlay[this.mActiveIndex].StopAV();
      else
        this.mRealPlay[this.mActiveIndex].StartAV(false, paramBoolean);
      updatePlayBar();
      return;
    }
    int i = this.mBeginIndex;
    int j = this.mBeginIndex + this.mVideoMode * this.mVideoMode;
    if (isViewing())
    {
      for (int k = i; (k < j) && (k < Data.getChnCount().intValue()); ++k)
        this.mRealPlay[k].StopAV();
    }
    else
    {
      for (int l = i; (l < j) && (l < Data.getChnCount().intValue()); ++l)
        this.mRealPlay[l].StartAV(false, paramBoolean);
    }
    updatePlayBar();
  }

  public void ptzControl(int paramInt1, int paramInt2)
  {
    this.mRealPlay[this.mActiveIndex].ptzControl(paramInt1, paramInt2);
  }

  public void record()
  {
  }

  public void setGViewApp(GViewerApp paramGViewerApp)
  {
    this.gViewerApp = paramGViewerApp;
  }

  public void setPerviewActivity(PreviewActivity paramPreviewActivity)
  {
    this.mPerviewFragment = paramPreviewActivity;
  }

  /**
   * Binds slots below the channel count to the device with labels "CH1"... For example, a count of
   * 4 labels slots 0-3 as CH1-CH4 and clears slots 4-8.
   */
  public void setViewDevNew()
  {
    this.mChannelCount = Data.getChnCount();
    for (int i = 0; i < Data.getChnCount(); ++i)
      this.mRealPlay[i].setViewInfo(Data.getVehiName(), Data.getVideoDevIDNO(), i, "CH" + (i + 1));
    for (int j = Data.getChnCount().intValue(); j < 9; ++j)
    {
      this.mRealPlay[j].setLanInfo("", 0);
      this.mRealPlay[j].setViewInfo("", "", j, "");
    }
  }

  public void stopAllAV()
  {
    for (int i = 0; i < 9; ++i)
      this.mRealPlay[i].StopAV();
  }

  /**
   * Does nothing when the index is already active. Otherwise focus drawing moves, and updateSound
   * lets audio follow the focus.
   */
  public void switchActiveView(Integer paramInteger)
  {
    if (this.mActiveIndex != paramInteger.intValue())
    {
      this.mVideoView[this.mActiveIndex].setIsFocus(false);
      this.mVideoView[this.mActiveIndex].invalidate();
      this.mActiveIndex = paramInteger.intValue();
      this.mVideoView[this.mActiveIndex].setIsFocus(true);
      this.mVideoView[this.mActiveIndex].invalidate();
      updateSound();
    }
  }

  /**
   * Moves mBeginIndex to the page-aligned start that contains the active view. For example, mode 2
   * and active 5 give begin 4. The search counts up from 0, so mActiveIndex must be non-negative.
   */
  protected void updateBeginIndex()
  {
    int i = this.mVideoMode * this.mVideoMode;
    if ((this.mActiveIndex < this.mBeginIndex) || (this.mActiveIndex >= this.mBeginIndex + i))
    {
      int j = 0;
      while (true)
      {
        int k = j + i;
        if ((this.mActiveIndex >= j) && (this.mActiveIndex < k))
        {
          this.mBeginIndex = j;
          break;
        }
        j += i;
      }
    }
  }

  /**
   * Audio switches only if sound is enabled and the active view is viewing but not yet sounding.
   * It stops the other channels first, then plays the active one. This relies on gViewerApp from
   * setGViewApp.
   */
  protected void updateSound()
  {
    if ((this.mIsSounding) && (this.mRealPlay[this.mActiveIndex].isViewing()) && (!this.mRealPlay[this.mActiveIndex].isSounding()))
    {
      VehicleInfo localVehicleInfo = this.gViewerApp.findVehicleWithVehiIdno(this.mVehiIDNO);
      for (int i = 0; i < localVehicleInfo.getChnCount().intValue(); ++i)
      {
        if (i == this.mActiveIndex)
          continue;
        this.mRealPlay[i].stopSound();
      }
      this.mRealPlay[this.mActiveIndex].playSound();
    }
  }

  final class ResizeVideoView
    implements Runnable
  {
    ResizeVideoView()
    {
    }

    public final void run()
    {
      VideoGroupLayout.this.moveVideoView();
    }
  }

  final class VideoPlayListener
    implements RealPlay.PlayListener
  {
    VideoPlayListener()
    {
    }

    public void onBeginPlay()
    {
    }

    public void onClick(VideoView paramVideoView, int paramInt)
    {
      VideoGroupLayout.this.switchActiveView(Integer.valueOf(paramInt));
    }

    public void onDbClick(VideoView paramVideoView, int paramInt)
    {
      // A double click toggles between the grid and the single maximized view.
      boolean bool = !VideoGroupLayout.this.mShowMax;
      VideoGroupLayout.this.mShowMax = bool;
      VideoGroupLayout.this.switchActiveView(Integer.valueOf(paramInt));
      VideoGroupLayout.this.moveVideoView();
      VideoGroupLayout.this.updatePlayBar();
      VideoGroupLayout.this.postInvalidate();
    }

    /**
     * Swiping left moves forward and swiping right moves back.
     */
    public void onMoveLeft(VideoView paramVideoView, int paramInt)
    {
      VideoGroupLayout.this.moveNextView();
    }

    public void onMoveRight(VideoView paramVideoView, int paramInt)
    {
      VideoGroupLayout.this.movePrevView();
    }

    public void onPtzCtrl(VideoView paramVideoView, int paramInt)
    {
    }
  }
}
