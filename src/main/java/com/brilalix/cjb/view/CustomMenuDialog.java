package com.brilalix.cjb.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu of titles with their icons. Tapping one closes the menu and hands its position and icon
 * id to the listener.
 */
public class CustomMenuDialog extends Dialog {
	private OnListener mListener;

	/**
	 * width and height are the screen's; the menu takes four fifths of its width.
	 */
	public CustomMenuDialog(Activity activity, int width, int height, final int[] iconIds,
			String[] titles) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = height / 40;
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView item = new TextView(activity);
			item.setText(titles[i]);
			item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
			item.setCompoundDrawablePadding(padding);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					if (mListener != null)
						mListener.onItemClick(position, iconIds[position]);
				}
			});
			layout.addView(item);
		}
		setContentView(layout, new ViewGroup.LayoutParams(width * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnClickListener(OnListener listener) {
		mListener = listener;
	}

	public interface OnListener {
		void onItemClick(int position, int iconId);
	}
}
