/*
 * Shows stamps as center-cropped images, in a pager that can loop without end when selectable. A
 * tap either opens a StampGroupFragment for the stamp's group or hands the stamp to StampManager
 * with this adapter as the listener. onStampChosen then either opens the photo picker or returns
 * the stamp to the caller, depending on the from code of the hosting StampLibActivity. Group
 * download callbacks are accepted but ignored.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.base.activity.BaseStatusBarActivity;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.tcamera.android.publisher.photo.PhotoPickerLauncher;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.utils.DensityUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.view.adapter.ViewAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class StampGridAdapter extends ViewAdapterBase implements StampSelectListener, GroupSelectListener {
    /**
     * Needed both for fragment transactions and for the StampLibActivity checks in onStampChosen.
     */
    BaseFragmentActivity activity;
    private int count;
    /**
     * One options object is shared by every cell, so all images are requested at the same target
     * size of shortSide by 152 dp in pixels.
     */
    private ImageLoadOptions imageLoader;
    /**
     * Raw list of Stamp objects; getView casts each element.
     */
    private List stamps;
    /**
     * Read only by getCount, to switch between the real count and the looping count.
     */
    private boolean selectable;
    
    public StampGridAdapter(BaseFragmentActivity activity, List list) {
        this.activity = activity;
        this.stamps = list;
        // count is fixed here, so later changes to the list are not seen, and an empty list is
        // never reported as endless, so i % count is not reached with zero.
        count = list.size();
        imageLoader = new ImageLoadOptions();
        imageLoader.setSize(DeviceInfo.shortSide, DensityUtils.dipToPx(152.0F));
    }
    
    public int getStampCount() {
        return count;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AutoAttachRecyclingImageView autoAttachRecyclingImageView;
        if (view == null) {
            autoAttachRecyclingImageView = new AutoAttachRecyclingImageView(activity);
            autoAttachRecyclingImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The id records which stamp this view was created for; with 5 stamps, position 12
            // gives id 2.
            autoAttachRecyclingImageView.setId(i % count);
            view = autoAttachRecyclingImageView;
        } else {
            autoAttachRecyclingImageView = (AutoAttachRecyclingImageView) view;
            // A recycled view whose id differs from the wrapped position has its old bitmap
            // cleared, so the previous stamp does not show while the new image loads.
            if (i % count != view.getId()) {
                autoAttachRecyclingImageView.setImageBitmap(null);
            }
        }
        // Example: with count 5, position 12 shows stamps.get(2).
        final Stamp item = (Stamp) stamps.get(i % count);
        // The image is looked up by fileMd5, which StampParser.parseContentStamps fills from each
        // content item's "str" value.
        autoAttachRecyclingImageView.loadImage(item.fileMd5, imageLoader, null);
        autoAttachRecyclingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A positive serverTime marks a stamp that stands for a group; StampParser fills
                // it from the "group_id" key.
                if (item.serverTime > 0) {
                    StampGroupInfo stampGroupInfo = new StampGroupInfo();
                    stampGroupInfo.groupId = item.serverTime;
                    if (item.showTitle != null) {
                        stampGroupInfo.groupName = item.showTitle;
                    }
                    StampGroupFragment newInstance = StampGroupFragment.newInstance(stampGroupInfo);
                    // The fragment is added on top of the current page and placed on the back
                    // stack, so Back returns to this grid.
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, newInstance).addToBackStack(newInstance.getClass().getSimpleName()).commit();
                    if (activity instanceof BaseStatusBarActivity) {
                        ((BaseStatusBarActivity) activity).applyPageCoverColor();
                    }
                } else {
                    // All other stamps go to StampManager, with this adapter as the listener.
                    StampManager.dispatchStampAction(activity, item, StampGridAdapter.this);
                }
            }
        });
        return view;
    }
    
    /**
     * Group download events need no grid update here, so these three callbacks are empty.
     */
    @Override
    public void onGroupDownloadStart(StampGroupInfo stampGroupInfo) {
    }
    
    @Override
    public void onGroupDownloadProgress(StampGroupInfo stampGroupInfo) {
    }
    
    @Override
    public void onGroupDownloadComplete(StampGroupInfo stampGroupInfo) {
    }
    
    @Override
    public void onStampChosen(final Stamp stamp) {
        // Only a StampLibActivity carries a from code; in any other host a chosen stamp is
        // ignored.
        if (activity instanceof StampLibActivity) {
            switch (((StampLibActivity) activity).getFromCode()) {
                // Code 1 opens the photo picker for a single photo, with the stamp passed in a
                // one-element list and flag 16 cleared from the picker's default flags.
                case 1:
                    Bundle bundle = new Bundle();
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(stamp);
                    bundle.putParcelableArrayList("stamp_list", arrayList);
                    bundle.putBoolean("is_single_photo", true);
                    activity.startFragment(PhotoPickerLauncher.clearFlags(PhotoPickerLauncher.getDefaultFlags(), 16), bundle, 0);
                    return;
                // Code 2 returns the stamp to the starting activity as an OK result and closes the
                // library.
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra("stamp", stamp);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    return;
                // Any other code does nothing.
                default:
            }
        }
    }
    
    /**
     * A cancelled stamp needs no action in the grid.
     */
    @Override
    public void onStampCancelled(Stamp stamp) {
    }
    
    @Override
    public void onStampClicked(Stamp stamp) {
        // Loads the tapped stamp in the background, with this adapter passed as the listener.
        StampManager.loadStampAsync(stamp, this, true, activity);
    }
    
    /**
     * Takes effect the next time getCount is called; the stamp list itself is unchanged.
     */
    public void setSelectable(boolean z) {
        selectable = z;
    }
    
    // When selectable and not empty the pager reports an endless count and getView wraps positions with i % count
    @Override
    public int getCount() {
        return selectable && count > 0 ? Integer.MAX_VALUE : count;
    }
}
