/*
 * Gives list-backed adapters one shared row-building path. getView reuses a recycled row when
 * Android offers one, otherwise asks the subclass to build it with createConvertView, and then
 * always passes the row to freshConvertView to bind the item at that position. Count, items and
 * ids all come from the one list held in mData.
 */
package com.brilalix.cjb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list. A row is made by createConvertView when there is none to reuse, then
 * filled by freshConvertView.
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mData;

	public CustomBaseAdapter(Context context) {
		// Starts with an empty list, so getCount is 0 until setData supplies items.
		this(context, new ArrayList<T>());
	}

	public CustomBaseAdapter(Context context, List<T> data) {
		mContext = context;
		mData = data;
	}

	/**
	 * Only swaps the list reference; it does not call notifyDataSetChanged, and the list is not
	 * copied.
	 */
	public void setData(List<T> data) {
		mData = data;
	}

	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView(position);
		}
		return freshConvertView(convertView, position);
	}

	protected abstract View createConvertView(int position);

	protected abstract View freshConvertView(View view, int position);
}
