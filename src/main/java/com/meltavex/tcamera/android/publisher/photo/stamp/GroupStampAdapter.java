/*
 * Adapter for a grid of Stamp items whose square cells are sized so that four columns fit the
 * device's short side. setStamps copies the given list into the adapter's own list and triggers a
 * redraw. getView inflates a stamp_theme_item cell on first use and caches its views in a
 * StampThemeViewHolder. For each position it loads the stamp's tinyUrl into the image, and in
 * delete-edit mode it shows the unselect icon and shows the select icon according to the stamp's
 * dirty flag.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupStampAdapter extends BaseAdapter {

	private Stamp currentStamp;
	/**
	 * An owned copy: setStamps replaces its contents, so later changes to the caller's list only
	 * show after the next setStamps.
	 */
	private List<Stamp> stamps = new ArrayList();
	private int selectedIndex = 0;
	private AbsListView.LayoutParams itemLayoutParams;
	private Context context;

	public GroupStampAdapter(Context context) {

		// Cell side is the short side minus the left and right margins and two horizontal
		// spacings, divided by four with truncation; e.g. 1080 - 30 - 30 - 2*10 = 1000 gives 250
		// px cells.
		int width = (DeviceInfo.shortSide - context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_left_margin) - 
	            context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_right_margin) - context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_horizontal_spacing)*2)/4;
		itemLayoutParams = new AbsListView.LayoutParams(width,width);
		Log.i("sdsads size", width+"");
		this.context = context;
		
	}

	

	public Stamp getStampAt(int position) {
		return (Stamp)stamps.get(position);
	}
	public void setStamps(List<Stamp> stamps) {
		this.stamps.clear();
		this.stamps.addAll(stamps);
		Log.i("setDataList", "setDataList "+stamps.size());
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return stamps.size();
	}

	@Override
	public Object getItem(int position) {
		return getStampAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StampThemeViewHolder viewHolder;
		// 1.通过缓存视图判断是不是空
		if (convertView == null) {

			viewHolder = new StampThemeViewHolder();
			//根据xml文件生成视图对象
			convertView = View.inflate(context, R.layout.stamp_theme_item, null);
			viewHolder.stampImage = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.iv);
			viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.single_stamp_lock);
			viewHolder.unselectIcon = (ImageView) convertView.findViewById(R.id.stamp_un_select);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.stamp_select);
			

			convertView.setLayoutParams(itemLayoutParams);
			//保存对象
			convertView.setTag(viewHolder);
			// The view id records the position the cell was first built for.
			convertView.setId(position);
		} else {
			viewHolder = (StampThemeViewHolder) convertView.getTag();
			// A reused cell shown at a different position has its old bitmap cleared, so it does
			// not flash the previous stamp while the new one loads.
			if(position!=convertView.getId()){
				viewHolder.stampImage.setImageBitmap(null);
			}
		}

		currentStamp = getStampAt(position);

		if(PreferenceStore.getInstance().isEditDeleteStamps()){
			viewHolder.unselectIcon.setVisibility(View.VISIBLE);
			if(currentStamp.dirty){
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.selectIcon.setVisibility(View.GONE);
			}
		}
		// 3.赋值
		Log.i("convertView" , "convertView "+currentStamp.tinyUrl);
		viewHolder.stampImage.loadUri(currentStamp.tinyUrl);
		// 4.返回当前视图
		return convertView;
	}

}
