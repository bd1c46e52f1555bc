/*
 * Opens the gallery screen to pick photos and sends its results back to caller callbacks. Each
 * pick method stores a callback or a pending code, builds extras with buildGalleryBundle, and
 * starts GalleryActivity under a fixed or caller-given request code. The host activity must
 * forward its onActivityResult here, where the request code picks the handler. Cropping takes two
 * launches: the 10014 result opens CropImageActivity under 105, and the 105 result hands the image
 * Uri to the stored ImageUriCallback. Callbacks live in fields, so a new pick of the same kind
 * replaces the earlier one.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.ui.effect.CropImageActivity;
import com.meltavex.tcamera.android.utils.AppUtils;

import java.util.ArrayList;

public class PhotoPickerLauncher {
    private BaseFragmentActivity activity;
    /**
     * Holds the requestCode given to pickPhotos and is passed on to the handlers for 10013 and
     * 10015.
     */
    private int pendingRequestCode = 0;

    private ListResultCallback listCallback;
    private PhotoPageBundleRequest selectionCallback;
    private ImageUriCallback imageUriCallback;

    public PhotoPickerLauncher(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 0x1b is 1|2|8|0x10, which buildGalleryBundle reads as need_photo_effect, need_photo_tag,
     * show_preview and show_video; camera (4), confirm, thumb and publish stay off.
     */
    public static int getDefaultFlags() {
        return 0x1b;
    }

    /**
     * Example: clearFlags(0x1b, 0x10) gives 0x0b, dropping show_video and keeping the other bits.
     */
    public static int clearFlags(int base, int flagsToClear) {
        return base & (~flagsToClear);
    }

    /**
     * Returns null for a null Intent; otherwise whatever list is stored under "photo_info_list",
     * which may itself be null.
     */
    private ArrayList<PhotoInfoModel> getPhotoInfoList(Intent data) {
        if (data != null) {
            return data.getParcelableArrayListExtra("photo_info_list");
        }
        return null;
    }

    public static void cropFirstPhoto(final Activity activity, final ArrayList<PhotoInfoModel> photos) {
        if (photos != null && photos.size() > 0) {
            final Uri uri = Uri.parse("file://" + photos.get(0).originalPath);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CropImageActivity.start(activity, uri, false, true, 105);
                }
            });
        }
    }

    // Only reads the returned photo list; the result is not used.
    private void handlePhotoResult(Intent data, int requestCode) {
        getPhotoInfoList(data);
    }

    private void startGallery(Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
        ActivityTransition.startWithTransition(activity, true, TransitionStyle.PUBLISHER_SHOW);
    }

    /**
     * Each flag bit sets one boolean; for example, flags 5 (1|4) makes need_photo_effect and
     * show_camera true and the rest false. is_single_photo comes from maxCount == 1, not from a
     * flag.
     */
    public static Bundle buildGalleryBundle(int maxCount, int flags) {
        Bundle bundle = new Bundle();
        bundle.putInt("max_count", maxCount);
        bundle.putBoolean("is_single_photo", maxCount == 1);
        bundle.putBoolean("need_photo_effect", (flags & 1) > 0);
        bundle.putBoolean("need_photo_tag", (flags & 2) > 0);
        bundle.putBoolean("show_camera", (flags & 4) > 0);
        bundle.putBoolean("show_video", (flags & 0x10) > 0);
        bundle.putBoolean("show_preview", (flags & 8) > 0);
        bundle.putBoolean("show_confirm", (flags & 0x20) > 0);
        bundle.putBoolean("show_thumb", (flags & 0x40) > 0);
        bundle.putBoolean("need_publish", (flags & 0x80) > 0);
        bundle.putBoolean("from_photo_manager", true);
        return bundle;
    }

    /**
     * The callback hears onCancel before it is dropped, so this selection ends with one cancel
     * notice.
     */
    private void clearSelectionCallback() {
        if (selectionCallback != null) {
            selectionCallback.onCancel();
        }
        selectionCallback = null;
    }

    /**
     * A missing or empty list calls nothing. After delivery the callback stays registered until a
     * cancel or a new pick replaces it.
     */
    private void dispatchSelection(Intent data) {
        if (selectionCallback != null) {
            ArrayList<PhotoInfoModel> photos = getPhotoInfoList(data);
            if (photos != null && !photos.isEmpty()) {
                selectionCallback.onPhotosSelected(photos);
            }
        }
    }

    // Only reads the returned photo list; the result is not used.
    private void handleSelectionResult(Intent data, int requestCode) {
        getPhotoInfoList(data);
    }

    private void clearListCallback() {
        listCallback = null;
    }

    private void dispatchListResult(Intent data) {
        if (listCallback != null) {
            ArrayList<PhotoInfoModel> photos = getPhotoInfoList(data);
            if (photos != null && !photos.isEmpty()) {
                listCallback.onPhotoListResult(photos);
            }
        }
    }

    /**
     * Delivers the cropped image Uri from the 105 result; a null Uri is ignored.
     */
    private void dispatchImageUri(Intent data) {
        if (imageUriCallback != null) {
            Uri uri = data.getParcelableExtra("extra_image_uri");
            if (uri != null) {
                imageUriCallback.onImageSelected(uri);
            }
        }
    }

    /**
     * Request codes not listed fall through with no effect. For 10011 and 10012, a result other
     * than OK or CANCELED leaves the callback in place.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10013:
                if (resultCode == Activity.RESULT_OK) {
                    handlePhotoResult(data, pendingRequestCode);
                }
                break;
            case 105:
                if (resultCode == Activity.RESULT_OK) {
                    dispatchImageUri(data);
                }
                break;
            case 10012:
                if (resultCode == Activity.RESULT_OK) {
                    dispatchListResult(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    clearListCallback();
                }
                break;
            case 10014:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result must arrive first; only then does cropping start, and its
                    // 105 result reaches imageUriCallback.
                    cropFirstPhoto(activity, getPhotoInfoList(data));
                }
                break;
            case 10015:
                if (resultCode == Activity.RESULT_OK) {
                    handleSelectionResult(data, pendingRequestCode);
                }
                break;
            case 10011:
                if (resultCode == Activity.RESULT_OK) {
                    dispatchSelection(data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    clearSelectionCallback();
                }
                break;
        }
    }

    /**
     * Up to 30 photos unless extras override max_count, since extras are merged after the
     * defaults. request_code is written last, so mode wins over extras, and the gallery starts
     * under mode, not requestCode.
     */
    public void pickPhotos(int flags, Bundle extras, int requestCode, int mode) {
        if (AppUtils.isBusy()) {
            return;
        }
        pendingRequestCode = requestCode;
        Bundle bundle = buildGalleryBundle(30, flags);
        if (extras != null) {
            bundle.putAll(extras);
        }
        bundle.putInt("request_code", mode);
        startGallery(bundle, mode);
    }

    /**
     * Limits the gallery to one photo with every flag option off. The callback is stored before
     * launch so the later 105 result can reach it.
     */
    public void pickImageForCrop(final ImageUriCallback callback) {
        if (AppUtils.isBusy()) {
            return;
        }
        imageUriCallback = callback;
        Bundle bundle = buildGalleryBundle(1, 0);
        bundle.putInt("request_code", 10014);
        startGallery(bundle, 10014);
    }

    /**
     * If AppUtils.isBusy() is true, returns without storing the callback or launching. Extras may
     * override defaults such as max_count, while request_code is forced to 10011.
     */
    public void pickPhotoSelection(PhotoPageBundleRequest callback, Bundle extras, int maxCount, int flags) {
        if (AppUtils.isBusy()) {
            return;
        }
        selectionCallback = callback;
        Bundle bundle = buildGalleryBundle(maxCount, flags);
        if (extras != null) {
            bundle.putAll(extras);
        }
        bundle.putInt("request_code", 10011);
        startGallery(bundle, 10011);
    }
}
