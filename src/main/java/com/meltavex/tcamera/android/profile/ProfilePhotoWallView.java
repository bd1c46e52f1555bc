/*
 * Lays out up to three square, rounded thumbnails in one row and fills them from a page of photo
 * items. The constructor sizes the slots from the device's short side and builds each slot once:
 * an image view, plus an overlay container of the same size that holds a video badge and a GIF
 * badge, both hidden. bindPhotos then shows or hides each slot, loads its image and tags it with
 * its position across all pages. One shared click listener reads that tag and passes it to the
 * PhotoClickListener given to setClickListener.
 */
package com.meltavex.tcamera.android.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.img.ImageSizeUtils;
import com.meltavex.tcamera.android.img.recycling.ImageLoadOptions;
import com.meltavex.tcamera.android.img.recycling.view.RoundedImageView;
import com.meltavex.tcamera.android.ui.gallery.GalleryState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.util.List;

public class ProfilePhotoWallView extends RelativeLayout {

    private final String TAG = "ProfilePhotoWallView";
    /**
     * Gap between the row and the screen edges. spacing is the gap between neighbouring slots and
     * also the bottom margin under every slot.
     */
    private final int sideMargin = AppUtils.dpToPx(14);
    private final int spacing = AppUtils.dpToPx(10);
    /**
     * Side length of each square slot. It is set once in the constructor and read by the layout
     * params of all three image views and, through them, their overlays.
     */
    private final int itemSize;

    private RoundedImageView photoLeft;
    private RoundedImageView photoCenter;
    private RoundedImageView photoRight;
    private RelativeLayout leftContainer;
    private RelativeLayout centerContainer;
    private RelativeLayout rightContainer;
    private ImageView leftVideoIcon;
    private ImageView centerVideoIcon;
    private ImageView rightVideoIcon;
    private ImageView leftGifIcon;
    private ImageView centerGifIcon;
    private ImageView rightGifIcon;
    /**
     * Receives the position of a tapped slot. While it is null, taps are ignored. It is
     * package-visible and can also be set through setClickListener.
     */
    PhotoClickListener clickListener;
    /**
     * Raw list from the last bindPhotos call. Its elements are cast to PhotoItem, so the list must
     * hold only that type.
     */
    private List photos;
    /**
     * All three image views share this listener. It relies on each view's tag being an Integer,
     * and bindPhotos sets the tag before it attaches the listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (clickListener != null) {
                // The tag is pageNo * 3 + slot index, so the reported position counts across
                // pages, not only within this row.
                int position = Integer.valueOf((Integer) v.getTag());
                clickListener.onPhotoClick(position);
            }
        }
    };

    private GalleryState gallery = new GalleryState();

    public ProfilePhotoWallView(Context context) {
        this(context, null);
    }

    public ProfilePhotoWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfilePhotoWallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Three slots, two gaps and two side margins must fit the short side. In pixels, shortSide
        // 1080 with spacing 30 and sideMargin 42 gives (1080 - 60 - 84) / 3 = 312. Integer
        // division drops any remainder.
        itemSize = (DeviceInfo.shortSide - spacing * 2 - sideMargin * 2) / 3;
        // This call must come after itemSize is assigned, because every slot's layout params read
        // it.
        initViews();
    }

    private void initViews() {
        photoLeft = new RoundedImageView(getContext());
        // Left slot: pinned to the parent's left edge with the side margin, with spacing below it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = itemSize;
        params.height = itemSize;
        params.setMargins(sideMargin, 0, 0, spacing);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        photoLeft.setLayoutParams(params);
        photoLeft.setCornerRadius(10);
        photoLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoLeft.setVisibility(VISIBLE);

        photoCenter = new RoundedImageView(getContext());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.width = itemSize;
        params1.height = itemSize;
        params1.setMargins(spacing, 0, spacing, spacing);
        // The centre slot is centred in the parent rather than placed relative to its neighbours.
        // Its gaps to the outer slots therefore come out near spacing only when this view is about
        // DeviceInfo.shortSide wide.
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL); //水平居中
        photoCenter.setLayoutParams(params1);
        photoCenter.setCornerRadius(10);
        photoCenter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoCenter.setVisibility(VISIBLE);

        photoRight = new RoundedImageView(getContext());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.width = itemSize;
        params2.height = itemSize;
        params2.setMargins(0, 0, sideMargin, spacing);
        // Right slot: pinned to the parent's right edge with the side margin.
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        photoRight.setLayoutParams(params2);
        photoRight.setCornerRadius(10);
        photoRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoRight.setVisibility(VISIBLE);

        //添加到ProfilePhotoWallView上
        addView(photoLeft);
        addView(photoCenter);
        addView(photoRight);

        // Each overlay container reuses its photo's LayoutParams object, so it covers the same
        // square. It is added after all three photos, so it draws above them. Because the object
        // is shared, editing it moves both views.
        leftContainer = new RelativeLayout(getContext());
        leftContainer.setLayoutParams(params);
        leftContainer.setVisibility(VISIBLE);
        leftVideoIcon = new ImageView(getContext());
        leftVideoIcon.setImageResource(R.drawable.profile_icon_vedio);
        leftGifIcon = new ImageView(getContext());
        leftGifIcon.setImageResource(R.drawable.mypage_icon_gif);
        // One params object is shared by all six badges: top-right corner of the container, inset
        // 10 dp from the top and right edges. A slot's video and GIF badges sit on the same spot,
        // and bindPhotos keeps at most one of them visible.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.topMargin = AppUtils.dpToPx(10);
        params3.rightMargin = AppUtils.dpToPx(10);
        leftVideoIcon.setLayoutParams(params3);
        leftGifIcon.setLayoutParams(params3);
        leftContainer.addView(leftVideoIcon);
        leftContainer.addView(leftGifIcon);
        addView(leftContainer);
        leftVideoIcon.setVisibility(View.GONE);
        leftGifIcon.setVisibility(View.GONE);

        centerContainer = new RelativeLayout(getContext());
        centerContainer.setLayoutParams(params1);
        centerContainer.setVisibility(VISIBLE);
        centerVideoIcon = new ImageView(getContext());
        centerVideoIcon.setImageResource(R.drawable.profile_icon_vedio);
        centerVideoIcon.setLayoutParams(params3);
        centerGifIcon = new ImageView(getContext());
        centerGifIcon.setImageResource(R.drawable.mypage_icon_gif);
        centerGifIcon.setLayoutParams(params3);
        centerContainer.addView(centerVideoIcon);
        centerContainer.addView(centerGifIcon);
        addView(centerContainer);
        centerVideoIcon.setVisibility(View.GONE);
        centerGifIcon.setVisibility(View.GONE);

        rightContainer = new RelativeLayout(getContext());
        rightContainer.setLayoutParams(params2);
        rightContainer.setVisibility(VISIBLE);
        rightVideoIcon = new ImageView(getContext());
        rightVideoIcon.setImageResource(R.drawable.profile_icon_vedio);
        rightVideoIcon.setLayoutParams(params3);
        rightContainer.addView(rightVideoIcon);
        rightGifIcon = new ImageView(getContext());
        rightGifIcon.setImageResource(R.drawable.mypage_icon_gif);
        rightGifIcon.setLayoutParams(params3);
        rightContainer.addView(rightGifIcon);

        addView(rightContainer);
        rightVideoIcon.setVisibility(View.GONE);
        rightGifIcon.setVisibility(View.GONE);
    }

    /**
     * 绑定数据到对应控件
     */
    public void bindPhotos(List photoBeans, int pageNo) {
        // Only the first three items are used. pageNo numbers this row, so slot i gets position
        // pageNo * 3 + i; for example, the centre slot on page 2 gets 7. photoBeans must not be
        // null. An empty list hides all three slots and their overlays.
        this.photos = photoBeans;
        // A new options object is built for each bind. The same colour resource serves as both
        // placeholder and error image.
        final ImageLoadOptions options = new ImageLoadOptions();
        options.errorResId = R.color.common_title_bottom_line_color;
        options.placeholderResId = R.color.common_title_bottom_line_color;

        // Slots 0, 1 and 2 are each handled by their own block. The blocks differ only in which
        // views they touch, so a change to one normally belongs in all three.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                // A slot with an item gets its photo view made visible again, so rebinding a
                // longer list brings back slots that an earlier, shorter list hid.
                if (photoBeans.size() > i) {
                    photoLeft.setVisibility(VISIBLE);
                    photoLeft.setTag(pageNo * 3 + 0);
                    photoLeft.setOnClickListener(itemClickListener);
                    // Type 2 items show the video badge, and mainUrl is loaded as given. Every
                    // other type loads a 300 x 300 thumbnail URL built from mainUrl.
                    if (((PhotoItem)photos.get(i)).type==2) {
                        photoLeft.loadImage(((PhotoItem)photos.get(i)).mainUrl,options,null);
                        //显示视频标识
                        leftContainer.setVisibility(VISIBLE);
                        leftVideoIcon.setVisibility(VISIBLE);
                        leftGifIcon.setVisibility(View.GONE);
                    } else {
                        // Case-sensitive suffix check on the whole URL: a match shows the GIF
                        // badge, and anything else shows no badge.
                        if(((PhotoItem)photos.get(i)).mainUrl.endsWith(".gif")) {
                            leftGifIcon.setVisibility(VISIBLE);
                            leftVideoIcon.setVisibility(View.GONE);
                        } else {
                            leftVideoIcon.setVisibility(View.GONE);
                            leftGifIcon.setVisibility(View.GONE);
                        }
                        photoLeft.loadImage(ImageSizeUtils.buildThumbnailUrl(((PhotoItem)photos.get(i)).mainUrl, 300, 300), options, null);
                    }
                } else {
                    photoLeft.setVisibility(GONE);
                    leftContainer.setVisibility(GONE);
                }
            }
            if (i == 1) {
                if (photoBeans.size() > i) {
                    photoCenter.setVisibility(VISIBLE);
                    // Position pageNo * 3 + 1; the branches mirror slot 0.
                    photoCenter.setTag(pageNo * 3 + 1);
                    photoCenter.setOnClickListener(itemClickListener);
                    if (((PhotoItem)photos.get(i)).type==2) {
                        photoCenter.loadImage(((PhotoItem)photos.get(i)).mainUrl,options,null);
                        //显示视频标识
                        centerContainer.setVisibility(VISIBLE);
                        centerVideoIcon.setVisibility(VISIBLE);
                        centerGifIcon.setVisibility(View.GONE);
                    }else {
                        if(((PhotoItem)photos.get(i)).mainUrl.endsWith(".gif")) {
                            centerGifIcon.setVisibility(VISIBLE);
                            centerVideoIcon.setVisibility(View.GONE);
                        } else {
                            centerVideoIcon.setVisibility(View.GONE);
                            centerGifIcon.setVisibility(View.GONE);
                        }
                        photoCenter.loadImage(ImageSizeUtils.buildThumbnailUrl(((PhotoItem)photos.get(i)).mainUrl, 300, 300), options, null);
                    }
                } else {
                    photoCenter.setVisibility(GONE);
                    centerContainer.setVisibility(GONE);
                }
            }
            if (i == 2) {
                if (photoBeans.size() > i) {
                    photoRight.setVisibility(VISIBLE);
                    // Position pageNo * 3 + 2; the branches mirror slot 0.
                    photoRight.setTag(pageNo * 3 + 2);
                    photoRight.setOnClickListener(itemClickListener);
                    if (((PhotoItem)photos.get(i)).type==2) {
                        photoRight.loadImage(((PhotoItem)photos.get(i)).mainUrl,options,null);
                        //显示视频标识
                        rightContainer.setVisibility(VISIBLE);
                        rightVideoIcon.setVisibility(VISIBLE);
                        rightGifIcon.setVisibility(View.GONE);
                    }else {
                        if(((PhotoItem)photos.get(i)).mainUrl.endsWith(".gif")) {
                            rightGifIcon.setVisibility(VISIBLE);
                            rightVideoIcon.setVisibility(View.GONE);
                        } else {
                            rightVideoIcon.setVisibility(View.GONE);
                            rightGifIcon.setVisibility(View.GONE);
                        }
                        photoRight.loadImage(ImageSizeUtils.buildThumbnailUrl(((PhotoItem)photos.get(i)).mainUrl, 300, 300), options, null);
                    }
                } else {
                    photoRight.setVisibility(GONE);
                    rightContainer.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops taps from being reported.
     */
    public void setClickListener(PhotoClickListener listener) {
        this.clickListener = listener;
    }
}
