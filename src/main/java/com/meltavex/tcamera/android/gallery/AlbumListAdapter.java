/*
 * Feeds the folder list shown by GalleryActivity. Row 0 is a combined entry that totals every
 * album. When filterMode is 1 and videoCount is nonzero, row 1 is a video entry, and the remaining
 * rows map to albumList entries shifted by one or two. All state lives on the activity (albumList,
 * albumPaths, filterMode, videoCount, selectedAlbumIds), so each call reads it fresh. A row click
 * rebuilds the selection, asks the activity to load that media, saves the selected ids and album
 * name, then hides the folder list and sets the title arrow.
 */
package com.meltavex.tcamera.android.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.publisher.stampdownload.ThumbnailLoader;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;

import java.util.ArrayList;

class AlbumListAdapter extends BaseAdapter {
	final GalleryActivity activity;
	AlbumListAdapter(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// One row is added for the combined entry and one more for the video entry. For example, 4
		// albums with filterMode 1 and 7 videos give 6 rows, while filterMode 2 gives 5. A null
		// albumList yields 0 rows.
		return (activity.albumList == null) ? 0 : activity.albumList.size()
				+ ((activity.filterMode == 1 && activity.videoCount != 0) ? 2 : 1);
	}

	@Override
	public Object getItem(int position) {
		return (activity.albumList == null) ? null : (AlbumItem) activity.albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup v) {
		View view = null;
		if (activity. albumList != null) {
			AlbumViewHolder viewHolder = null;
			// A recycled row keeps its AlbumViewHolder in the tag, so the view lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				view = View.inflate(activity, R.layout.gallery_pictures_floder_item, null);
				viewHolder = new AlbumViewHolder();
				viewHolder.albumNameView = (TextView) view
						.findViewById(R.id.album_name_tv);
				viewHolder.photoCountView = (TextView) view
						.findViewById(R.id.photo_count_tv);
				viewHolder.thumbnailView = (RoundedImageView) view.findViewById(R.id.item_image);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (AlbumViewHolder) view.getTag();
			}

			// media type 1 also lists videos, media type 2 lists photos only
			AlbumItem item = null;
			if (position == 0) {
				if (activity.filterMode == 1) {
					viewHolder.albumNameView.setText("全部");
				} else if (activity.filterMode == 2) {
					viewHolder.albumNameView.setText("全部图片");
				}

				// The combined row sums totalCount over all albums; albums holding 12 and 30 items
				// show "(42张)". Its thumbnail comes from the first album, and none is set when
				// albumList is empty.
				int total = 0;
				for (AlbumItem albumItem : (ArrayList<AlbumItem>) activity.albumList) {
					total += albumItem.totalCount;
				}
				viewHolder.photoCountView.setText("(" + total + "张)");

				if (activity.albumList.size() > 0) {
					item = (AlbumItem) activity.albumList.get(0);
				}
				if (item != null) {
					ThumbnailLoader.showThumbnail(viewHolder.thumbnailView, item.thumbPath);
				}
			} else if (activity.filterMode == 1 && activity.videoCount != 0) {
				// With the video row present, album rows start at index position - 2; without it,
				// they start at position - 1 as in the last branch.
				if (position == 1) {
					viewHolder.albumNameView.setText("video");
					viewHolder.photoCountView.setText(activity.videoCount + "");
				} else {
					item = (AlbumItem) activity.albumList.get(position - 2);
					viewHolder.albumNameView.setText(item.albumName);
					viewHolder.photoCountView.setText(item.totalCount + "");
					ThumbnailLoader.showThumbnail(viewHolder.thumbnailView, item.thumbPath);
				}
			} else {
				item = (AlbumItem) activity.albumList.get(position - 1);
				viewHolder.albumNameView.setText(item.albumName);
				viewHolder.photoCountView.setText("(" + item.totalCount + "张)");
				ThumbnailLoader.showThumbnail(viewHolder.thumbnailView, item.thumbPath);
			}

			// Captured for the click listener; it stays null for the video row, and for row 0 when
			// albumList is empty.
			final AlbumItem fitem = item;
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Every click builds a new list that then replaces selectedAlbumIds, so the
					// previous selection list is never modified.
					ArrayList<String> selectIds = new ArrayList<String>();
					// If more than one id is already selected, row 0 only rewrites the stored
					// album name and reloads nothing. Otherwise it selects every path in
					// albumPaths and reloads with the current filterMode.
					if (position == 0) {
						if (activity.selectedAlbumIds != null && activity.selectedAlbumIds.size() > 1) {
							CameraPrefs.setStringPref("selected_album_name", "全部图片");
						} else {
							selectIds.addAll(activity.albumPaths);
							activity.loadSelectedPhotos(selectIds, activity.filterMode);
							activity.selectedAlbumIds = selectIds;
							AppUtils.saveList(activity, "selected_album_id", selectIds, true);
							if (activity.filterMode == 1) {
								activity.setTitleText("全部");
								CameraPrefs.setStringPref("selected_album_name", "全部");
							} else if (activity.filterMode == 2) {
								activity.setTitleText("全部图片");
								CameraPrefs.setStringPref("selected_album_name", "全部图片");
							}
						}
					} else if (activity.filterMode == 1 && activity.videoCount != 0) {
						// The video entry is represented by the single id "-1" and loaded with
						// media type 3. Nothing reloads when "-1" is already the only selected id.
						if (position == 1) {
							if (activity.selectedAlbumIds == null || !(activity.selectedAlbumIds.size() == 1 && ((String) activity.selectedAlbumIds.get(0)).equals("-1"))) {
								selectIds.add("-1");
								// media type 3 loads the camera videos
								activity.loadSelectedPhotos(selectIds, 3);
								activity.selectedAlbumIds = selectIds;
								AppUtils.saveList(activity, "selected_album_id", selectIds, true);
								activity.setTitleText("video");
								CameraPrefs.setStringPref("selected_album_name", "video");
							}
						} else {
							// Tapping the album that is already the sole selection reloads
							// nothing; any other album becomes the only selected id.
							if (fitem != null && activity.selectedAlbumIds != null && activity.selectedAlbumIds.size() == 1 && fitem.albumId == activity.selectedAlbumIds.get(0)) {
							} else {
								selectIds.add(fitem.albumId);
								activity.loadSelectedPhotos(selectIds, activity.filterMode);
								activity.selectedAlbumIds = selectIds;
								AppUtils.saveList(activity, "selected_album_id", selectIds, true);
								activity.setTitleText(fitem.albumName);
								CameraPrefs.setStringPref("selected_album_name", fitem.albumName);
							}
						}
					} else {
						if (fitem != null && activity.selectedAlbumIds != null && activity.selectedAlbumIds.size() == 1 && fitem.albumId == activity.selectedAlbumIds.get(0)) {
						} else {
							selectIds.add(fitem.albumId);
							activity.loadSelectedPhotos(selectIds, activity.filterMode);
							activity.selectedAlbumIds = selectIds;
							AppUtils.saveList(activity, "selected_album_id", selectIds, true);
							activity.setTitleText(fitem.albumName);
							CameraPrefs.setStringPref("selected_album_name", fitem.albumName);
						}
					}
					// Whatever was chosen, the list scrolls back to its first row and the folder
					// panel is hidden.
					if(activity.albumListView != null)
						activity.albumListView.setSelection(0);
					activity.hideFolderList();

					// Modes 1 and 2 keep the down arrow on the title so the folder list can be
					// reopened. Any other mode removes both the arrow and the title's click
					// listener.
					if (activity.filterMode == 1 || activity.filterMode == 2) {
						activity.titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, 
								activity.getResources().getDrawable(R.drawable.icon_down_arrow), null);

					} else {
						activity.titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, 
								null, null);
						activity.titleMiddleText.setOnClickListener(null);
					}
				}
			});
		}
		return view;
	}
}
