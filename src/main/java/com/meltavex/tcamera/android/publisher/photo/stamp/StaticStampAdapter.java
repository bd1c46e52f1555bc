/*
 * Adapter for a grid that mixes group and single stamps in square cells, sized so that four
 * columns fit the short screen side. getItemViewType returns type 1 (stamp_theme_group) for stamps
 * with a nonzero serverTime and type 2 (stamp_theme_single) otherwise. getView inflates the
 * matching layout, caches its views in a StaticStampViewHolder, sets the edit-mode selection icons
 * from the dirty flag, sets the badge through StampManager and loads tinyUrl. notifyDataSetChanged
 * goes to parentAdapter when one is set, and otherwise to this adapter's own observers.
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
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class StaticStampAdapter extends BaseAdapter {

	private BaseAdapter parentAdapter;
	private ArrayList stamps = new ArrayList();
	private boolean selectionEnabled = false;

	private AbsListView.LayoutParams itemLayoutParams;
	private Context context;

	public StaticStampAdapter(Context context) {
		// Same four-column width as GroupStampAdapter, e.g. (1080 - 30 - 30 - 2*10) / 4 = 250 px.
		int width = (DeviceInfo.shortSide - context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_left_margin) - 
	            context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_right_margin) - context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_horizontal_spacing)*2)/4;
		itemLayoutParams = new AbsListView.LayoutParams(width,width);
		Log.i("sdsads size", width+"");
		this.context = context;
	}

	public Stamp getStampAt(int position) {
		return (Stamp)stamps.get(position);
	}

	public void setStamps(List stamps) {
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
		return position;
	}

	// 1: group stamp, 2: single stamp
	@Override
	public int getItemViewType(int position) {

		Stamp stamp = (Stamp) stamps.get(position);
		// For example, serverTime 0 gives type 2, and any other value gives type 1.
		return stamp.serverTime!=0?1:2;
	}
	@Override
	public int getViewTypeCount() {
		// View types must lie between 0 and the count minus one; the types used, 1 and 2, fit
		// within 4.
		return 4;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);



		StaticStampViewHolder viewHolder;
		// 1.通过缓存视图判断是不是空
		if (convertView == null) {
			viewHolder = new StaticStampViewHolder(this);



			// convertView is only reused for the same view type, so a cached holder always matches
			// its layout.
			switch (type) {
			case 1:
				convertView = View.inflate(context, R.layout.stamp_theme_group, null);
				viewHolder.cover = convertView.findViewById(R.id.group_cover);
				viewHolder.stampImage = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.group_stamp_iv);
				viewHolder.stampIcon = (ImageView) convertView.findViewById(R.id.group_stamp_ic);
				viewHolder.unselectIcon = (ImageView) convertView.findViewById(R.id.stamp_un_select);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.stamp_select);
				break;
				
			case 2:
				convertView = View.inflate(context, R.layout.stamp_theme_single, null);
				viewHolder.stampImage = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.single_stamp_iv);
				viewHolder.stampIcon = (ImageView) convertView.findViewById(R.id.single_stamp_ic);
				viewHolder.unselectIcon = (ImageView) convertView.findViewById(R.id.stamp_un_select);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.stamp_select);
				break;

			default:
				break;
			}
			convertView.setLayoutParams(itemLayoutParams);
			convertView.setTag(viewHolder);
			// The id records the first position, so a recycled cell at another position has its
			// old bitmap cleared below.
			convertView.setId(position);

		} else {
			viewHolder = (StaticStampViewHolder) convertView.getTag();
			if(position!=convertView.getId()){
				viewHolder.stampImage.setImageBitmap(null);
			}

		}
		Stamp stamp = (Stamp) stamps.get(position);

		// Outside delete-edit mode both selection icons are hidden, so a recycled cell does not
		// keep edit icons from before.
		if(PreferenceStore.getInstance().isEditDeleteStamps()){
			viewHolder.unselectIcon.setVisibility(View.VISIBLE);
			if(stamp.dirty){
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.selectIcon.setVisibility(View.GONE);
			}
		}else{
			viewHolder.unselectIcon.setVisibility(View.GONE);
			viewHolder.selectIcon.setVisibility(View.GONE);
		}

		StampManager.setStampBadge(stamp, viewHolder.stampIcon);
		viewHolder.stampImage.loadUri(stamp.tinyUrl);
		return convertView;
	}


	@Override
	public void notifyDataSetChanged() {
		// With a parent set, only the parent's observers are told about the change, not this
		// adapter's own.
		if (parentAdapter != null) {
			parentAdapter.notifyDataSetChanged();
		} else {
			super.notifyDataSetChanged();
		}

	}

}
