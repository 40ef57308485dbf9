/*
 * Shows a list of SearchFile records as gallery items, each giving a channel label, a begin time
 * and an end time. createConvertView inflates the item layout and stores its three TextViews in a
 * ViewHolder set as the view's tag. freshConvertView reads that tag back, fills the texts for a
 * position and colors them by the file's state. A view handed to freshConvertView must therefore
 * come from createConvertView, or the tag cast fails.
 */
package com.brilalix.cjb.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.brilalix.cjb.R;
import com.brilalix.cjb.model.SearchFile;
import com.brilalix.common.util.DateUtil;

import java.util.List;

public class PlaybackFileAdapter extends CustomBaseAdapter<SearchFile> {
	protected Activity  mActivity;
	
	public PlaybackFileAdapter(Activity cxt) {
		super(cxt);
		this.mActivity=cxt;
	}
	
	public PlaybackFileAdapter(Activity cxt,List<SearchFile> data) {
		super(cxt,data);
		this.mActivity=cxt;
	}

	@Override
	protected View createConvertView(int position) {
		View view= getLayoutInflater().inflate(R.layout.playback_gallery_item, null);
		ViewHolder holder=new ViewHolder();
		holder.tvName1 = (TextView) view.findViewById(R.id.lyFileItem_name1);// 显示的内容
		holder.tvName2 = (TextView) view.findViewById(R.id.lyFileItem_name2);
        holder.tvName3 = (TextView) view.findViewById(R.id.lyFileItem_name3);
        view.setTag(holder);
        // Fixed 180 by 140 Gallery params are set here because the layout is inflated with no
        // parent, so its own root sizes are not applied.
        view.setLayoutParams(new Gallery.LayoutParams(180, 140));
		return view;
	}
	
	/**
	 * Maps a zero-based channel to a label: chn 2 gives "CH3" from the table, and chn 5, past the
	 * table, gives "CH6".
	 */
	public String getChannelName(String sdevid,int chn){
		
		String cname=null;
		
		String[] arr="CH1,CH2,CH3,CH4".split(",");
		if(chn<arr.length){
			cname=arr[chn];
		}else{
			cname= "CH"+(chn+1);
		}
		
		return cname;
	}

	@Override
	protected View freshConvertView(View view, int position) {
		ViewHolder holder=(ViewHolder)view.getTag();
		SearchFile item=getItem(position);
		
		holder.tvName1.setText(getChannelName(item.getDevIdno(),item.getChn()));
		holder.tvName2.setText(DateUtil.secondSwitchHourString(item.getBeginTime()));
        holder.tvName3.setText(DateUtil.secondSwitchHourString(item.getEndTime()));
        // Playing is checked first, so a playing file of type 1 shows blue, not red.
        if (item.getIsPlaying()) {
            holder.tvName1.setTextColor(this.mContext.getResources().getColor(R.color.holo_blue_dark));
            holder.tvName2.setTextColor(this.mContext.getResources().getColor(R.color.holo_blue_dark));
            holder.tvName3.setTextColor(this.mContext.getResources().getColor(R.color.holo_blue_dark));
        } else if (item.getFileType()==1) {//紧急录像
            holder.tvName1.setTextColor(this.mContext.getResources().getColor(R.color.red));
            holder.tvName2.setTextColor(this.mContext.getResources().getColor(R.color.red));
            holder.tvName3.setTextColor(this.mContext.getResources().getColor(R.color.red));
        } else {
            holder.tvName1.setTextColor(this.mContext.getResources().getColor(R.color.black));
            holder.tvName2.setTextColor(this.mContext.getResources().getColor(R.color.black));
            holder.tvName3.setTextColor(this.mContext.getResources().getColor(R.color.black));
        }
		return view;
	}
	
	final static class ViewHolder{
		TextView tvName1;
		TextView tvName2;
		TextView tvName3;
	}
	
}
