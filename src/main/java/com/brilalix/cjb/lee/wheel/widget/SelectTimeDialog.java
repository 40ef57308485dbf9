/*
 * Builds an AlertDialog with three side-by-side NumberPickers. Their ranges are 0-23/0-59/0-59 in
 * time mode, or 1970-2099, 1-12 and 1-31 in date mode. setTime and setMode must be called before
 * showSelectTime, which reads them when it builds the pickers. In date mode the day picker's upper
 * bound follows the chosen year and month. Only the OK button reports the three picker values to
 * the listener; Cancel reports nothing.
 */
package com.brilalix.cjb.lee.wheel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Picks three numbers: hour, minute and second, or in date mode year, month (1-12) and day. OK
 * hands them to the listener.
 */
public class SelectTimeDialog {
	private Context mContext;
	private SelectTimeListener mListener;
	private String mTitle;
	private boolean mDateMode = false;
	/**
	 * Starting values, in picker order; they are set only after each picker's range.
	 */
	private int[] mValues = new int[3];
	/**
	 * Filled by showSelectTime; updateDayMax and the OK handler read them, so neither may run
	 * before it.
	 */
	private NumberPicker[] mPickers = new NumberPicker[3];

	public SelectTimeDialog(Context context, SelectTimeListener listener, String title) {
		mContext = context;
		mListener = listener;
		mTitle = title;
	}

	public void setTime(int first, int second, int third) {
		mValues = new int[] {first, second, third};
	}

	/**
	 * True: date mode.
	 */
	public void setMode(boolean dateMode) {
		mDateMode = dateMode;
	}

	public void showSelectTime() {
		LinearLayout layout = new LinearLayout(mContext);
		int[] min = mDateMode ? new int[] {1970, 1, 1} : new int[] {0, 0, 0};
		int[] max = mDateMode ? new int[] {2099, 12, 31} : new int[] {23, 59, 59};
		for (int i = 0; i < 3; i++) {
			mPickers[i] = new NumberPicker(mContext);
			mPickers[i].setMinValue(min[i]);
			mPickers[i].setMaxValue(max[i]);
			mPickers[i].setValue(mValues[i]);
			// Width 0 with weight 1 gives each of the three pickers an equal share of the row.
			layout.addView(mPickers[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		if (mDateMode) {
			// 日的上限随年月变化
			NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					updateDayMax();
				}
			};
			mPickers[0].setOnValueChangedListener(monthListener);
			mPickers[1].setOnValueChangedListener(monthListener);
			// Run once at start so the initial year and month already bound the day: for a
			// February in a leap year the maximum is 29.
			updateDayMax();
		}
		new AlertDialog.Builder(mContext).setTitle(mTitle).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Values go out in picker order, so in date mode the listener receives
						// year, month (1-12) and day in its hour, minute and second parameters.
						mListener.onSelectTime(mPickers[0].getValue(), mPickers[1].getValue(),
								mPickers[2].getValue());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void updateDayMax() {
		Calendar calendar = Calendar.getInstance();
		// clear() removes the current time and fields first, so only the set year, month and day
		// decide the month's length.
		calendar.clear();
		// Calendar months are 0-based, hence the minus one: picker month 4 becomes 3. That is
		// April, so the maximum is 30.
		calendar.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1);
		// NumberPicker lowers its current value when the new maximum is below it, so day 31 drops
		// to 30 after switching to April.
		mPickers[2].setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public interface SelectTimeListener {
		void onSelectTime(int hour, int minute, int second);
	}
}
