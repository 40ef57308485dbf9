/*
 * Turns each SearchFile of a search result into a row showing its channels, day and times, and
 * file type. createConvertView inflates a row once and caches its child views in a ViewHolder tag.
 * freshConvertView rebinds that holder for every position and wires the play icon to the
 * PlaybackItemClick given at construction, which receives only the row position.
 */
package com.brilalix.cjb.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalix.cjb.R;
import com.brilalix.cjb.model.SearchFile;

/**
 * Rows of the search result: channel, day and times, file type, and a play icon.
 */
public class PlaybackListAdapter extends CustomBaseAdapter<SearchFile> {
	private PlaybackItemClick mItemClick;

	public PlaybackListAdapter(Activity cxt, PlaybackItemClick itemClick) {
		super(cxt);
		this.mItemClick = itemClick;
	}

	@Override
	protected View createConvertView(int position) {
		// Inflating with a null parent leaves the row's layout params to the list view.
		View view = getLayoutInflater().inflate(R.layout.playback_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.tvChn = (TextView) view.findViewById(R.id.lyPlaybackItem_tvChn);
		holder.tvTime = (TextView) view.findViewById(R.id.lyPlaybackItem_tvTime);
		holder.tvType = (TextView) view.findViewById(R.id.lyPlaybackItem_tvType);
		holder.ivPlay = (ImageView) view.findViewById(R.id.lyPlaybackItem_ivPlay);
		// The holder in the tag lets freshConvertView skip findViewById when a row is recycled.
		view.setTag(holder);
		return view;
	}

	@Override
	protected View freshConvertView(View view, final int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		SearchFile item = getItem(position);
		holder.tvChn.setText(getChannelText(item));
		holder.tvTime.setText(item.getFileTime());
		// Types other than 0 and 1 fall back to the "all" string.
		holder.tvType.setText(SearchFile.sGetFileTypeRsID(item.getFileType()).intValue());
		// A new listener is set on each bind because rows are recycled, so the click reports the
		// position now shown, not the row's first one.
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mItemClick.onPlaybackItemClick(position);
			}
		});
		return view;
	}

	/**
	 * A file of several channels lists those of its mask, as "CH1,CH3".
	 */
	private String getChannelText(SearchFile item) {
		// A zero mask means a single-channel file, so the 0-based chn is shown 1-based: chn 2
		// gives "CH3".
		if (item.getChnMask() == 0) {
			return "CH" + (item.getChn() + 1);
		}
		StringBuilder text = new StringBuilder();
		// All 32 bits are scanned, including the sign bit 1 << 31. Mask 5 has bits 0 and 2 set and
		// yields "CH1,CH3". A comma is added only once text is non-empty.
		for (int i = 0; i < 32; i++) {
			if ((item.getChnMask() & (1 << i)) != 0) {
				text.append(text.length() > 0 ? "," : "").append("CH").append(i + 1);
			}
		}
		return text.toString();
	}

	final static class ViewHolder {
		TextView tvChn;
		TextView tvTime;
		TextView tvType;
		ImageView ivPlay;
	}

	public interface PlaybackItemClick {
		void onPlaybackItemClick(int position);
	}
}
