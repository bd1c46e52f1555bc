/*
 * Feeds a list in which each row shows up to three photos. The caller's flat list is copied into
 * photos, and buildRows splits it into rows. getCount and getView work on rows, but the click
 * handler treats the index it receives as a position in the flat photos list. galleryData keeps
 * five parallel lists (large URL, id, category, tag, caption). setGalleryData or
 * refreshGalleryData build these lists, and FeedGalleryActivity receives them with the clicked
 * index. The gallery entries match the rows only when both are built from the same list. The click
 * handler casts context to BaseFragmentActivity, so the adapter must be created with such an
 * activity.
 */
package com.meltavex.tcamera.android.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.ui.gallery.FeedGalleryActivity;
import com.meltavex.tcamera.android.ui.gallery.GalleryState;
import com.meltavex.tcamera.android.ui.video.SingleVideoView;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ProfilePhotoAdapter extends BaseAdapter {

    private LayoutInflater  inflater;
    Context context;
    private List<com.meltavex.tcamera.android.profile.PhotoItem> photos;
    private List<List<com.meltavex.tcamera.android.profile.PhotoItem>> rows;
    GalleryState galleryData;//大图浏览用到的数据

    public ProfilePhotoAdapter(Context context,
            List<com.meltavex.tcamera.android.profile.PhotoItem> photoList) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // addAll copies the caller's elements into lists the adapter owns, so later changes to
        // photoList do not change what is shown.
        this.photos = new ArrayList<com.meltavex.tcamera.android.profile.PhotoItem>();
        this.rows = new ArrayList<List<com.meltavex.tcamera.android.profile.PhotoItem>>();
        galleryData = new GalleryState();
        // A null photoList leaves photos and rows empty, so getCount returns 0 until a setter
        // supplies data.
        if (photoList != null) {
            this.photos.addAll(photoList);
            buildRows();
        }
    }

    /**
     * Appends to rows and never clears it, so each caller must clear rows first. The constructor
     * starts with empty lists, and the setters clear rows before calling this.
     */
    private void buildRows() {
        if (rows == null) {
            rows = new ArrayList<List<com.meltavex.tcamera.android.profile.PhotoItem>>();
        }
        // This can produce one loop pass more than needed. For 7 photos it gives 3 passes and rows
        // of 3, 3 and 1 photos. For 6 photos the third pass finds no photos left, and the size
        // check below drops that empty row.
        int rowCount = (photos.size() / 3) + 1;
        int index = 0;
        for (int i = 0; i < rowCount; i++) {
            List<com.meltavex.tcamera.android.profile.PhotoItem> rowItem = new ArrayList<com.meltavex.tcamera.android.profile.PhotoItem>();
            // j < 3 caps each row at three photos, and index < photos.size() stops the last row
            // when the photos run out.
            for (int j = 0; j < 3 && index < photos.size(); j++) {
                rowItem.add(photos.get(index++));
            }
            if (rowItem != null && rowItem.size() > 0) {
                rows.add(rowItem);
            }
        }
    }

    /**
     * Replaces both lists, rebuilds the rows and then notifies the list so it redraws. photoList
     * must not be null, because ArrayList.addAll throws on null. galleryData is left untouched.
     */
    public void setPhotoList(List<com.meltavex.tcamera.android.profile.PhotoItem> photoList) {
        if (this.photos == null) {
            this.photos = new ArrayList<com.meltavex.tcamera.android.profile.PhotoItem>();
        }
        if (this.rows == null) {
            this.rows = new ArrayList<List<com.meltavex.tcamera.android.profile.PhotoItem>>();
        }
        this.photos.clear();
        this.rows.clear();
        this.photos.addAll(photoList);
        buildRows();
        notifyDataSetChanged();
    }
    
    /**
     * Replaces photos and rebuilds all five gallery lists from them. It does not rebuild rows or
     * call notifyDataSetChanged, so the visible rows change only through setPhotoList or
     * refreshPhotoList.
     */
    public void setGalleryData(List<com.meltavex.tcamera.android.profile.PhotoItem> photoList) {
        if (this.galleryData == null) {
            this.galleryData = new GalleryState();
        }
        if (this.photos == null) {
            this.photos = new ArrayList<com.meltavex.tcamera.android.profile.PhotoItem>();
        }
        this.galleryData.paths.clear();
        this.galleryData.ids.clear();
        this.galleryData.categories.clear();
        this.galleryData.captions.clear();
        this.galleryData.tags.clear();
        this.photos.clear();
        this.photos.addAll(photoList);
        // Entry i of each gallery list describes photos[i], so the single index passed to
        // openGallery selects matching values in all five lists.
        for (int i = 0; i < photos.size(); i++) {
            this.galleryData.paths.add(photos.get(i).largeUrl);
            this.galleryData.ids.add(photos.get(i).id);
            this.galleryData.categories.add(photos.get(i).category);
            this.galleryData.tags.add(photos.get(i).tag);
            this.galleryData.captions.add(photos.get(i).caption);
        }
    }

    /**
     * Gives the same result as setPhotoList. The different clearing order does not matter, because
     * buildRows reads photos only after both lists have been reset.
     */
    public void refreshPhotoList(List<com.meltavex.tcamera.android.profile.PhotoItem> photoList) {
        if (this.photos == null) {
            this.photos = new ArrayList<com.meltavex.tcamera.android.profile.PhotoItem>();
        }
        if (this.rows == null) {
            this.rows = new ArrayList<List<com.meltavex.tcamera.android.profile.PhotoItem>>();
        }
        this.photos.clear();
        this.photos.addAll(photoList);

        this.rows.clear();
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Same effect as setGalleryData. The photos are copied before the gallery lists are cleared,
     * which gives the same final state.
     */
    public void refreshGalleryData(List<com.meltavex.tcamera.android.profile.PhotoItem> photoList) {
        if (this.galleryData == null) {
            this.galleryData = new GalleryState();
        }
        if (this.photos == null) {
            this.photos = new ArrayList<com.meltavex.tcamera.android.profile.PhotoItem>();
        }
        this.photos.clear();
        this.photos.addAll(photoList);
        this.galleryData.paths.clear();
        this.galleryData.ids.clear();
        this.galleryData.categories.clear();
        this.galleryData.captions.clear();
        this.galleryData.tags.clear();
        for (int i = 0; i < photos.size(); i++) {
            this.galleryData.paths.add(photos.get(i).largeUrl);
            this.galleryData.ids.add(photos.get(i).id);
            this.galleryData.categories.add(photos.get(i).category);
            this.galleryData.tags.add(photos.get(i).tag);
            this.galleryData.captions.add(photos.get(i).caption);
        }
    }

    @Override
    public int getCount() {
        // Counts rows, not photos. For example, 7 photos give 3 rows.
        return rows != null && rows.size() > 0 ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned here; getView reads rows directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PhotoViewHolder holder = null;
        // A new view is inflated only when there is no recycled view. Its holder is stored with
        // setTag, and later calls read it back through getTag.
        if (view == null) {
            holder = new PhotoViewHolder(this);
            view = inflater.inflate(R.layout.profile_photo_list_item_layout,
                    null);
            holder.photoWall = (ProfilePhotoWallView) view
                    .findViewById(R.id.photo_list_item_layout);
            view.setTag(holder);
        } else {
            holder = (PhotoViewHolder) view.getTag();
        }
        // A recycled view may still show another row, so the photos are bound on every call.
        holder.photoWall.bindPhotos(rows.get(position), position);
        holder.photoWall.setClickListener(clickListener);
        return view;
    }

    /**
     * Field initializers run during construction, so this listener exists before getView first
     * uses it.
     */
    private PhotoClickListener clickListener = new PhotoClickListener() {
        @Override
        public void onPhotoClick(int position) {
            // position indexes the flat photos list, and an index outside it throws.
            com.meltavex.tcamera.android.profile.PhotoItem item = photos.get(position);
            // Items with type 2 open SingleVideoView with the item's id, DeviceInfo.startTime and
            // largeUrl, then return. Every other type opens the gallery at the same index.
            if (item.type == 2) {
                SingleVideoView.start5((BaseFragmentActivity) context, item.id, DeviceInfo.startTime, item.largeUrl);
                return;
            }
            FeedGalleryActivity.openGallery((BaseFragmentActivity) context,
                    galleryData, position);
        }
    };
}
