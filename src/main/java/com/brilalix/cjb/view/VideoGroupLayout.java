/*
 * A RelativeLayout that owns a fixed pool of nine RealPlay/VideoView pairs. It shows one page of
 * them as an N×N grid (N is mVideoMode, 2 by default) or a single maximised view. mActiveIndex
 * marks the focused view that single-view play, capture, PTZ and sound act on, and mBeginIndex
 * marks the first view of the visible page. Gestures arrive through one shared VideoPlayListener:
 * click moves focus, double-click toggles maximised, and swipes page forward or back. Most state
 * changes end by calling updatePlayBar on the PreviewActivity given to setPreviewActivity, so that
 * must be set first.
 */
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

public class VideoGroupLayout extends RelativeLayout
{
  /**
   * Size of the player pool; grid positions wrap modulo this value in moveVideoView.
   */
  private static final int VIDEO_VIEW_COUNT = 9;
  private GViewerApp gViewerApp;
  private Context mContext;
  private PreviewActivity mPreviewActivity;
  private RealPlay[] mRealPlay;
  private VideoView[] mVideoView;
  private int mActiveIndex = 0;
  private int mBeginIndex = 0;
  /**
   * Replaced by Data.getChnCount() in setViewDevNew; it bounds swipe paging and maximised
   * stepping.
   */
  private int mChannelCount = 4;
  private boolean mIsSounding = false;
  private boolean mIsTalkback = false;
  private long mRecordTipTime = System.currentTimeMillis() - 3000L;
  private boolean mShowMax = false;
  private long mSoundTipTime = System.currentTimeMillis() - 3000L;
  private String mVehiIDNO = "";
  /**
   * Side length of the grid: 2 gives four cells per page. A value of 1 is treated like maximised
   * mode by play, capture and isViewing.
   */
  private int mVideoMode = 2;

  public VideoGroupLayout(Context context)
  {
    super(context);
    initLayout(context);
  }

  public VideoGroupLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initLayout(context);
  }

  public VideoGroupLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initLayout(context);
  }

  private void initLayout(Context context)
  {
    // Skips creating players in the layout editor, where no playback objects can be built.
    if (!isInEditMode())
    {
      this.mContext = context;
      createVideoView();
      setLongClickable(true);
    }
  }

  private void updatePlayBar()
  {
    this.mPreviewActivity.updatePlayBar();
  }

  /**
   * In maximised or single mode, it saves only the active view and warns if that view isn't
   * playing. Otherwise it asks every player on the page to save, even idle ones, and shows the
   * saved toast only if at least one was viewing and at least one save succeeded. With mVideoMode
   * 2 and mBeginIndex 0, players 0-3 are tried.
   */
  public void capturePng()
  {
    boolean anyViewing = false;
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
    boolean anySaved = false;

    int index = mBeginIndex;
    int pageEnd = index + mVideoMode * mVideoMode;
    for (; index < pageEnd; ++index)
    {
      if (mRealPlay[index].isViewing())
        anyViewing = true;
      if (mRealPlay[index].savePngFile())
        anySaved = true;
    }

    if (anyViewing)
    {
      if (anySaved)
        Toast.makeText(mContext, mContext.getText(R.string.preview_capture_save) + "gStorage/snapshot", Toast.LENGTH_SHORT).show();
      return;
    }
    Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
  }

  public void clickVideoView(Integer index)
  {
    switchActiveView(index);
  }

  /**
   * Builds all nine pairs up front and never recreates them. One listener instance routes every
   * view's gestures, and view 0 starts focused. Visibility and size are set later by
   * moveVideoView.
   */
  public void createVideoView()
  {
    VideoPlayListener playListener = new VideoPlayListener();
    this.mVideoView = new VideoView[VIDEO_VIEW_COUNT];
    this.mRealPlay = new RealPlay[VIDEO_VIEW_COUNT];
    for (int i = 0; i < VIDEO_VIEW_COUNT; ++i)
    {
      this.mRealPlay[i] = new RealPlay(this.mContext);
      this.mVideoView[i] = new VideoView(this.mContext, i);
      this.mRealPlay[i].setPlayerListener(playListener);
      this.mRealPlay[i].setVideoView(this.mVideoView[i]);
      // Ids 1000-1008 keep each view's id unique within the layout.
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
   * Unlike onDbClick, which toggles, this always leaves maximised mode before refocusing.
   */
  public void dbclickVideoView(Integer index)
  {
    this.mShowMax = false;
    switchActiveView(index);
    moveVideoView();
    updatePlayBar();
    postInvalidate();
  }

  public void getMetrics(DisplayMetrics metrics)
  {
    this.mPreviewActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
  }

  /**
   * Used by PreviewActivity.ptzControl to decide whether to warn.
   */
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
   * True only when every player on the page up to the channel count is viewing; indices at or past
   * Data.getChnCount() are ignored. With 3 channels and mode 2, only players 0-2 are checked.
   * playView uses this to choose between stopping and starting.
   */
  public boolean isViewing()
  {
    boolean allViewing = true;
    if ((this.mShowMax) || (1 == this.mVideoMode))
    {
      return this.mRealPlay[this.mActiveIndex].isViewing();
    }
    for (int i = this.mBeginIndex; i < this.mBeginIndex + this.mVideoMode * this.mVideoMode; ++i)
    {
      if (i >= Data.getChnCount())
        return allViewing;
      if (!this.mRealPlay[i].isViewing())
        allViewing = false;
    }
    return allViewing;
  }

  /**
   * When maximised, steps to the next channel, so active 3 of 4 channels wraps to 0. In grid mode
   * it pages only when the channels exceed one page: with 9 channels and pageSize 4, begin goes 0,
   * 4, 8, and then 12 wraps to 0. Focus moves to the page's first view, and updateBeginIndex then
   * realigns the page.
   */
  public void moveNextView()
  {
    int index;
    if (this.mShowMax)
    {
      index = this.mActiveIndex + 1;
      if (index >= this.mChannelCount)
        index = 0;
      switchActiveView(index);
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
      return;
    }
    int pageSize = this.mVideoMode * this.mVideoMode;
    if (this.mChannelCount > pageSize)
    {
      index = this.mBeginIndex + pageSize;
      if (index >= this.mChannelCount)
        index = 0;
      switchActiveView(index);
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
    }
  }

  /**
   * In grid mode, going back from the first page jumps to the start of the last page. With 9
   * channels, 9/4*4=8 gives index 8. With 8 channels the result 8 is out of range, so it drops to
   * 7, and updateBeginIndex then sets begin to 4.
   */
  public void movePrevView()
  {
    int index;
    if (this.mShowMax)
    {
      index = this.mActiveIndex - 1;
      if (index < 0)
        index = this.mChannelCount - 1;
      switchActiveView(index);
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
      return;
    }
    int pageSize = this.mVideoMode * this.mVideoMode;
    if (this.mChannelCount > pageSize)
    {
      index = this.mBeginIndex - pageSize;
      if (index < 0)
      {
        index = this.mChannelCount / pageSize * pageSize;
        if (this.mChannelCount % pageSize == 0)
          --index;
      }
      switchActiveView(index);
      updateBeginIndex();
      moveVideoView();
      updatePlayBar();
    }
  }

  /**
   * Leaves a 1-pixel border by shrinking the size by 2 and using margin 1. Grid cells are the size
   * divided by mVideoMode, and adding row or column to each margin puts a 1-pixel gap between
   * cells. Width 722 gives 720, so cells are 360 wide and column 1 sits at leftMargin 361.
   */
  protected void moveVideoView()
  {
    int width = getWidth();
    if (width > 0)
      width -= 2;
    int height = getHeight();
    if (height > 0)
      height -= 2;
    if (this.mShowMax)
    {
      for (int i = 0; i < VIDEO_VIEW_COUNT; ++i)
      {
        if (i == this.mActiveIndex)
          continue;
        this.mVideoView[i].setVisibility(View.GONE);
      }
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
      layoutParams.leftMargin = 1;
      layoutParams.topMargin = 1;
      this.mVideoView[this.mActiveIndex].setVisibility(View.VISIBLE);
      this.mVideoView[this.mActiveIndex].setLayoutParams(layoutParams);
      this.mVideoView[this.mActiveIndex].invalidate();
      return;
    }
    int cellWidth = width / this.mVideoMode;
    int cellHeight = height / this.mVideoMode;
    int begin = this.mBeginIndex;
    int pageSize = this.mVideoMode * this.mVideoMode;
    for (int row = 0; row < this.mVideoMode; ++row)
    {
      for (int column = 0; column < this.mVideoMode; ++column)
      {
        // Wraps modulo 9, so a page starting at 8 in mode 2 shows views 8, 0, 1 and 2.
        int index = (row * this.mVideoMode + column + begin) % VIDEO_VIEW_COUNT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        layoutParams.topMargin = (row * cellHeight + row);
        layoutParams.leftMargin = (column * cellWidth + column);
        this.mVideoView[index].setVisibility(View.VISIBLE);
        this.mVideoView[index].setLayoutParams(layoutParams);
        this.mVideoView[index].setLongClickable(true);
        this.mVideoView[index].invalidate();
      }
    }
    for (int i = 0; i < VIDEO_VIEW_COUNT; ++i)
    {
      // Hides the views off the page, in the same wrapped order as above.
      if ((i - begin + VIDEO_VIEW_COUNT) % VIDEO_VIEW_COUNT >= pageSize)
      {
        this.mVideoView[i].setVisibility(View.GONE);
        this.mVideoView[i].setLongClickable(false);
      }
    }
  }

  /**
   * Resizing is posted 100 ms later so that getWidth and getHeight already report the new size;
   * unchanged layouts skip it.
   */
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    if (changed)
      postDelayed(new ResizeVideoView(), 100L);
  }

  public void onPause()
  {
  }

  public void onResume()
  {
  }

  /**
   * Single mode toggles only the active player. The grid stops the whole page when every player on
   * it is viewing, and otherwise starts every player on the page up to the channel count. If 2 of
   * 4 are playing, all four get StartAV, including the two already playing.
   */
  public void playView(boolean realMode)
  {
    if ((this.mShowMax) || (1 == this.mVideoMode))
    {
      if (this.mRealPlay[this.mActiveIndex].isViewing())
        this.mRealPlay[this.mActiveIndex].StopAV();
      else
        this.mRealPlay[this.mActiveIndex].StartAV(false, realMode);
      updatePlayBar();
      return;
    }
    int begin = this.mBeginIndex;
    int end = this.mBeginIndex + this.mVideoMode * this.mVideoMode;
    if (isViewing())
    {
      for (int k = begin; (k < end) && (k < Data.getChnCount()); ++k)
        this.mRealPlay[k].StopAV();
    }
    else
    {
      for (int l = begin; (l < end) && (l < Data.getChnCount()); ++l)
        this.mRealPlay[l].StartAV(false, realMode);
    }
    updatePlayBar();
  }

  public void ptzControl(int controlCode, int controlValue)
  {
    this.mRealPlay[this.mActiveIndex].ptzControl(controlCode, controlValue);
  }

  public void record()
  {
  }

  public void setGViewApp(GViewerApp gViewerApp)
  {
    this.gViewerApp = gViewerApp;
  }

  public void setPreviewActivity(PreviewActivity previewActivity)
  {
    this.mPreviewActivity = previewActivity;
  }

  /**
   * Copies the channel count from Data and labels players 0 to count-1 as CH1, CH2 and so on. The
   * remaining players up to nine get empty LAN and view info. A count above nine would index past
   * the pool.
   */
  public void setViewDevNew()
  {
    this.mChannelCount = Data.getChnCount();
    for (int i = 0; i < Data.getChnCount(); ++i)
      this.mRealPlay[i].setViewInfo(Data.getVehiName(), Data.getVideoDevIDNO(), i, "CH" + (i + 1));
    for (int j = Data.getChnCount(); j < VIDEO_VIEW_COUNT; ++j)
    {
      this.mRealPlay[j].setLanInfo("", 0);
      this.mRealPlay[j].setViewInfo("", "", j, "");
    }
  }

  /**
   * Stops every pooled player, not only those on the visible page.
   */
  public void stopAllAV()
  {
    for (int i = 0; i < VIDEO_VIEW_COUNT; ++i)
      this.mRealPlay[i].StopAV();
  }

  /**
   * The Integer is unboxed for comparison. Refocusing the same index does nothing. Otherwise it
   * clears the old focus, sets the new one, redraws both, and lets updateSound move audio to the
   * new view.
   */
  public void switchActiveView(Integer index)
  {
    if (this.mActiveIndex != index)
    {
      this.mVideoView[this.mActiveIndex].setIsFocus(false);
      this.mVideoView[this.mActiveIndex].invalidate();
      this.mActiveIndex = index;
      this.mVideoView[this.mActiveIndex].setIsFocus(true);
      this.mVideoView[this.mActiveIndex].invalidate();
      updateSound();
    }
  }

  /**
   * Runs only when the active index has left the current page. It then sets begin to the page that
   * holds the active index: active 5 with pageSize 4 gives begin 4.
   */
  protected void updateBeginIndex()
  {
    int pageSize = this.mVideoMode * this.mVideoMode;
    if ((this.mActiveIndex < this.mBeginIndex) || (this.mActiveIndex >= this.mBeginIndex + pageSize))
    {
      int begin = 0;
      while (true)
      {
        if ((this.mActiveIndex >= begin) && (this.mActiveIndex < begin + pageSize))
        {
          this.mBeginIndex = begin;
          break;
        }
        begin += pageSize;
      }
    }
  }

  /**
   * Acts only while sound is on globally, the active player is viewing and is not yet sounding. It
   * then silences the vehicle's other channels and plays the active one. This path needs
   * gViewerApp from setGViewApp.
   */
  protected void updateSound()
  {
    if ((this.mIsSounding) && (this.mRealPlay[this.mActiveIndex].isViewing()) && (!this.mRealPlay[this.mActiveIndex].isSounding()))
    {
      VehicleInfo vehicle = this.gViewerApp.findVehicleWithVehiIdno(this.mVehiIDNO);
      for (int i = 0; i < vehicle.getChnCount(); ++i)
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
    public final void run()
    {
      VideoGroupLayout.this.moveVideoView();
    }
  }

  /**
   * One instance is shared by all nine players; the index argument identifies which view raised
   * the event.
   */
  final class VideoPlayListener
    implements RealPlay.PlayListener
  {
    public void onBeginPlay()
    {
    }

    public void onClick(VideoView view, int index)
    {
      VideoGroupLayout.this.switchActiveView(index);
    }

    public void onDbClick(VideoView view, int index)
    {
      VideoGroupLayout.this.mShowMax = !VideoGroupLayout.this.mShowMax;
      VideoGroupLayout.this.switchActiveView(index);
      VideoGroupLayout.this.moveVideoView();
      VideoGroupLayout.this.updatePlayBar();
      VideoGroupLayout.this.postInvalidate();
    }

    /**
     * A left swipe shows the next page or channel, and a right swipe shows the previous one.
     */
    public void onMoveLeft(VideoView view, int index)
    {
      VideoGroupLayout.this.moveNextView();
    }

    public void onMoveRight(VideoView view, int index)
    {
      VideoGroupLayout.this.movePrevView();
    }

    public void onPtzCtrl(VideoView view, int index)
    {
    }
  }
}
