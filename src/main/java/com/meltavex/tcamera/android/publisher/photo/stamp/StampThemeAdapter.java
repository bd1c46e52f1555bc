/*
 * Grid adapter for sticker items, shown as square cells whose side is a quarter of the screen's
 * short side after margins and two spacings. setStamps copies the given list and refreshes the
 * grid. getView reuses cells through a view holder and loads each item's small image. While the
 * shared delete-editing preference is on, every cell shows an unselected marker, and checked items
 * also show a selected marker.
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
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class StampThemeAdapter extends BaseAdapter{
    private Context context;
    private List stamps = new ArrayList();
    private DystickerChirdInfo currentItem;
    private AbsListView.LayoutParams itemLayoutParams;

    public StampThemeAdapter(Context context) {
        int shortSide = DeviceInfo.shortSide;
        int left = context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_left_margin);
        int right = context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_right_margin);
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.stamp_theme_horizontal_spacing);
        // For example, with a 1080 short side, margins of 30 and 30 and a spacing of 20: (1080 -
        // 30 - 30 - 40) / 4 = 245 pixels, used for both width and height.
        int width = (shortSide - left - right - spacing * 2) / 4;

        itemLayoutParams = new AbsListView.LayoutParams(width, width);
        Log.i("sdsads size", ""+width);
        this.context = context;
    }

    /**
     * Throws for a position outside the list, and casts every element, so the list must hold only
     * DystickerChirdInfo items.
     */
    public DystickerChirdInfo getStampAt(int position) { return (DystickerChirdInfo) stamps.get(position); }

    public void setStamps(List stamps) {
        this.stamps.clear();
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // show only after another setStamps call; a null argument throws.
        this.stamps.addAll(stamps);
        Log.i("setDataList","setDataList "+stamps.size());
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StampThemeViewHolder holder = null;
        if (convertView == null) {
            holder = new StampThemeViewHolder();
            convertView = View.inflate(context, R.layout.stamp_theme_item, null);
            holder.stampImage = (AutoAttachRecyclingImageView) convertView.findViewById(R.id.iv);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.single_stamp_lock);
            holder.unselectIcon = (ImageView)convertView.findViewById(R.id.stamp_un_select);
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.stamp_select);

            convertView.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
            // The id is set only when the cell is created, so a reused cell keeps its first
            // position, and the check below clears the image whenever the cell is bound at any
            // other position.
            convertView.setId(position);
        } else {
            holder = (StampThemeViewHolder) convertView.getTag();

            //复用的View原先属于别的位置时先清空旧图片
            if (position != convertView.getId()) {
                holder.stampImage.setImageBitmap(null);
            }
        }

        // currentItem is a field shared by every call, and it only describes the cell bound most
        // recently.
        currentItem = getStampAt(position);

        //判断当前是否处于编辑模式
        if(PreferenceStore.getInstance().isEditDeleteStamps()){
            holder.unselectIcon.setVisibility(View.VISIBLE);

            if(currentItem.checked){
                holder.selectIcon.setVisibility(View.VISIBLE);
            }else{
                holder.selectIcon.setVisibility(View.GONE);
            }
        }else{
            holder.unselectIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
        }
        Log.i("convertView","convertView "+currentItem.tinyUrl);

        // The image is requested on every bind, including when a cell is reused for the same
        // position.
        holder.stampImage.loadUri(currentItem.tinyUrl);

        return convertView;
    }
}
