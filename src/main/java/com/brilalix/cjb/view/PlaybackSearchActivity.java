/*
 * Presents a form for choosing a playback search: the device, channel, storage location, file
 * type, date and a begin/end time of day. onCreate seeds each choice from the values stored in
 * Data, falling back to today, 00:00:00 and 23:59:59 when no date or time is stored, and writes
 * each into its label. One shared click listener routes taps on each row to a single-choice
 * AlertDialog or a SelectTimeDialog, whose callbacks update the matching field and its label.
 * Tapping search stores every field back into Data and returns the device, date and both times to
 * the caller as RESULT_OK extras.
 */
package com.brilalix.cjb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalix.cjb.R;
import com.brilalix.cjb.app.Data;
import com.brilalix.cjb.lee.wheel.widget.SelectTimeDialog;
import com.brilalix.cjb.model.SearchFile;
import com.brilalix.cjb.model.bd808.VehicleInfo;
import com.brilalix.common.util.DateUtil;

import java.util.Calendar;

public class PlaybackSearchActivity extends Activity{

	/**
	 * 通道
	 */
	private LinearLayout mLayoutChannel;
	private TextView mTvChannel;
	private AlertDialog mDlgChannel;
	/**
	 * 99 stands for all channels; 0 to 3 are single channels, listed in the picker as CH1 to CH4.
	 */
	private int mChannel;
	/**
	 *  返回
	 */
	private ImageView mIvReturn;
	/**
	 * 位置
	 */
	private LinearLayout mLayoutLocation;
	private TextView mTvLocation;
	private AlertDialog mDlgLocation;
	private int mLocation; //1: device 2 server
	private String mVehiIDNO; //设备ID
	private TextView mTvDevice;
	/**
	 * 文件类型
	 */
	private LinearLayout mLayoutFileType;
	private int mFileType; //0: normal 1: alarm -1: all
	private TextView mTvFileType;
	private AlertDialog mDlgFileType;
	/**
	 * 时间
	 */	
	private Calendar mDate;
	/**
	 * Only the time-of-day fields matter here; searchPlayback overwrites the date fields.
	 */
	private Calendar mBegTime;
	/**
	 * Like mBegTime, only the time-of-day fields are read; the picker listener replaces this
	 * object rather than editing it.
	 */
	private Calendar mEndTime;
	private LinearLayout mLayoutDate;
	private LinearLayout mLayoutBegTime;
	private LinearLayout mLayoutEndTime;
	private TextView mTvDate;
	private TextView mTvBegTime;
	private TextView mTvEndTime;
	/**
	 * 查询
	 */
	private RelativeLayout mLayoutSearch;
	private MyClickListener myClick;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.playback_search);
		
		myClick = new MyClickListener();
		/***设备***/
		mTvDevice = (TextView)findViewById(R.id.playback_dev_value);
		// The device is only read here and passed back unchanged on search; no row on this screen
		// changes it.
		mVehiIDNO = Data.getPlaybackDevice();
		/***通道号***/
		mChannel = Data.getPlaybackChannel();
		mLayoutChannel = (LinearLayout)findViewById(R.id.playback_layout_channel);
		mLayoutChannel.setOnClickListener(myClick);
		mTvChannel= (TextView)findViewById(R.id.playback_file_chn_value);
		updateChannel();
		/**** 返回按钮***/
		mIvReturn = (ImageView)findViewById(R.id.playback_back);
		// The touch listener only tints the button while it is pressed; returning false leaves the
		// event unconsumed, so the click listener below still gets the tap.
		mIvReturn.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{					
					int c = getResources().getColor(R.color.title_btn_select_color);
					v.setBackgroundColor(c);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundColor(Color.TRANSPARENT);
				}
				return false; 
			}
		});
		mIvReturn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				PlaybackSearchActivity.this.finish();
				PlaybackSearchActivity.this.setResult(Activity.RESULT_CANCELED, null);
			}
		});	
		
		
		/***位置/文件类型***/
		
		mLayoutLocation = (LinearLayout)findViewById(R.id.playback_layout_location);
		mLayoutLocation.setOnClickListener(myClick);
		mTvLocation = (TextView)findViewById(R.id.playback_loc_value);
		mLocation = Data.getPlaybackLocation();
		updateLocation();
		mLayoutFileType = (LinearLayout)findViewById(R.id.playback_layout_file_type);
		mLayoutFileType.setOnClickListener(myClick);
		mTvFileType = (TextView)findViewById(R.id.playback_file_type_value);
		mFileType = Data.getPlaybackFileType();
		updateFileType();
		/***日期/时间***/
		mLayoutDate = (LinearLayout)findViewById(R.id.playback_layout_date);
		mLayoutDate.setOnClickListener(myClick);
		mTvDate = (TextView)findViewById(R.id.playback_date_value);
		mDate = Data.getPlaybackDate();
		// With no stored date the search defaults to today.
		if(mDate == null)
			mDate = Calendar.getInstance();
		mTvDate.setText(DateUtil.dateSwitchDateString(mDate.getTime()));
		mLayoutBegTime = (LinearLayout)findViewById(R.id.playback_layout_begin_time);
		mLayoutBegTime.setOnClickListener(myClick);
		mTvBegTime = (TextView)findViewById(R.id.playback_begin_time_value);
		mBegTime = Data.getPlaybackBegTime();
		// The default window covers the whole day, from 00:00:00 here to 23:59:59 below.
		if(mBegTime == null)
		{
			mBegTime = Calendar.getInstance();
			mBegTime.set(Calendar.HOUR_OF_DAY, 0);
			mBegTime.set(Calendar.MINUTE, 0);
			mBegTime.set(Calendar.SECOND,0);
		}
		mTvBegTime.setText(DateUtil.dateSwitchTimeString(mBegTime.getTime()));
		mLayoutEndTime = (LinearLayout)findViewById(R.id.playback_layout_end_time);
		mLayoutEndTime.setOnClickListener(myClick);
		mTvEndTime = (TextView)findViewById(R.id.playback_end_time_value);
		mEndTime = Data.getPlaybackEndTime();
		if(mEndTime == null)
		{
			mEndTime = Calendar.getInstance();
			mEndTime.set(Calendar.HOUR_OF_DAY, 23);
			mEndTime.set(Calendar.MINUTE, 59);
			mEndTime.set(Calendar.SECOND,59);
		}
		mTvEndTime.setText(DateUtil.dateSwitchTimeString(mEndTime.getTime()));
		/***查询***/
		mLayoutSearch = (RelativeLayout)findViewById(R.id.playback_lySearch);
		mLayoutSearch.setOnClickListener(myClick);

	}// end of onCreate
	
	/**
	 * Matches the tapped view against each row layout and opens that row's picker; a view matching
	 * none of them does nothing.
	 */
	final class MyClickListener implements View.OnClickListener
	{

		public void onClick(View view) 
		{
			if(view.equals(mLayoutChannel))
				getChannel(); 
			else if(view.equals(mLayoutLocation))
				getLocation();
			else if(view.equals(mLayoutFileType))
				getFileType();
			else if(view.equals(mLayoutBegTime))
				getBeginTime();
			else if(view.equals(mLayoutEndTime))
				getEndTime();
			else if(view.equals(mLayoutDate))
				getDate();
			else if(view.equals(mLayoutSearch))
				searchPlayback();
		}	
	}
	
	/**
	 * One instance is made per opened picker; the view it keeps decides whether the three values
	 * returned are a date or a time of day.
	 */
	final class MySelectTimeListener implements SelectTimeDialog.SelectTimeListener
	{
		private View  mViewer;
		public MySelectTimeListener(View view)
		{
			mViewer = view;
		}
		// 日期模式下参数依次为年、月(1-12)、日
		public void onSelectTime(int hour, int minute, int second)
		{
			Calendar calendar;
			// The picker's month is 1 to 12, while Calendar.MONTH counts from 0, so the month is
			// lowered by one; a pick of 2014, 3, 9 sets 9 March.
			if(mViewer.equals(mLayoutDate))
			{
				mDate.set(Calendar.YEAR, hour);
				mDate.set(Calendar.MONTH, minute - 1);
				mDate.set(Calendar.DATE, second);
				mTvDate.setText(DateUtil.dateSwitchDateString(mDate.getTime()));
			}
			if(mViewer.equals(mLayoutBegTime) ||
				mViewer.equals(mLayoutEndTime)	)
			{
				// A new Calendar is built, not the old one edited, so the begin and end times
				// carry today's date until searchPlayback overwrites it.
				calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, second);
				if(mViewer.equals(mLayoutBegTime))
				{
					mBegTime = calendar;
					mTvBegTime.setText(DateUtil.dateSwitchTimeString(mBegTime.getTime()));
				}
				else
				{
					mEndTime = calendar;
					mTvEndTime.setText(DateUtil.dateSwitchTimeString(mEndTime.getTime()));
				}
			}						
		}	
	}
	
	
	/**
	 * 设置通道
	 */
	protected void updateChannel()
	{
		// Any value other than 99 is given a name by VehicleInfo, which gets a fresh instance each
		// time.
		if(mChannel == 99)
			mTvChannel.setText(R.string.playback_channel_all);
		else
		{
			VehicleInfo info = new VehicleInfo();
			mTvChannel.setText(info.getChannelName(mChannel));
		}
	}
	
	public Activity getActivity()
	{
		return this;
	}
	
	/**
	 * 设置位置
	 */
	protected void updateLocation()
	{
		// Only 2 shows server; 1 and any other value show device.
		if(mLocation == 2)
			mTvLocation.setText(R.string.playback_loc_server);
		else
			mTvLocation.setText(R.string.playback_loc_device);
	}
	
	/**
	 * 设置文件类型
	 */
	protected void updateFileType()
	{
		// SearchFile maps the type code (-1, 0 or 1) to a string resource id, which is unboxed for
		// setText.
		mTvFileType.setText(SearchFile.sGetFileTypeRsID(mFileType).intValue());
	}
	
	/**
	 * 获取通道
	 */
	protected void getChannel()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_channel);
		
		int select;
		// Maps the stored channel to a list row: 99 gives row 0 (All), 0 to 3 give rows 1 to 4,
		// and 4 or more also gives row 0. For example, channel 2 preselects row 3, "CH3".
		if(mChannel == 99)	
			select = 0;
		else if(mChannel < 4)
			select = mChannel +1;
		else 
			select = 0;
			
		// Row 0 is the all-channels entry and rows 1 to 4 are fixed labels, so the list always
		// offers four channels.
		String[] items = new String[5];
		items[0] = getString(R.string.playback_file_all);
		for(int i = 0 ; i < 4; i++)
			items[i + 1] = "CH"+ (i + 1);
		
		builder.setSingleChoiceItems(items,select, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int select)
			{
				// Reverses the mapping above: row 0 stores 99 and row n stores n - 1, so row 3
				// stores channel 2.
				if(select == 0)
					mChannel = 99;
				else
					mChannel = select - 1;
				updateChannel();
				mDlgChannel.dismiss();               		
			}
		});
		
		// The dialog is kept in a field so the item callback above can dismiss it once a choice is
		// made.
		mDlgChannel = builder.create();
        mDlgChannel.show();
	}
	
	/**
	 * 获取位置
	 */
	private void getLocation()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_location);
		
		int select;
		// Location 1 preselects the device row; any other value preselects the server row.
		if(mLocation == 1)	
			select = 0;
		else
			select = 1;
			
		String itemDevice = getString(R.string.playback_loc_device);
		String itemServer = getString(R.string.playback_loc_server);
		
		builder.setSingleChoiceItems(new String[] {itemDevice,itemServer},select, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int select)
			{
				// Row 0 stores 1 (device) and row 1 stores 2 (server), the values updateLocation
				// tests.
				if(select == 0)
					mLocation = 1;
				else
					mLocation = 2;
				updateLocation();
				mDlgLocation.dismiss();               		
			}
		});
		
		mDlgLocation = builder.create();
        mDlgLocation.show();
	}
	
	/**
	 * 获取文件类型
	 */
	protected void getFileType()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_file_type);
        
		int select;
		// The list order is All, Normal, Alarm, so type 0 preselects row 1, type 1 preselects row
		// 2, and -1 or any other value preselects row 0.
		if(mFileType == 0)	
			select = 1;
		else if(mFileType == 1)
			select = 2;
		else
			select = 0;
			
		String itemAll = getString(R.string.playback_file_all);
		String itemNormal = getString(R.string.playback_file_normal);
		String itemAlarm = getString(R.string.playback_file_alarm);
		
		builder.setSingleChoiceItems(new String[] {itemAll,itemNormal,itemAlarm}, select, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int select)
			{
				// Reverses the mapping: row 0 stores -1, row 1 stores 0, row 2 stores 1.
				if(select == 0)
					mFileType = -1;
				else if(select == 1)
					mFileType = 0;
				else
					mFileType = 1;
				updateFileType();
				mDlgFileType.dismiss();               		
			}
		});
		mDlgFileType = builder.create();
        mDlgFileType.show();
	}
	
	/**
	 * 获取开始时间
	 */
	protected void getBeginTime()
	{			
		SelectTimeDialog dlgBegTime = new SelectTimeDialog(PlaybackSearchActivity.this, 
				new MySelectTimeListener(mLayoutBegTime), getString(R.string.select_time));
			
		// The picker opens at the current begin time; its result reaches MySelectTimeListener,
		// which tells begin from end by the layout passed in.
		dlgBegTime.setTime(mBegTime.get(Calendar.HOUR_OF_DAY), 
				mBegTime.get(Calendar.MINUTE), mBegTime.get(Calendar.SECOND));
		dlgBegTime.showSelectTime();
	}
	
	/**
	 * 获取日期
	 */
	protected void getDate()
	{			
		SelectTimeDialog dlgBegTime = new SelectTimeDialog(PlaybackSearchActivity.this, 
				new MySelectTimeListener(mLayoutDate), getString(R.string.select_time));
		// Date mode makes the picker's three values year, month and day rather than hour, minute
		// and second.
		dlgBegTime.setMode(true);
		// Calendar months count from 0, so one is added to give the 1 to 12 month the picker uses;
		// the listener subtracts it again.
		dlgBegTime.setTime(mDate.get(Calendar.YEAR), 
				mDate.get(Calendar.MONTH)+1, mDate.get(Calendar.DATE));
		dlgBegTime.showSelectTime();
	}
	
	
	/**
	 * 获取结束时间
	 */
	protected void getEndTime()
	{					
		SelectTimeDialog dlgEndTime = new SelectTimeDialog(PlaybackSearchActivity.this, 
			new MySelectTimeListener(mLayoutEndTime), getString(R.string.select_time));
		
		// The picker opens at the current end time so an unchanged confirm keeps the same value.
		dlgEndTime.setTime(mEndTime.get(Calendar.HOUR_OF_DAY), 
		mEndTime.get(Calendar.MINUTE), mEndTime.get(Calendar.SECOND));
		dlgEndTime.showSelectTime();
	}
	
	/**
	 * 查询
	 */
	protected void searchPlayback()
	{
		// Both times are set to the same fixed year, month and day, so comparing them depends only
		// on their hours, minutes and seconds; the chosen day travels separately in the date
		// extra.
		mBegTime.set(Calendar.YEAR,2014);
		mBegTime.set(Calendar.MONTH, 1);
		mBegTime.set(Calendar.DAY_OF_MONTH, 1);
		mEndTime.set(Calendar.YEAR,2014);
		mEndTime.set(Calendar.MONTH, 1);
		mEndTime.set(Calendar.DAY_OF_MONTH, 1);
		
		// Only the device, date and two times go into the result; channel, location and file type
		// reach the caller only through Data.
		Intent intent = new Intent();
		intent.putExtra("devIdno", mVehiIDNO);
		intent.putExtra("date", mDate);
		intent.putExtra("begTime", mBegTime);
		intent.putExtra("endTime", mEndTime);
		
		// Writing every choice back to Data means the next opening of this screen starts from
		// these values.
		Data.setPlaybackDevice(mVehiIDNO);
		Data.setPlaybackLocation(mLocation);
		Data.setPlaybackDate(mDate);
		Data.setPlaybackBegTime(mBegTime);
		Data.setPlaybackEndTime(mEndTime);
		Data.setPlaybackChannel(mChannel);
		Data.setPlaybackFileType(mFileType);
		// RESULT_OK with the intent tells the caller a search was requested; the back button
		// returns RESULT_CANCELED with no data instead.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
}// end of class
