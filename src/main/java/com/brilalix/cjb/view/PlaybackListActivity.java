/*
 * Lists recorded video files found on a remote device and opens the chosen one for playback. The
 * search icon opens PlaybackSearchActivity; a RESULT_OK return calls startSearch, which opens a
 * NetClient search handle with the date, time range, file type and channel held in Data, then
 * posts SearchRunnable. Each run of that runnable parses records into mSearchList until a
 * finishing code arrives, then shows the list or the empty tip. A non-zero mSearchHandle marks a
 * live search; stopSearch releases it and is also run from onDestroy. Tapping a row stores the
 * list in Data and either asks for a channel or starts PlaybackVodActivity.
 */
package com.brilalix.cjb.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.babelstar.gviewer.NetClient;
import com.brilalix.cjb.R;
import com.brilalix.cjb.adapter.PlaybackListAdapter;
import com.brilalix.cjb.app.Data;
import com.brilalix.cjb.model.SearchFile;
import com.brilalix.common.util.ToastUtil;
import com.brilalix.common.view.WaitDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Also serves as the WaitDialog cancel listener, so cancelling the loading dialog stops a running
 * search.
 */
public class PlaybackListActivity extends Activity implements WaitDialog.WaitCancelListener {
	private ImageView mIvSearch;
	private ImageView mIvReturn;
	protected ProgressBar mWaittingBar;
	protected TextView mListTvLoadTip;
	protected ListView mListView;
	protected RelativeLayout mListLayoutNull;
	protected ImageView mListIvNullData;
	protected TextView mListTvNullData;
	protected RelativeLayout mListLayoutError;
	protected ImageView mListIvError;
	protected TextView mListTvError;
	protected ImageView mListIvReflash;
	protected TextView mListTvReflash;
	protected PlaybackListAdapter mSearchAdapter;
	private WaitDialog mWaitDialog;
	private TextView mTvTitle;
	protected ReflashClickListener mReflashListener;
	/**
	 * Zero means no search is open: startSearch opens one only at zero, stopSearch resets it to
	 * zero, and SearchRunnable does nothing at zero.
	 */
	private long mSearchHandle = 0;
	/**
	 * Filled by SearchRunnable, given to the adapter when the search finishes, and given to Data
	 * on a row tap; list positions match row positions.
	 */
	private List<SearchFile> mSearchList = new ArrayList<SearchFile>();
	/**
	 * One shared instance, so removeCallbacks in stopSearch can cancel whichever poll is pending.
	 */
	private SearchRunnable mSearchRunnable = new SearchRunnable();
	/**
	 * Bound to the looper of the thread that builds the activity, so every poll runs on the UI
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Maps a channel-menu position to the real channel number; rebuilt by each showChnMenu call.
	 */
	private Integer[] mPlaybackChnIndex;
	/**
	 * Row position of the last tapped file, sent to the playback screen as the "position" extra.
	 */
	private Integer mPlaybackPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_list);

		mTvTitle = (TextView) findViewById(R.id.track_textview_title);

		PlayClickListener playClickListener = new PlayClickListener();
		PlayTouchListener playTouchListener = new PlayTouchListener();

		mIvSearch = (ImageView) findViewById(R.id.playback_iv_search);
		mIvSearch.setOnClickListener(playClickListener);
		mIvSearch.setOnTouchListener(playTouchListener);

		mIvReturn = (ImageView) findViewById(R.id.playback_back);
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(
							R.color.title_btn_select_color));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		});

		mIvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackListActivity.this.finish();
				PlaybackListActivity.this.setResult(
						PlaybackListActivity.RESULT_CANCELED, null);
			}
		});

		// Must come before the adapter setup, because mListView is only assigned inside
		// initListView.
		initListView(this);

		mSearchAdapter = new PlaybackListAdapter(this.getActivity(),
				new MyPlaybackItemClick());
		mListView.setAdapter(mSearchAdapter);
		// Row clicks and the adapter's own item callback both go to startVodFile.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startVodFile(position);

			}

		});

		mListView.setCacheColorHint(0); // 拖动时如果底色为黑 会看到黑色
		mListView.setAlwaysDrawnWithCacheEnabled(true); // 设置强制缓冲

		// Starting state: no spinner, and the empty layout asks the user to search first.
		hideListWaittingBar();
		setListNullTip(R.string.playback_search_first);
		onListLoadSuccess(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled and requestCode is ignored; both the search screen and the
		// playback screen use code 0, so RESULT_OK from either starts a new search.
		switch (resultCode) {
		case RESULT_OK:
			mTvTitle.setText("\u5f55\u50cf\u56de\u653e");
			// Clears the empty-state tip so the earlier prompt does not stay visible during the
			// search.
			setListNullTip("");
			startSearch();
			break;
		}
	}

	final class MyPlaybackItemClick implements PlaybackListAdapter.PlaybackItemClick {
		@Override
		public void onPlaybackItemClick(int position) {
			startVodFile(position);
		}
	}

	/*
	 * 设备管理菜单对话框监听
	 */
	class DeviceMenuItemClickListener implements
			CustomMenuDialog.OnListener {
		@Override
		public void onItemClick(int position, int iconId) {
			// The menu position is converted to the real channel number through the table built in
			// showChnMenu.
			startVodActivity(mPlaybackChnIndex[position]);
		}
	}

	final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the search icon uses this listener; the result comes back through
			// onActivityResult.
			if (v.equals(mIvSearch)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PlaybackSearchActivity.class);
				PlaybackListActivity.this.startActivityForResult(intent, 0);
			}
		}
	}

	final class PlayTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(getResources().getColor(
						R.color.title_btn_select_color));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}

	}

	final class ReflashClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Retries the search; it does nothing if a search handle is already open.
			startSearch();
		}
	}

	/**
	 * Views are looked up through the given activity, so setContentView must already have run.
	 */
	protected void initListView(Activity activity) {
		mWaittingBar = (ProgressBar) activity
				.findViewById(R.id.lyListContent_waitting);
		mListTvLoadTip = (TextView) activity
				.findViewById(R.id.lyListContent_tvLoadTip);
		mListView = (ListView) activity.findViewById(R.id.lyListContent_listView);
		mListLayoutNull = (RelativeLayout) activity
				.findViewById(R.id.lyListContent_lyNull);
		mListIvNullData = (ImageView) activity
				.findViewById(R.id.lyListContent_ivNull);
		mListTvNullData = (TextView) activity
				.findViewById(R.id.lyListContent_tvNull);
		mListLayoutError = (RelativeLayout) activity
				.findViewById(R.id.lyListContent_lyError);
		mListIvError = (ImageView) activity
				.findViewById(R.id.lyListContent_ivError);
		mListTvError = (TextView) activity
				.findViewById(R.id.lyListContent_tvError);
		mListIvReflash = (ImageView) activity
				.findViewById(R.id.lyListContent_ivReflash);
		mListTvReflash = (TextView) activity
				.findViewById(R.id.lyListContent_tvReflash);

		mReflashListener = new ReflashClickListener();
		mListIvReflash.setOnClickListener(mReflashListener);
		mListTvReflash.setOnClickListener(mReflashListener);
	}

	protected void onListBeginLoad(String tip) {
		// tip must not be null; an empty tip hides the label and shows only the spinner.
		if (tip.isEmpty()) {
			mListTvLoadTip.setVisibility(View.GONE);
		} else {
			mListTvLoadTip.setVisibility(View.VISIBLE);
			mListTvLoadTip.setText(tip);
		}
		mWaittingBar.setVisibility(View.VISIBLE);
		mListLayoutError.setVisibility(View.GONE);
		mListLayoutNull.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	protected void hideListWaittingBar() {
		mWaittingBar.setVisibility(View.GONE);
	}

	protected void onListLoadFailed() {
		hideListWaittingBar();
		mListLayoutError.setVisibility(View.VISIBLE);
		mListLayoutNull.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mListTvLoadTip.setVisibility(View.GONE);
	}

	/**
	 * bNull true shows the empty layout, false shows the list; the spinner, tip label and error
	 * layout are always hidden.
	 */
	protected void onListLoadSuccess(boolean bNull) {
		hideListWaittingBar();
		mListTvLoadTip.setVisibility(View.GONE);
		mListLayoutError.setVisibility(View.GONE);
		if (!bNull) {
			mListLayoutNull.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListLayoutNull.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	protected void setListNullTip(String tip) {
		mListTvNullData.setText(tip);
	}

	protected void setListNullTip(int resId) {
		mListTvNullData.setText(resId);
	}

	protected void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * The dialog is created once and reused; this activity is its cancel listener, so cancelling
	 * it reaches onWaitCancel.
	 */
	protected void showLoading() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(getActivity(), this);
		}
		mWaitDialog.show();
	}

	@Override
	public boolean onWaitCancel() {
		cancelSearch();
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Releases the native search handle and removes the pending poll, so no poll runs after
		// the activity is gone.
		stopSearch();
		super.onDestroy();
	}

	/**
	 * Seconds since midnight, ignoring the date; for example 13:05:30 gives 13*3600 + 5*60 + 30 =
	 * 47130.
	 */
	protected int getCalenderSecond(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY) * 3600
				+ calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);
	}

	protected void startSearch() {
		// The zero-handle guard makes repeated calls during a running search do nothing.
		if (0 == mSearchHandle) {
			showLoading();
			Calendar calendar = Data.getPlaybackDate();
			mSearchHandle = NetClient.SFOpenSrchFile(Data.getVideoDevIDNO(),
					Data.getPlaybackLocation(), 2);
			// The list is cleared before the first poll so results from earlier searches do not
			// mix in, and the adapter drops their rows.
			mSearchList.clear();
			mSearchAdapter.notifyDataSetChanged();
			// Calendar.MONTH counts from 0, so 1 is added; begin and end are sent as seconds of
			// the day.
			NetClient.SFStartSearchFile(mSearchHandle, calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),
					Data.getPlaybackFileType(), Data.getPlaybackChannel(),
					getCalenderSecond(Data.getPlaybackBegTime()),
					getCalenderSecond(Data.getPlaybackEndTime()));
			// The first poll runs after 200 ms; SearchRunnable keeps rescheduling itself until the
			// search ends.
			mHandler.postDelayed(mSearchRunnable, 200);
		}
	}

	protected void stopSearch() {
		// Stops and then closes the handle, removes the pending poll, and zeroes the handle, so a
		// second call does nothing.
		if (0 != mSearchHandle) {
			NetClient.SFStopSearchFile(mSearchHandle);
			NetClient.SFCloseSearchFile(mSearchHandle);
			mHandler.removeCallbacks(mSearchRunnable);
			mSearchHandle = 0;
		}
	}

	protected void cancelSearch() {
		stopSearch();
		hideWaitDialog();
	}

	protected void showChnMenu(SearchFile file) {
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		// One menu entry is made for each set bit of the mask found among the file's first
		// getChn() channels.
		int chn = file.getChnCountByMask();
		mPlaybackChnIndex = new Integer[chn];
		int[] iconIds = new int[chn];
		String[] titles = new String[chn];
		int count = 0;
		Integer videoChn = file.getChn();
		int videoMask = file.getChnMask();
		Boolean findChn = true;

		for (int i = 0; i < videoChn.intValue(); i++) {
			int oneChn = (1 << i);
			if ((videoMask & oneChn) > 0) {
				// Titles count entries, not channels: with 4 channels and mask 0b1010, bits 1 and
				// 3 give CH1 and CH2, which map to channels 1 and 3.
				titles[count] = "CH" + (count+1);
				iconIds[count] = R.drawable.device_6_stopaccoff_4;
				count++;				
				findChn = false;
				mPlaybackChnIndex[count-1] = i;
			}
		}

		// findChn is still true only when no bit matched; a single CH1 entry mapped to channel 0
		// is used then.
		if (findChn) {
			titles[0] =  "CH1";
			iconIds[0] = R.drawable.device_6_stopaccoff_4;
			mPlaybackChnIndex[0] = 0;
		}

		CustomMenuDialog alert = new CustomMenuDialog(getActivity(), width,
				height, iconIds, titles);	
		alert.setOnClickListener(new DeviceMenuItemClickListener());
		alert.show();
	}

	protected void startVodActivity(int chn) {
		Intent intent = new Intent();
		intent.putExtra("devIdno", Data.getPlaybackDevice());
		intent.putExtra("position", mPlaybackPosition);
		intent.putExtra("channel", chn);
		intent.setClass(getActivity(), PlaybackVodActivity.class);
		// Request code 0 means a RESULT_OK from the playback screen also starts a new search in
		// onActivityResult.
		startActivityForResult(intent, 0);
	}

	protected void startVodFile(int position) {
		mPlaybackPosition = position;
		// The whole list is stored so the playback screen can find the file by the position extra.
		Data.setPlaybackFileList(mSearchList);
		SearchFile file = mSearchList.get(position);
		// A non-zero channel mask lets the user choose a channel; otherwise playback starts on
		// channel 0.
		if (file.getChnMask() > 0) {
			showChnMenu(file);
		} else {
			startVodActivity(0);
		}
	}

	public Activity getActivity() {
		return this;
	}

	final class SearchRunnable implements Runnable {
		@Override
		public void run() {
			// Runs on the UI thread and reads records until the read call returns non-zero: 0
			// means a record was read, 99 ends the search and shows the results, 100 ends it with
			// a failure toast, and any other value schedules another poll.
			if (0 != mSearchHandle) {
				boolean bLoopFlag = true;

				while (bLoopFlag) {
					byte[] bFileInfo = new byte[1024];
					Arrays.fill(bFileInfo, (byte) 0);
					int ret = NetClient.SFGetSearchFile(mSearchHandle,
							bFileInfo, 1024);
					if (ret != 0) {
						if (ret == 99) {
							mSearchAdapter.setData(mSearchList);
							mSearchAdapter.notifyDataSetChanged();
							if (mSearchList.size() == 0) {
								ToastUtil.showToast(getActivity(),
										R.string.playback_search_null);
								setListNullTip(R.string.playback_search_null);
								onListLoadSuccess(true);
							} else {
								// In the non-empty case the dialog is dismissed and the handle
								// released before the list is shown.
								cancelSearch();
								onListLoadSuccess(false);
							}
							cancelSearch();
							bLoopFlag = false;
							break;
						} else if (ret == 100) {
							bLoopFlag = false;
							cancelSearch();
							ToastUtil.showToast(getActivity(),
									R.string.playback_search_failed);
							break;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Schedules the next poll after 200 ms; the loop then ends so the UI
						// thread is not held while waiting.
						if (bLoopFlag) {
							mHandler.postDelayed(mSearchRunnable, 200);
						}
						bLoopFlag = false;
					} else {
						int i;
						int length = bFileInfo.length;
						// The text ends at the first zero byte, or at 1024 if there is none; for
						// example "a;b" followed by zeros gives length 3.
						for (i = 0; i < bFileInfo.length; i++) {
							if (bFileInfo[i] == 0) {
								length = i;
								break;
							}
						}
						byte[] byteArray = new byte[length];
						System.arraycopy(bFileInfo, 0, byteArray, 0, length);
						// Decoded with the platform default charset.
						String fileInfo = new String(byteArray);
						// Semicolon-separated, with 17 fields in a fixed order, name first. Too
						// few fields throws ArrayIndexOutOfBoundsException, and a non-numeric
						// field throws NumberFormatException; neither is caught here.
						String[] strings = fileInfo.split(";");
						SearchFile file = new SearchFile();
						// Keeps the full raw buffer together with the length of its text part.
						file.setOrginalFileInfo(bFileInfo, length);
						file.setFileInfo(fileInfo);
						int index = 1;
						file.setName(strings[0]);
						file.setYear(Integer.parseInt(strings[index++]));
						file.setMonth(Integer.parseInt(strings[index++]));
						file.setDay(Integer.parseInt(strings[index++]));
						file.setBeginTime(Integer.parseInt(strings[index++]));
						file.setEndTime(Integer.parseInt(strings[index++]));
						file.setDevIdno(strings[index++]);
						file.setChn(Integer.parseInt(strings[index++]));
						file.setFileLength(Integer.parseInt(strings[index++]));
						file.setFileType(Integer.parseInt(strings[index++]));
						file.setLocation(Integer.parseInt(strings[index++]));
						file.setSvrId(Integer.parseInt(strings[index++]));
						file.setChnMask(Integer.parseInt(strings[index++]));
						file.setAlarmInfo(Integer.parseInt(strings[index++]));
						file.setFileOffset(Integer.parseInt(strings[index++]));
						// The last two fields are treated as flags: any positive value means true.
						file.setRecording(Integer.parseInt(strings[index++]) > 0);
						file.setStream(Integer.parseInt(strings[index++]) > 0);
						file.setIsPlaying(false);
						
						// The channel count is capped at 4, so showChnMenu checks at most mask
						// bits 0 to 3.
						if (file.getChn() > 4) {
							file.setChn(4);
						}

						mSearchList.add(file);
					}
				}
			}
		}
	}
}
