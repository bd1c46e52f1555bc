/*
 * Hosts a media picker that loads device photos or videos into a grid, lets the user choose them,
 * and passes the choice back to the caller or on to the photo editor. readFromExtras fills the
 * mode and selection fields from the launch intent or a saved-state bundle. onCreate then builds
 * the views, registers broadcast receivers, loads the album list and starts photoLoader, whose
 * callback fills photoItems and refreshes the grid on the UI thread. onItemClicked keeps photoList
 * (or the single entry in selectedVideos), the per-item selected flags and the per-album counts in
 * step, and updateSelectedCount refreshes the done button and canSelectMore. For photos, the done
 * button runs removeDeletedPhotos, confirmSelection and finishWithPhotos in that order, guarded by
 * the confirmPending flag.
 */
package com.meltavex.tcamera.android.gallery;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.filter.gpuimage.util.CameraSettings;
import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.SpaceService;
import com.meltavex.tcamera.android.publisher.camera.CameraIntentKeys;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.publisher.photo.PhotoUploadService;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.ui.ConfirmDialog;
import com.meltavex.tcamera.android.ui.CustomDialog;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DensityUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * onItemClicked keeps the two kinds of choice apart: photos live in photoList and one video lives
 * in selectedVideos. It refuses a video while photos are chosen, and refuses photos while
 * videoSelected is set.
 */
public class GalleryActivity extends BaseFragmentActivity {
    /**
     * Read from "upload_from_extend_extra" and 0 when absent. A value of 3 makes
     * checkSelectedState pre-select a photo after loading, and 1 makes onResume call
     * resetUploadState.
     */
    private int uploadFromExtra;
    private FrameLayout galleryLayout;
    /**
     * Fallback for the "max_count" extra when the caller gives no limit.
     */
    public static int DEFAULT_MAX_COUNT = 30;
    public static int MAX_VIDEO_COUNT = 9;
    /**
     * Listens for media-scanner-finished and media-eject broadcasts. It is registered at the very
     * start of onCreate and released in onDestroy.
     */
    private MediaScanReceiver mediaScanReceiver;
    private View titleLeftView;
    protected TextView titleMiddleText;
    /**
     * Built in onCreate with a list whose item clicks go to selectionListener. finishWithPhotos
     * shows it instead of returning a result when uploadFrom is 20.
     */
    private ConfirmDialog pickerDialog;
    private View titleRightView;
    /**
     * Submits the choice. updateSelectedCount enables it only for a positive count, and
     * onActivityResult clicks it in code to resubmit photos coming back from the editor.
     */
    TextView previewDoneButton;
    TextView previewCountText;

    LinearLayout noPicContainer;
    private TextView noPicTip1;
    private TextView noPicTip2;

    /**
     * Marked busy only while a grid of more than 20 items flings. It is paused from onPause until
     * an onResume that runs with refreshOnResume set.
     */
    ThumbnailBinder imageLoadController;
    private ImageCompressor photoUtils;
    private ScaleAnimation scaleAnimation;

    /**
     * Photos chosen so far, in tap order. This is the list returned under "photo_info_list", and
     * it is passed to photoLoader as existing models; in single mode it holds at most one entry.
     */
    ArrayList<PhotoInfoModel> photoList = new ArrayList<>();
    /**
     * Album ids restored from the stored "selected_album_id" list; a one-element list holding "-1"
     * stands for all albums.
     */
    ArrayList selectedAlbumIds;

    Bundle intentBundle;
    private BroadcastReceiver videoPreviewReceiver;
    private BroadcastReceiver photoSaveReceiver;
    /**
     * Closes the activity on any broadcast it receives, and skips the call when the activity is
     * already finishing. onDestroy unregisters it inside a catch, so an unregistered receiver does
     * not break teardown.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                finish();
            }
        }
    };
    private int screenHeight;
    ListView albumListView;
    private ProgressDialog uploadDialog;

    String text;
    /**
     * Photos from "selected_photo_info_list", handed to photoLoader as excluded models; null when
     * that extra is absent.
     */
    private ArrayList selectedPhotos = new ArrayList();

    /**
     * Rows behind the grid. The photoLoader callback fills them, taps mark them selected, and
     * onActivityResult and removeDeletedPhotos edit them in place.
     */
    ArrayList<PhotoItem> photoItems = new ArrayList<>();

    PhotoGridAdapter gridAdapter;

    Context context;
    LinearLayout folderLayout;
    ListView folderList;
    /**
     * Attached to folderList each time the title text opens the album panel.
     */
    AlbumListAdapter folderAdapter = new AlbumListAdapter(this);
    PhotoLoader photoLoader;
    /**
     * Albums from AlbumLoader. findAlbumIndex finds an entry by matching a photo's description
     * against albumId, and the per-album selection counts here follow each tap.
     */
    ArrayList<AlbumItem> albumList = new ArrayList<>();
    /**
     * Appended to by each AlbumLoader callback. With filterMode 2 and the all-albums id,
     * initPhotoLoader passes this list as the album ids.
     */
    ArrayList albumPaths = new ArrayList();
    int maxCount;
    ImageView previewImage;
    private CustomDialog confirmDialog;
    GridView gridView;
    boolean showCamera = false;
    CustomDialog popupDialog;

    /**
     * Image id to pre-select when uploadFromExtra is 3. The value -1 means none, and
     * checkSelectedState then falls back to the first grid item.
     */
    private int photoRemindId = -1;
    int requestCode = 0;
    int photoCount;
    int itemWidth;
    private boolean isLongImage = false;
    ProgressDialog loadingDialog; // 图片加载中的loading层
    boolean formH5 = false;
    private boolean needPhotoEffect = false; // 是否需要图片特效
    /**
     * In single mode a new tap replaces the previous pick and the title's right view is hidden.
     * updateSelectedCount also leaves the button label and canSelectMore alone in this mode.
     */
    boolean isSinglePhoto = true;
    private boolean needPublish = false;
    private boolean showPreview = false;

    boolean isSingleVideo = false;

    /**
     * Cleared by updateSelectedCount when the count reaches maxCount in multi mode; onItemClicked
     * then shows the limit message instead of selecting.
     */
    boolean canSelectMore = true;
    int uploadFrom = 0;
    private boolean fromPhotoEdit = false;
    /**
     * Modes 1 and 2 read and save the photo extras, and any other value uses the video extras.
     * Mode 3 switches the empty-grid tip and the title to their video wording.
     */
    int filterMode = 2;
    /**
     * Cleared after the editor returns OK, so that onResume neither unpauses thumbnails nor resets
     * confirmPending while the resubmission runs. A cancelled return sets it again.
     */
    private boolean refreshOnResume = true;
    /**
     * Static, so it outlives this instance. onSaveInstanceState saves it as the URI's path string
     * and readFromExtras parses it back.
     */
    private static Uri captureUri;

    /**
     * True while one video is chosen; selectedIds, selectedPaths and selectedVideos then each hold
     * that single video.
     */
    boolean videoSelected = false;
    private int newState = -1;
    ArrayList<String> selectedIds = new ArrayList<>();
    ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<ImageMetaInfo> selectedVideos = new ArrayList<>();
    private long loadTimeout = 10 * 60 * 1000;
    private long loadInterval = 2000;
    int videoCount = 0;

    String key = null;
    String callback = null;
    /**
     * Video source. The default 2 also reads "from" and "saved_path", and 1 makes the done button
     * check the chosen video's end time.
     */
    int selectVideoFrom = 2;
    private String fromSource = null;
    private String savedPath = null;

    /**
     * Returns the index of the first photo that is not a .gif and whose width and height pass
     * StampBitmapUtil.isValidAspectRatio. It returns -1 when needPhotoEffect is off or the list
     * has more than 9 entries. Example: with the effect on and [a.gif, b.jpg] where b passes, the
     * result is 1. indexOf gives the first element equal to the match. finishWithPhotos opens the
     * editor only when this result is 0 or more.
     */
    private int findFirstEditablePhotoIndex(ArrayList arrayList) {
        if (needPhotoEffect && arrayList.size() <= 9) {
            for (Object infoModel : arrayList) {
                PhotoInfoModel photoinfo = (PhotoInfoModel) infoModel;
                if (!((PhotoInfoModel) infoModel).displayPath.endsWith(".gif")
                        && StampBitmapUtil.isValidAspectRatio(photoinfo.width, photoinfo.height)){
                    return arrayList.indexOf(infoModel);
                }
            }
        }
        return -1;
    }

    /**
     * Formats milliseconds as MM:SS below an hour and HH:MM:SS up to 60 hours, zero-padding each
     * part below 10; hours of 10 or more print unpadded. Under one second it returns null, and 60
     * hours or more gives "60h+". Examples: 5000 gives "00:05", 65000 gives "01:05" and 3725000
     * gives "01:02:05". Integer division drops the leftover milliseconds, so 1999 gives "00:01".
     */
    String formatDuration(long duration) {
        if (duration < 1000) {
            return null;
        } else if (duration >= 1000 && duration < 1000 * 60) {
            if ((duration / 1000) < 10)
                return "00:" + "0" + (duration / 1000);
            else
                return "00:" + (duration / 1000);
        } else if (duration >= 1000 * 60 && duration < 1000 * 60 * 60) {
            if ((duration / (1000 * 60)) < 10) {
                if ((((duration % (1000 * 60))) / 1000) < 10) {
                    return "0" + (duration / (1000 * 60)) + ":"
                            + "0" + (((duration % (1000 * 60)))) / 1000;
                } else {
                    return "0" + (duration / (1000 * 60)) + ":"
                            + (((duration % (1000 * 60)))) / 1000;
                }
            } else {
                if ((((duration % (1000 * 60))) / 1000) < 10) {
                    return (duration / (1000 * 60)) + ":"
                            + "0" + (((duration % (1000 * 60)))) / 1000;
                } else {
                    return (duration / (1000 * 60)) + ":"
                            + (((duration % (1000 * 60)))) / 1000;
                }
            }
        } else if (duration >= 1000 * 60 * 60 && duration < 1000 * 60 * 60 * 60) {
            if ((duration / (1000 * 60 * 60)) < 10) {
                if (duration % (1000 * 60 * 60) / (1000 * 60) < 10) {
                    if ((duration % (1000 * 60 * 60) % (1000 * 60) / 1000) < 10) {
                        return "0" + (duration / (1000 * 60 * 60)) + ":"
                                + "0" + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + "0" + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    } else {
                        return "0" + (duration / (1000 * 60 * 60)) + ":"
                                + "0" + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    }
                } else {
                    if ((duration % (1000 * 60 * 60) % (1000 * 60) / 1000) < 10) {
                        return "0" + (duration / (1000 * 60 * 60)) + ":"
                                + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + "0" + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    } else {
                        return "0" + (duration / (1000 * 60 * 60)) + ":"
                                + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    }
                }
            } else {
                if (((duration % (1000 * 60 * 60)) / (1000 * 60)) < 10) {
                    if (((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000) < 10) {
                        return (duration / (1000 * 60 * 60)) + ":"
                                + "0" + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + "0" + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    } else {
                        return (duration / (1000 * 60 * 60)) + ":"
                                + "0" + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    }
                } else {
                    if (((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000) < 10) {
                        return (duration / (1000 * 60 * 60)) + ":"
                                + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + "0" + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    } else {
                        return duration / (1000 * 60 * 60) + ":"
                                + ((duration % (1000 * 60 * 60)) / (1000 * 60)) + ":"
                                + (duration % (1000 * 60 * 60) % (1000 * 60) / 1000);
                    }
                }
            }
        } else {
            return "60h+";
        }
    }

    /**
     * Fills the mode and selection fields from either a launch intent or a saved-state bundle.
     * Both work because onSaveInstanceState writes the same keys. A null bundle skips to the
     * checks below and leaves the field defaults in place.
     */
    private final void readFromExtras(Bundle extras) {
        if (extras != null) {

            this.filterMode = extras.getInt("gallery_filter_mode", 2);

            uploadFromExtra = extras.getInt("upload_from_extend_extra");
            photoRemindId = extras.getInt("photo_upload_remind_selectd_photo_id", -1);
            // Photo modes read the photo keys and keep the whole bundle in intentBundle, which
            // finishWithPhotos later reuses as the result extras. Any other mode reads the video
            // keys.
            if (this.filterMode == 1 || this.filterMode == 2) {
                this.intentBundle = extras;
                this.isSinglePhoto = extras.getBoolean("is_single_photo", true);
                this.photoList = extras.getParcelableArrayList("photo_info_list");
                this.selectedPhotos = extras.getParcelableArrayList("selected_photo_info_list");
                this.uploadFrom = extras.getInt("upload_from", 0);
                this.requestCode = extras.getInt("request_code", 0);

                Log.i("yj", "uploadFrom is " + uploadFrom + ", requestCodes is " + requestCode);
                this.text = extras.getString("text");
                this.needPhotoEffect = extras.getBoolean("need_photo_effect", false);
                this.formH5 = extras.getBoolean("form_h5");
                this.needPublish = extras.getBoolean("need_publish", false);
                String uriStr = extras.getString("image_capture_uri");
                if (!TextUtils.isEmpty(uriStr)) {
                    captureUri = Uri.parse(uriStr);
                    Log.d("GalleryActivity", captureUri.toString());
                }

                this.maxCount = extras.getInt("max_count", DEFAULT_MAX_COUNT);
                // Preview defaults on only when more than one photo may be picked: max_count 30
                // gives true, 1 gives false.
                this.showPreview = extras.getBoolean("show_preview", maxCount > 1);
                this.showCamera = extras.getBoolean("show_camera", false);
                this.newState = extras.getInt("new_state", -1);
            } else {
                selectVideoFrom = extras.getInt("select_video_from", 2);
                if (selectVideoFrom == 2) {
                    fromSource = extras.getString("from");
                    savedPath = extras.getString("saved_path");
                }
                key = extras.getString("key");
                callback = extras.getString("callback");
                this.isSingleVideo = extras.getBoolean("is_single_video", false);
            }
        }
        AppUtils.logDebug("content:" + text);
        // getParcelableArrayList returns null when the key is missing, so the list is recreated
        // before it is walked.
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        // Each id must parse as an int. An id of -1 is replaced with the media id looked up from
        // the photo's original path.
        for (int i = 0; i < photoList.size(); i++) {
            int photoId = Integer.parseInt(((PhotoInfoModel) photoList.get(i)).id);
            String photoPath = ((PhotoInfoModel) photoList.get(i)).originalPath;
            if (photoId == -1) {
                photoId = ImageCompressor.getImageIdByPath(this, photoPath);
            }
            ((PhotoInfoModel) photoList.get(i)).id = String.valueOf(photoId);
        }
        /* 加上保存的AlbumID */
        selectedAlbumIds = AppUtils.getStringList(this, "selected_album_id");
        Log.i("GalleryActivity", "mSelectAlbumIdList:" + selectedAlbumIds.toString());
    }

    /**
     * Walks the view tree depth-first, dropping each background drawable's callback and emptying
     * every ViewGroup that is not an AdapterView. AdapterView is skipped because it rejects
     * removeAllViews with an exception. Children are visited before their parent is emptied.
     */
    private final void recycleViewTree(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View childDrawView = ((ViewGroup) view).getChildAt(i);
                recycleViewTree(childDrawView);
            }
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Handles a tap on a grid position. A video tap picks or drops the single video. A photo tap
     * toggles the photo in photoList and updates the album's count and the checkbox, then the grid
     * and the count are refreshed. Positions outside photoItems are ignored.
     */
    final void onItemClicked(PhotoViewHolder holder, int position) {

        if (position < 0 || position >= photoItems.size()) {
            // 数据出错
            return;
        }
        PhotoItem item = photoItems.get(position);
        // With a video chosen, only tapping that same video does anything: it clears all three
        // video lists and the flag.
        if (videoSelected) {
            if (item.isVideo()) {
                if (item.isSelected()) {
                    // 取消选择
                    String id = String.valueOf(item.getImageId());
                    item.setSelected(false);
                    videoSelected = false;
                    selectedPaths.clear();
                    selectedIds.clear();
                    selectedVideos.clear();
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                    updateSelectedCount(selectedVideos.size());
                } else {
                    AppUtils.showToast("一次只能发布一条视频", false);
                }
            } else {
                AppUtils.showToast("照片和视频不能同时发布", false);
            }
            return;
        } else {
            if (item.isVideo()) {
                // A video may be chosen only when no photo is, and choosing it replaces any
                // earlier video entry.
                if (photoList.size() > 0) {
                    AppUtils.showToast("照片和视频不能同时发布", false);
                    return;
                }
                String id = String.valueOf(item.getImageId());
                String path = item.getPath();
                videoSelected = true;
                selectedIds.clear();
                selectedPaths.clear();
                selectedVideos.clear();
                selectedIds.add(id);
                selectedPaths.add(path);
                selectedVideos.add((ImageMetaInfo) item);
                item.setSelected(true);
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                updateSelectedCount(selectedVideos.size());
                return;
            }
        }
        String id = String.valueOf(item.getImageId());// 将id转换成String类型
        ImageView cb = holder.checkBox;
        if (cb.getId() == -1) {
            AppUtils.showToast(getString(com.meltavex.ketcamera.android.R.string.gallery_image_error), false);
            return; // 点击文件缺失的图。无效。
        }
        if (holder.thumbImage.getDrawable() == null) {
            // 没加载出来这张图片，不能被点击
            AppUtils.showToast(getString(com.meltavex.ketcamera.android.R.string.gallery_image_error), false);
            return;
        }

        // The album is found through the item's description, which must match an AlbumItem's
        // albumId. A result of -1 means no album count is touched.
        int albumOfPhotoIndex = findAlbumIndex(item.getDescription());
        if (item.isSelected()) {
            // 如果存在 说明是已经选择过的图 点第二次是取消选择
            int indexInList = BitmapUtils.indexOfId(id, photoList);
            // In single mode a second tap changes neither photoList nor the item's flag; only the
            // album count below drops to 0.
            if (!isSinglePhoto) {
                // 取消选择
                if (indexInList >= 0) {
                    // 从选中列表中删除
                    int tempPosition = indexInList + 1;
                    // The checkbox and shadow are reset by hand only when the removed photo was
                    // the last one picked. All other cases rely on the grid refresh at the end of
                    // this method.
                    boolean isLastInList = tempPosition == photoList.size();
                    try {
                        photoList.remove(indexInList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setSelected(false);
                    if (isLastInList) {
                        cb.setImageResource(com.meltavex.ketcamera.android.R.drawable.publisher_checkbox_default_select);
                        if (holder.shadowImage.getVisibility() == View.VISIBLE) {
                            holder.shadowImage.setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (albumOfPhotoIndex >= 0 && albumOfPhotoIndex < albumList.size()) {
                if (!isSinglePhoto) {
                    // 更新相册中被勾选的个数
                    albumList.get(albumOfPhotoIndex).decrementSelected();
                } else {
                    albumList.get(albumOfPhotoIndex).selectedCount = 0;
                }
            }
        } else {
            if (canSelectMore) {
                // Single mode clears the earlier pick and its item flag before adding this one, so
                // photoList holds one photo afterwards.
                if (isSinglePhoto) {
                    photoList.clear();
                    if (selectedGroupIndex >= 0 && selectedGroupIndex < photoItems.size()) {
                        photoItems.get(selectedGroupIndex).setSelected(false);
                    }
                    selectedGroupIndex = position;
                }

                PhotoInfoModel photoData = new PhotoInfoModel(id, item.getPath());
                photoData.tag = item.getDescription();// description
                // 转换尺寸，记录photoData的宽度和高度。
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(item.getPath(), options2);
                photoData.width = options2.outWidth;
                photoData.height = options2.outHeight;
                photoList.add(photoData);
                cb.setImageResource(com.meltavex.ketcamera.android.R.drawable.publisher_checkbox_select);
                if (holder.shadowImage.getVisibility() == View.GONE) {
                    holder.shadowImage.setVisibility(View.VISIBLE);
                }

                item.setSelected(true);

                // 更新相册的个数
                if (albumOfPhotoIndex >= 0 && albumOfPhotoIndex < albumList.size()) {
                    if (isSinglePhoto) {
                        albumList.get(albumOfPhotoIndex).selectedCount = 1;
                    } else {
                        albumList.get(albumOfPhotoIndex).incrementSelected();
                    }
                }
                // The checkbox bounces only on selection, never on removal.
                playBounceAnimation(holder.checkBox);
            } else {
                String reachMaxTip;
                // The batch-edit source gets a fixed 9-photo message, and every other source gets
                // the formatted maxCount message.
                if (getFromExtra("gallery_pick_from") != null
                        && getFromExtra("gallery_pick_from").equals("photo_batch_edit")) {
                    // 批量编辑的情况下
                    reachMaxTip = "批量编辑最多支持9张照片";
                } else {
                    reachMaxTip = String.format(
                            getString(com.meltavex.ketcamera.android.R.string.gallery_toast_reach_max_num), maxCount);
                }

                // Upload source 26 gets a dialog instead of a toast, and its positive button
                // submits the photos already chosen through finishWithPhotos. A dialog still open
                // from an earlier tap is dismissed first.
                if (uploadFrom == 26) {
                    // 弹出提示框
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    String title = String
                            .format(getString(com.meltavex.ketcamera.android.R.string.gallery_upload_max_num_title), maxCount);
                    confirmDialog = new ConfirmDialog(this).setTitle(title)
                            .setMessage(getResources().getString(com.meltavex.ketcamera.android.R.string.gallery_upload_max_num_message))
                            .setIcon(com.meltavex.ketcamera.android.R.drawable.publisher_more_picture_left_icon)
                            .setPositiveButton(com.meltavex.ketcamera.android.R.string.mine_upload, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 统计
                                    OpLog.forKey("Tb")
                                            .setAction("Ba")
                                            .submit();
                                    finishWithPhotos(photoList);
                                }
                            }).setNegativeButton(com.meltavex.ketcamera.android.R.string.dialog_cancel, null).create();

                    confirmDialog.show();
                } else if (reachMaxTip != null) {
                    AppUtils.showToast(reachMaxTip, false);
                }
            }
        }

        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        updateSelectedCount(photoList.size());
    }

    // 根据相册ID加载照片
    void loadSelectedPhotos(ArrayList idList, int mode) {
        if (photoItems != null) {
            photoItems.clear();

        }

        if (photoList.size() != 0) {
            updateSelectedCount(photoList.size());
        } else {
            if (selectedVideos.size() != 0) {
                updateSelectedCount(selectedVideos.size());
            } else {
                updateSelectedCount(0);
            }
        }
        if (idList != null && idList.size() > 0) {
            photoLoader.setMode(mode);
            if (idList != null && idList.size() == 1 && ((String) idList.get(0)).equals("-1")) {
                photoLoader.setAlbumIds(null);
            } else {
                photoLoader.setAlbumIds(idList);
            }

            photoLoader.setExistingModels(photoList);
            photoLoader.setExcludedModels(selectedPhotos);
            photoLoader.setIdList(selectedVideos);
            photoLoader.startLoading();
        }
        else {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts its work through runOnUiThread, so it may be called from any thread. The done button
     * is enabled only for a positive count. In multi mode the label shows the count, and
     * canSelectMore turns false once count reaches maxCount, e.g. maxCount 9 and count 9. Single
     * mode only toggles the button.
     */
    final void updateSelectedCount(int count) {

        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (count > 0) {
                    previewDoneButton.setEnabled(true);
                } else {
                    previewDoneButton.setEnabled(false);
                }

                if (!isSinglePhoto) {
                    if (count > 0) {

                        previewCountText.setText(count+"");
                        previewCountText.setVisibility(View.GONE);
                        previewDoneButton.setText(Html.fromHtml(getString(com.meltavex.ketcamera.android.R.string.mine_upload)+"<b>"+count+"</b>"+getString(com.meltavex.ketcamera.android.R.string.gallery_upload_unit)));
                        if (count < maxCount) {
                            canSelectMore = true;
                        } else {
                            canSelectMore = false;
                        }
                    } else {
                        previewDoneButton.setText(getString(com.meltavex.ketcamera.android.R.string.mine_upload));
                        previewCountText.setVisibility(View.GONE);
                        canSelectMore = true;
                    }
                }
            }
        });
    }

    /**
     * Scales the view from 1 to 1.3 about its center over 200 ms, then plays once in reverse back
     * to normal, 400 ms in all. One animation instance is built lazily and shared, and
     * clearAnimation restarts it on a view that is still bouncing.
     */
    private void playBounceAnimation(View animationView) {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
        }
        animationView.clearAnimation();
        animationView.startAnimation(scaleAnimation);
    }

    /**
     * Stops and closes the activity when ImageCompressor reports too little storage, choosing the
     * message by whether external cache exists. For a single photo it stores
     * BitmapUtils.checkAspectRatio's answer for bounds 1/3 and 3 in isLongImage. The list then
     * goes to finishWithPhotos.
     */
    final void confirmSelection(ArrayList list) {
        if (!ImageCompressor.hasEnoughStorage()) {
            // 没有足够预留空间
            if (!ImageCompressor.hasExternalCache) {
                AppUtils.showToastRes(com.meltavex.ketcamera.android.R.string.gallery_toast_please_insert_sdcard,
                        false);
            } else {
                AppUtils.showToast(getString(com.meltavex.ketcamera.android.R.string.gallery_space_error), false);
            }
            finish();
            return;
        }
        if (list != null && list.size() == 1) {
            PhotoInfoModel photoModel = (PhotoInfoModel) list.get(0);
            isLongImage = BitmapUtils.checkAspectRatio(photoModel.originalPath, 1f / 3f, 3f);
            // The loading dialog is skipped when isLongImage is set, when resubmitting after the
            // editor, or when the activity is finishing.
            if (!isLongImage && !fromPhotoEdit && !isFinishing()) {
                // 直接在照片墙中加载出loading层
                uploadDialog.show();
            }
        }
        finishWithPhotos(list);
    }

    /**
     * Linear search returning the first album whose albumId equals the name. It returns -1 for no
     * match or a null list.
     */
    private int findAlbumIndex(String albumName) {
        if (albumList != null) {
            for (int i = 0; i < albumList.size(); i++) {
                AlbumItem group = (AlbumItem) albumList.get(i);
                if (group.albumId != null && (group.albumId.equals(albumName))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private Intent buildPickerIntent(int i) {
        return null;
    }

    /**
     * Grid position of the current pick in single mode, -1 before any. It is used to clear that
     * item's flag when another item is chosen.
     */
    int selectedGroupIndex = -1;

    /**
     * An empty list cancels and closes; a non-empty one is handed onward and confirmPending is
     * reset. Source 20 gives the photos to selectionListener and shows pickerDialog. Otherwise the
     * bundle's "photo_info_list" is replaced, and an editable photo sends the user to
     * PhotoEditActivity with its index. When needPhotoEffect is set and nothing is editable (for
     * example 10 photos), only a toast appears. In any other case the bundle returns as RESULT_OK.
     */
    private final void finishWithPhotos(ArrayList onlyPhotos) {
        if (uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (onlyPhotos.size() <= 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (uploadFrom == 20) {
                selectionListener.setSelectedItems(onlyPhotos);
                pickerDialog.create().show();
            } else {
                Intent intent = new Intent();

                intentBundle.putParcelableArrayList("photo_info_list", onlyPhotos);
                int firstPhotoIndex = findFirstEditablePhotoIndex(onlyPhotos);
                boolean needGoNext = firstPhotoIndex >= 0;
                if (needGoNext) {
                    // 进入PhotoEditActivity
                    // 要编辑的图片可能不是第一张，传入其位置
                    intentBundle.putInt("index", firstPhotoIndex);
                    intent.putExtras(intentBundle);
                    AppUtils.putCommonExtras(intent);
                    Log.v("needGoNext Gallery", "进入");
                    // Camera settings are reset before every trip to the editor.
                    new CameraSettings(this).reset();
                    if (requestCode == 10015) {
                        intent.putExtra("request_code", requestCode);
                        intent.setClass(this, PhotoEditActivity.class);
                    } else {
                        intent.setClass(this, PhotoEditActivity.class);
                    }

                    // H5 callers receive the editor intent as this activity's result instead of
                    // having it started here.
                    if (formH5) {
                        setResult(RESULT_OK, intent);
                        finishOptionally(false);
                    } else {
                        startActivityForResult(intent, requestCode);
                    }

                } else if (needPhotoEffect) {
                    AppUtils.showToast("您选择的照片不合规范", false);
                } else {
                    // 直接返回结果
                    intent.putExtras(intentBundle);
                    setResult(RESULT_OK, intent);
                    finishOptionally(false);
                }
            }
            confirmPending.set(false);
        }
    }
    /**
     * Given the chosen photos just before pickerDialog is shown, so the dialog's item clicks act
     * on them.
     */
    private SelectionResultClickListener selectionListener = new SelectionResultClickListener(this);

    /**
     * Start stamp subtracted in the load-time log of the photoLoader callback.
     */
    long loadStartTime = 0;

    /**
     * Returns false both for a missing file and when building the File or calling exists throws,
     * as with a null path.
     */
    private boolean fileExists(String path) {
        boolean isFileExsistence = false;
        try {
            File file = new File(path);
            isFileExsistence = file.exists();
        } catch (Exception e) {
            isFileExsistence = false;
        }
        return isFileExsistence;
    }

    // 当前上传是否还在提交中。
    AtomicBoolean confirmPending = new AtomicBoolean(false);
    private void resetUploadState() {
    }

    /**
     * Treats a position as visible when the grid is shown and the position lies within 6 items of
     * the visible range, with the last visible position raised to at least 15. Example: first 0
     * and last 8 give an end of 15, so positions 0 to 20 count as visible.
     */
    public boolean isPositionVisible(int position) {
        if (gridView == null) {
            return false;
        }
        int gridViewEndLineIndex = gridView.getLastVisiblePosition();
        gridViewEndLineIndex = gridViewEndLineIndex < 15 ? 15 : gridViewEndLineIndex;
        int gridViewStartLineIndex = gridView.getFirstVisiblePosition();
        if (gridView.getVisibility() == View.VISIBLE && position > gridViewStartLineIndex - 6
                && position < gridViewEndLineIndex + 6) {
            Log.d("Gallery", "position " + position + " is visiable");
            return true;
        }
        Log.d("Gallery", "position " + position + " is invisiable");
        return false;
    }

    /**
     * Cuts titles longer than 10 characters to their first 10 plus an ellipsis; a null title
     * throws.
     */
    public void setTitleText(String title) {
        String tempTitle = null;
        if (title.length() > 10) {
            tempTitle = title.substring(0, 10) + "…";
        } else {
            tempTitle = title;
        }
        titleMiddleText.setText(tempTitle);
    }

    @Override
    public void finishWithDefault(boolean transForm) {
        if (transForm == true) {
            super.finishWithDefault(transForm);
        } else {
            ActivityTransition.apply(this, transForm,
                    TransitionStyle.PUBLISHER_SHOW);
        }
    }

    /**
     * Returns true only when it hid a visible album panel, which lets callers reset the title
     * arrow. Otherwise it does nothing and returns false.
     */
    public boolean hideFolderList() {
        if (folderLayout.getVisibility() == View.VISIBLE) {
            Animation album_out = AnimationUtils.loadAnimation(this, com.meltavex.ketcamera.android.R.anim.album_out);
            folderLayout.clearAnimation();
            folderLayout.setAnimation(album_out);
            folderLayout.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Starts request 151 only when photos are chosen; onActivityResult handles that code.
     */
    public void openPhotoPicker() {
        if (photoList != null && photoList.size() > 0) {
            Intent intent;
            intent = buildPickerIntent(0);
            startActivityForResult(intent, 151);
        }
        if (selectedVideos != null && selectedVideos.size() > 0) {

        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("GalleryActivity", "onActivityResult()");
        if (requestCode == 151 || requestCode == 10011) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null) {
                        // When no intent comes back, the current choice is resubmitted unchanged.
                        photoList = data.getParcelableArrayListExtra("photo_info_list");
                    }
                    if (photoList != null) {
                        if (photoList.size() <= 0) {
                            setResult(RESULT_CANCELED, data);
                            finish();
                            break;
                        }
                        // 只显示图片编辑界面
                        setVisible(false);
                        // The window comes back after 1500 ms unless the activity has finished by
                        // then.
                        previewDoneButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (GalleryActivity.this != null
                                        && !GalleryActivity.this.isFinishing()) {
                                    GalleryActivity.this.setVisible(true);
                                }
                            }
                        }, 1500);
                        // fromPhotoEdit stops confirmSelection from showing uploadDialog, and the
                        // cleared refreshOnResume keeps onResume from resetting confirmPending
                        // during the resubmission.
                        fromPhotoEdit = true;
                        refreshOnResume = false;
                        previewDoneButton.performClick();
                    }
                    break;
                case RESULT_CANCELED:
                    // 从PreviewActivity返回列表Activity
                    refreshOnResume = true;
                    ArrayList<PhotoInfoModel> resultList = null;
                    if (data != null) {
                        resultList = data.getParcelableArrayListExtra("photo_info_list");

                    }
                    if (resultList != null && resultList.size() >= 0) {
                        Log.i("yj", "some pic added in PhotoEditActivity");
                        photoList.clear();
                        photoList.addAll(resultList);
                        int _id = 0;
                        String path = null;
                        // Every flag is cleared first, then set again only for returned photos
                        // whose displayPath matches a grid item.
                        for (int i = 0; i < photoItems.size(); i++) {
                            photoItems.get(i).setSelected(false);
                        }

                        for (int i = 0; i < photoList.size(); i++) {
                            _id = Integer.valueOf(((PhotoInfoModel) photoList.get(i)).id);
                            path = ((PhotoInfoModel) photoList.get(i)).displayPath;
                            int j = 0;
                            for (j = 0; j < photoItems.size(); j++) {
                                if (photoItems.get(j).getPath().equals(path)) {
                                    photoItems.get(j).setSelected(true);
                                    break;
                                }
                            }

                            // j equals the size only when the inner loop found no item with that
                            // path.
                            if (j == photoItems.size()) {
                                // 预览后返回新添加图片，调整顺序到列表前面

                                PhotoItem pItem = new PhotoItem();
                                // A new row is added only when the photo's id is known or can be
                                // looked up by its path; otherwise the photo stays in photoList
                                // without a grid row.
                                if (_id == -1) {
                                    _id = ImageCompressor.getImageIdByPath(TCameraApplication.getContext(),
                                            photoList.get(i).displayPath);
                                }
                                if (_id != -1) {
                                    pItem.setImageId(_id);
                                    pItem.setPath(photoList.get(i).displayPath);
                                    pItem.setSelected(true);
                                    pItem.setDescription(photoList.get(i).tag);
                                    pItem.setVideo(false);
                                    pItem.setCount(photoList.get(i).width);
                                    pItem.setPosition(photoList.get(i).height);
                                    photoItems.add(0, pItem);
                                }

                            }
                        }

                        gridAdapter.notifyDataSetChanged();
                        updateSelectedCount(photoList.size());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) noPicTip2.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(5);
            lp.topMargin = AppUtils.dp2px(5);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(3);
            lp.topMargin = AppUtils.dp2px(26);
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Log.v("GalleryActivity", "onCreate()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // The scanner and eject broadcasts carry file URIs, so the filter has to name the file
        // scheme to match them.
        filter.addDataScheme("file");
        mediaScanReceiver = new MediaScanReceiver(this);
        registerReceiver(mediaScanReceiver, filter);
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(com.meltavex.ketcamera.android.R.layout.v5_7_gallery_activity);

        galleryLayout = (FrameLayout)findViewById(com.meltavex.ketcamera.android.R.id.gallery_layout);
        titleLeftView = findViewById(com.meltavex.ketcamera.android.R.id.title_left_iv);
        titleMiddleText = (TextView) findViewById(com.meltavex.ketcamera.android.R.id.title_middle_tv);
        previewDoneButton = (TextView) findViewById(com.meltavex.ketcamera.android.R.id.gallery_btn_preview_done);
        previewCountText=(TextView) findViewById(com.meltavex.ketcamera.android.R.id.gallery_preview_count);
        if (savedInstanceState != null) {
            readFromExtras(savedInstanceState);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                readFromExtras(intent.getExtras());
            }
        }
        titleRightView = findViewById(com.meltavex.ketcamera.android.R.id.title_right_view);
        if (isSinglePhoto) {
            titleRightView.setVisibility(View.GONE);
        } else {
            titleRightView.setVisibility(View.VISIBLE);
        }

        if (uploadFrom == 26) {
            previewDoneButton.setText(getString(com.meltavex.ketcamera.android.R.string.mine_upload));
        }

        noPicContainer = (LinearLayout) findViewById(com.meltavex.ketcamera.android.R.id.gallery_nopic_container);
        noPicTip1 = (TextView) findViewById(com.meltavex.ketcamera.android.R.id.gallery_no_pic_tip1);
        noPicTip2 = (TextView) findViewById(com.meltavex.ketcamera.android.R.id.gallery_nopic_tip2);
        if (filterMode == 3) {
            noPicTip1.setText(getResources().getString(com.meltavex.ketcamera.android.R.string.gallery_no_video_tip1));
            noPicTip2.setVisibility(View.INVISIBLE);
        } else {
            noPicTip1.setText(getResources().getString(com.meltavex.ketcamera.android.R.string.gallery_no_pic_tip1));
            noPicTip2.setVisibility(View.VISIBLE);
        }

        gridView = (GridView) findViewById(com.meltavex.ketcamera.android.R.id.gallery_image_grid);
        previewImage = (ImageView) findViewById(com.meltavex.ketcamera.android.R.id.gallery_preview_iv);
        initViews();
        albumListView = new ListView(this);
        albumListView.setBackgroundResource(com.meltavex.ketcamera.android.R.drawable.gallery_album_list_bg);
        // ListView底线。每个item的分界线
        albumListView.setDivider(null);
        // Item背景色。必须要和背景颜色一致
        albumListView.setCacheColorHint(0);
        // 设置渐变效果
        albumListView.setFadingEdgeLength(0);
        albumListView.setVerticalFadingEdgeEnabled(false);
        albumListView.setScrollbarFadingEnabled(true);
        albumListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderList = (ListView) findViewById(com.meltavex.ketcamera.android.R.id.gallery_pictures_floder_list);
        folderLayout = (LinearLayout) findViewById(com.meltavex.ketcamera.android.R.id.gallery_pictures_floder_layout);
        photoUtils = new ImageCompressor();
        imageLoadController = new ThumbnailBinder(this);
        pickerDialog = new ConfirmDialog(this);
        pickerDialog.setTitle(getResources().getString(com.meltavex.ketcamera.android.R.string.ChatListAdapter_java_1))
                .setItems(getResources().getStringArray(com.meltavex.ketcamera.android.R.array.select_chat_background_items), selectionListener)
                .setNegativeButtonText(getResources().getString(com.meltavex.ketcamera.android.R.string.feed_dialog_cancle),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmPending.set(false);
                            }
                        });

        // Runs the first time the main thread's queue goes idle and starts the upload and camera
        // services. Returning false removes the handler after that single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                PhotoUploadService.start(GalleryActivity.this);
                startCameraService();
                return false;
            }
        });

        // 注册稍后预览广播
        registerVideoPreviewReceiver();
        // The album list loads on its own, while initPhotoLoader starts the photo load at once
        // with whatever album ids are known at that moment.
        loadAlbums();
        initPhotoLoader();

        // SpaceService runs for this activity's lifetime and is stopped in onDestroy.
        startService(new Intent(this, SpaceService.class));
        CameraPrefs pref = new CameraPrefs(TCameraApplication.getContext());
        pref.setGotoPhotoEdit(false);

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        Log.v("GalleryActivity", "onDestroy()");
        stopCameraService();
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (mediaScanReceiver != null) {
            unregisterReceiver(mediaScanReceiver);
        }
        if (finishReceiver != null) {
            try {
                unregisterReceiver(finishReceiver);
            } catch (IllegalArgumentException e) {
                // 未注册时忽略
            }
        }
        if (videoPreviewReceiver != null) {
            unregisterReceiver(videoPreviewReceiver);
        }
        if (photoSaveReceiver != null) {
            unregisterReceiver(photoSaveReceiver);
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        recycleViewTree(findViewById(com.meltavex.ketcamera.android.R.id.gallery_layout));
        stopService(new Intent(this, SpaceService.class));
    }

    @Override
    protected final void onPause() {
        Log.v("GalleryActivity", "onPause()");
        super.onPause();
        if (imageLoadController != null) {
            imageLoadController.setBusy(false);
            imageLoadController.setPaused(true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstance) {
        Log.v("GalleryActivity", "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstance);
    }

    @Override
    protected void onResume() {
        Log.v("changxin", "onResume()");
        super.onResume();
        if (refreshOnResume) {
            if (imageLoadController != null) {
                imageLoadController.setPaused(false);
            }
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            confirmPending.set(false); // 重置提交可能导致按键失效的confirm的状态。
        }
        if (uploadFromExtra == 1) {
            resetUploadState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gallery_filter_mode", filterMode);
        outState.putInt("upload_from_extend_extra", uploadFromExtra);
        outState.putInt("upload_from", uploadFrom);
        outState.putInt("request_code", requestCode);
        if (filterMode == 1 || filterMode == 2) {
            outState.putParcelableArrayList("photo_info_list", photoList);
            outState.putParcelableArrayList("selected_photo_info_list", selectedPhotos);
            outState.putBoolean("is_single_photo", isSinglePhoto);
            outState.putString("text", text);
            outState.putBoolean("need_photo_effect", needPhotoEffect);
            outState.putBoolean("form_h5", formH5);
            outState.putBoolean("need_publish", needPublish);
            if (captureUri != null) {
                outState.putString("image_capture_uri", captureUri.getPath());
            }
            outState.putInt("max_count", maxCount);
            outState.putBoolean("show_preview", showPreview);
            outState.putBoolean("show_camera", showCamera);

        } else {
            outState.putInt("select_video_from", selectVideoFrom);
            if (selectVideoFrom == 2) {
                outState.putString("from", fromSource);
                outState.putString("saved_path", savedPath);
            }
            outState.putString("key", key);
            outState.putString("callback", callback);
            outState.putBoolean("is_single_video", isSingleVideo);
        }
        Log.v("GalleryActivity", "onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        Log.v("GalleryActivity", "onStart()");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(5);
            itemWidth = (screenWidth - DensityUtils.dipToPx(8.0f) * 6) / 5;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(3);
            itemWidth = (screenWidth - DensityUtils.dipToPx(8.0f) * 4) / 3;
        }

        if (photoList.size() != 0) {
            updateSelectedCount(photoList.size());
        } else {
            if (selectedVideos.size() != 0) {
                updateSelectedCount(selectedVideos.size());
                Log.i("yj", "若mSelectedVideoList的大小不为0，则mSelectedIdList、mSelectedPathList的大小也不为0:" + selectedIds.size() + ","
                        + selectedPaths.size() + "," + selectedVideos.size());
                // Clearing every flag first leaves only the grid items whose path matches a chosen
                // video marked.
                for (int i = 0; i < photoItems.size(); i++) {
                    photoItems.get(i).setSelected(false);
                }
                for (int i = 0; i < selectedVideos.size(); i++) {
                    for (int j = 0; j < photoItems.size(); j++) {
                        if (photoItems.get(j).getPath().equals(selectedVideos.get(i).getPath())) {
                            photoItems.get(j).setSelected(true);
                            videoSelected = true;
                            break;
                        }
                    }
                }
            } else {
                updateSelectedCount(0);
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.v("GalleryActivity", "onStop()");
        super.onStop();
    }

    /**
     * Routes resource titles through setTitleText, so they get the same 10-character cut.
     */
    @Override
    public void setTitle(int resId) {
        setTitleText(getResources().getString(resId));
    }

    // 以扩展来源3进入时，自动选中提醒的照片（没有则选第一张）。
    final void checkSelectedState() {
        if (uploadFromExtra == 3 && this.photoItems != null && photoItems.size() > 0) {
            for (PhotoInfoModel ite : photoList) {
                if (("" + photoRemindId).equals(ite.id)) {// 带选择图片已经被选择
                    return;
                }
            }
            DeviceInfo.flagAb = true;
            PhotoItem candidateDir = photoItems.get(0);
            if (photoRemindId != -1) {
                for (PhotoItem itt : photoItems) {
                    if (itt.getImageId() == photoRemindId) {
                        candidateDir = itt;
                        break;
                    }
                }
            }
            String id = String.valueOf(candidateDir.getImageId());// 将id转换成String类型
            // A candidate already in photoList leaves everything unchanged.
            if (BitmapUtils.indexOfId(id, photoList) >= 0) {
                return;
            }
            int albumOfPhotoIndex = findAlbumIndex(candidateDir.getDescription());

            if (canSelectMore) {
                if (isSinglePhoto) {
                    photoList.clear();
                    if (selectedGroupIndex >= 0 && selectedGroupIndex < photoItems.size()) {
                        photoItems.get(selectedGroupIndex).setSelected(false);
                    }
                    selectedGroupIndex = 0;
                }
                PhotoInfoModel photoData = new PhotoInfoModel(id, candidateDir.getPath());
                photoData.tag = candidateDir.getDescription();// description
                // 转换尺寸，记录photoData的宽度和高度。
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(candidateDir.getPath(), options2);
                photoData.width = options2.outWidth;
                photoData.height = options2.outHeight;
                photoList.add(photoData);

                candidateDir.setSelected(true);

                // 更新相册的个数
                if (albumOfPhotoIndex >= 0 && albumOfPhotoIndex < albumList.size()) {
                    if (isSinglePhoto) {
                        albumList.get(albumOfPhotoIndex).selectedCount = 1;
                    }
                    else {
                        albumList.get(albumOfPhotoIndex).incrementSelected();
                    }
                }
            }
            else {
                // At the limit only the message is shown, worded the same way as in onItemClicked.
                String aLimitTip;
                if (getFromExtra("gallery_pick_from") != null
                        && getFromExtra("gallery_pick_from").equals("photo_batch_edit")) {
                    // 批量编辑的情况下
                    aLimitTip = "批量编辑最多支持9张照片";
                }
                else {
                    aLimitTip = String.format(
                            getString(com.meltavex.ketcamera.android.R.string.gallery_toast_reach_max_num), maxCount);
                }

                if (aLimitTip != null) {
                    AppUtils.showToast(aLimitTip, false);
                }
            }

            updateSelectedCount(photoList.size());
            return;
        }
        DeviceInfo.flagAb = false;
    }

    // 加载相册列表
    private void loadAlbums() {
        // Loads albums for filterMode. A non-empty result replaces albumList with a fresh list,
        // while albumPaths is only appended to; an empty or null result changes nothing.
        AlbumLoader loader = new AlbumLoader(new AlbumCallback() {

            @Override
            public void onAlbumsLoaded(ArrayList thumbnailPaths, ArrayList albumPaths) {
                if (thumbnailPaths != null && thumbnailPaths.size() > 0) {
                    albumList = new ArrayList<>();
                    GalleryActivity.this.albumList.addAll(thumbnailPaths);
                    GalleryActivity.this.albumPaths.addAll(albumPaths);
                }
            }
        }, filterMode);

        loader.execute(new Object[0]);
    }

    /**
     * Wires the title, done button, grid and preview-image listeners, creates both progress
     * dialogs and sets the title. It relies on the views looked up earlier in onCreate.
     */
    private void initViews() {
        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back view first closes an open album panel. Only with the panel closed does
                // it leave, asking first when photos are chosen.
                if (!hideFolderList()) {
                    if (photoList.size() > 0) {
                        showCancelDialog();
                    } else {
                        setResult(RESULT_CANCELED);
                        finishAndRemoveStack(true, true);
                    }

                }
                else {
                    titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, GalleryActivity.this.getResources()
                            .getDrawable(com.meltavex.ketcamera.android.R.drawable.icon_down_arrow), null);
                }
            }
        });
        titleMiddleText.setCompoundDrawablePadding(DensityUtils.dipToPx(5.0f));
        titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                .getDrawable(com.meltavex.ketcamera.android.R.drawable.icon_down_arrow), null);
        titleMiddleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slides the panel down from one of its own heights above into place over 350 ms,
                // drawn beneath other content.
                TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                mHiddenAction.setDuration(350);
                mHiddenAction.setZAdjustment(Animation.ZORDER_BOTTOM);
                if (folderLayout.getVisibility() == View.VISIBLE) {
                    Animation album_out = AnimationUtils.loadAnimation(GalleryActivity.this, com.meltavex.ketcamera.android.R.anim.album_out);
                    folderLayout.clearAnimation();
                    folderLayout.setAnimation(album_out);
                    folderLayout.setVisibility(View.INVISIBLE);
                    titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(com.meltavex.ketcamera.android.R.drawable.icon_down_arrow), null);
                } else {
                    folderLayout.clearAnimation();
                    folderLayout.startAnimation(mHiddenAction);
                    folderLayout.setVisibility(View.VISIBLE);
                    folderList.setAdapter(folderAdapter);
                    titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(com.meltavex.ketcamera.android.R.drawable.icon_up_arrow), null);
                }
            }
        });
        previewDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A second tap while a submission is pending only shows a toast.
                if (confirmPending.get()) {
                    AppUtils.showToast("已经点击确定了，就不要再点了嘛", false);
                    return;
                }
                // 统计
                OpLog.forKey("Tb")
                        .setAction("Ba")
                        .submit();
                // Photos go through removeDeletedPhotos, which either reports deleted files or
                // submits. For a video, only source 1 may show a dialog here, based on the video's
                // end time.
                if (!videoSelected) {
                    if (photoList != null && photoList.size() > 0) {
                        String tempCount = String.valueOf(photoList.size());
                    }
                    confirmPending.set(true);
                    if (requestCode == 10015 && !AppUtils.isWifiConnected(context)) {
                    }
                    removeDeletedPhotos();
                } else {
                    confirmPending.set(true);
                    float duration = selectedVideos.get(0).getEndTime();

                    switch (selectVideoFrom) {
                        case 1:
                            if (duration > 15 * 1024 * 1024) {// 15 M

                                new ConfirmDialog(GalleryActivity.this)
                                        .setMessage(getResources().getString(com.meltavex.ketcamera.android.R.string.video_gallery_selected_tip2))
                                        .setNegativeButton(com.meltavex.ketcamera.android.R.string.video_gallery_dialog_btn_positive, null).create().show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        gridAdapter = new PhotoGridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setSelector(com.meltavex.ketcamera.android.R.color.transparent);
        // Any touch on the grid closes the album panel and restores the down arrow.
        // AppUtils.handlePreviewTouch decides whether the touch is consumed.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (hideFolderList()) {
                    titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, GalleryActivity.this.getResources()
                            .getDrawable(com.meltavex.ketcamera.android.R.drawable.icon_down_arrow), null);
                }
                return AppUtils.handlePreviewTouch(previewImage, event);

            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastFirstVisible = 0;

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                       int totalItemCount) {
                // Asks photoLoader to reload once the last visible item is within 10 of the end,
                // and only when the first visible position has changed since the last reload.
                // Example: first 30 with 12 visible and 50 in total gives 52, which is at least
                // 50, so it reloads.
                int currLastVisappleItem = firstVisibleItem + visibleItemCount + 10;
                if (firstVisibleItem != lastFirstVisible) {

                    if (currLastVisappleItem >= totalItemCount && photoLoader != null) {
                        photoLoader.reload();
                        lastFirstVisible = firstVisibleItem;
                    }
                }
            }

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnail loading is held back only while a grid of more than 20 items flings.
                // When idle, while touch-scrolling, and for small grids, loading stays active.
                if (gridAdapter != null)
                    if (photoCount > 20) {
                        switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                imageLoadController.setBusy(false);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                imageLoadController.setBusy(false);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                imageLoadController.setBusy(true);
                                break;
                        }// 分类讨论
                    } else {
                        // 项目较少时，直接加载列表图片。
                        imageLoadController.setBusy(false);
                    }
            }
        });
        gridView.setOnItemClickListener(new GalleryItemClickListener(this));

        // The user cannot cancel either dialog. uploadDialog covers submission and loadingDialog
        // covers the first photo load.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage(getResources().getString(com.meltavex.ketcamera.android.R.string.multiupload_processing));
        uploadDialog.setCancelable(false);
        uploadDialog.setIndeterminate(true);

        // Tapping the preview image opens the picker for the current choice.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(com.meltavex.ketcamera.android.R.string.multiupload_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);

        updateAlbumTitle();

    }

    /**
     * Drops each photo whose original file no longer exists, removes its grid row too, then
     * refreshes. The index advances only when nothing is removed, because a removal shifts the
     * next photo into slot i. Example: with [a, b-missing, c], i stays at 1 after b is removed and
     * then checks c. Any removal shows a toast and clears confirmPending; otherwise the list goes
     * to confirmSelection.
     */
    final void removeDeletedPhotos() {
        boolean hasDeletedPhoto = false;
        int i = 0;
        while (i < photoList.size()) {
            String path = photoList.get(i).originalPath;
            if (!fileExists(path)) {
                photoList.remove(i);
                removeFolderPhoto(path);
                hasDeletedPhoto = true;
            } else {
                i++;
            }
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        updateSelectedCount(photoList.size());
        if (hasDeletedPhoto) {
            AppUtils.showToast("抱歉，您选择的照片已被删除请重新选择", false);
            confirmPending.set(false);
        } else {
            confirmSelection(photoList);
        }
    }

    /**
     * Sets the title from the stored album name with a default for each mode. Mode 1 shows 全部 for
     * a stored 全部图片, and mode 2 shows 全部图片 for a stored 全部 or video. Any other mode shows the
     * fixed video title and removes the arrow and the click handler, so the album panel cannot be
     * opened.
     */
    private final void updateAlbumTitle() {
        if (filterMode == 1) {
            if (CameraPrefs.getStringPref("selected_album_name", "全部").equals("全部图片")) {
                setTitleText("全部");
            } else {
                setTitleText(CameraPrefs.getStringPref("selected_album_name", "全部"));
            }
        } else if (filterMode == 2) {
            if (CameraPrefs.getStringPref("selected_album_name", "全部图片").equals("全部")
                    || CameraPrefs.getStringPref("selected_album_name", "全部图片").equals("video")) {
                setTitleText("全部图片");
            } else {
                setTitleText(CameraPrefs.getStringPref("selected_album_name", "全部图片"));
            }
        } else {
            setTitleText("全部视频");
            titleMiddleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            titleMiddleText.setOnClickListener(null);
        }
    }

    /**
     * Asks before discarding a choice. Confirming clears photoList, cancels and closes; the
     * negative button's handler does nothing.
     */
    final void showCancelDialog() {
        new ConfirmDialog(this)
                .setTitle(getResources().getString(com.meltavex.ketcamera.android.R.string.gallery_dialog_cancel_message))
                .setPositiveButtonText(getResources().getString(com.meltavex.ketcamera.android.R.string.gallery_dialog_cancel_positive),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_CANCELED);
                                photoList.clear();
                                finish();
                            }
                        })
                .setNegativeButtonText(getResources().getString(com.meltavex.ketcamera.android.R.string.gallery_dialog_cancel_negative),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).create().show();
    }

    // 显示加载层并按当前模式和相册开始加载图片
    private void initPhotoLoader() {
        // The loader is created only once, and later calls only show the dialog. Mode 3, and the
        // all-albums id under mode 1, load with null album ids in mode 3. The all-albums id under
        // mode 2 loads mode 2 with albumPaths; otherwise filterMode and selectedAlbumIds are used
        // as given.
        loadingDialog.show();
        if (photoLoader == null) {
            photoLoader = new PhotoLoader(new LoadListener() {

                @Override
                public void onLoaded(ArrayList result, int reload) {

                    Log.i("yj", "GalleryAcitivity:: onLoadFinished()" + System.currentTimeMillis());
                    // A reload value of 1 replaces the rows, and any other value appends to them.
                    if (reload == 1) {
                        photoItems.clear();
                    }
                    photoItems.addAll(result);

                    Log.i("yj", "GalleryAcitivity:: Load images use " + (System.currentTimeMillis() - loadStartTime)
                            + " ms");
                    photoCount = photoItems.size();
                    videoCount = CameraPrefs.getIntPref("video_count");

                    AppUtils.logInfo(
                            "setThumbnailPaths end, current time is " + System.currentTimeMillis() + ", count is "
                                    + photoCount);

                    runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            // The view updates, including the pre-selection in checkSelectedState,
                            // run on the main thread.
                            checkSelectedState();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // With showCamera set, the grid stays visible even when there are no
                            // photos.
                            if (photoCount > 0 || showCamera) {
                                noPicContainer.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                                if (gridAdapter != null) {
                                    gridAdapter.notifyDataSetChanged();
                                }
                            } else {
                                gridView.setVisibility(View.GONE);
                                noPicContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            });
            ArrayList tempSelectedAlbumIds = this.selectedAlbumIds;
            int mode = this.filterMode;
            if (this.filterMode == 3) {// 多媒体模式
                tempSelectedAlbumIds = null;
                mode = 3;
            } else {
                if (this.selectedAlbumIds != null && this.selectedAlbumIds.size() == 1
                        && ((String) this.selectedAlbumIds.get(0)).equals("-1")) {
                    // 如果默认全部图片,全部图片模式
                    if (this.filterMode == 1) {
                        tempSelectedAlbumIds = null;
                        mode = 3;
                    } else {
                        mode = 2;
                        tempSelectedAlbumIds = this.albumPaths;
                    }
                }
            }

            photoLoader.setMode(mode);

            photoLoader.setAlbumIds(tempSelectedAlbumIds);

            photoLoader.setExistingModels(photoList);
            photoLoader.setExcludedModels(selectedPhotos);
            photoLoader.setIdList(selectedVideos);
            photoLoader.startLoading();
        }
    }

    /**
     * Removes only the first row with that path.
     */
    private void removeFolderPhoto(String path) {
        for (int i = 0; i < photoItems.size(); i++) {
            if (photoItems.get(i).getPath().equals(path)) {
                photoItems.remove(i);
                break;
            }
        }
    }

    /**
     * Only for H5 callers: it registers for the save broadcast and then sends a ready broadcast,
     * so the sender knows a receiver is in place. A save marked unsuccessful closes the activity.
     * Otherwise the broadcast's photo list becomes the choice and is returned through
     * finishWithPhotos.
     */
    private void registerPhotoSaveReceiver2() {
        AppUtils.logDebug("registerPhotoSaveReceiver()");
        if (formH5) {
            photoSaveReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean success = intent.getBooleanExtra(CameraIntentKeys.resultExtra, false);
                    AppUtils.logDebug("onReceive() success = " + success);
                    if (success == false) {
                        finish();
                        return;
                    }
                    Bundle extras = intent.getExtras();
                    photoList = extras.getParcelableArrayList(CameraIntentKeys.photoInfoListExtra);
                    finishWithPhotos(photoList);
                }
            };
            registerAppReceiver(photoSaveReceiver, new IntentFilter(CameraIntentKeys.saveAction));
            sendBroadcast(new Intent(CameraIntentKeys.receiverReadyAction));
        }
    }

    /**
     * A preview-send broadcast submits the photo choice through removeDeletedPhotos unless a video
     * is chosen. This method also sets up the H5 save receiver.
     */
    private void registerVideoPreviewReceiver() {
        videoPreviewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("GalleryActivity.action_video_preview_send".equals(intent.getAction()) && !videoSelected) {
                    removeDeletedPhotos();
                }
            }
        };
        registerAppReceiver(videoPreviewReceiver, new IntentFilter("GalleryActivity.action_video_preview_send"));
        registerPhotoSaveReceiver2();
    }

    /**
     * RECEIVER_NOT_EXPORTED exists from API 33; with it, broadcasts from other apps do not reach
     * the receiver. Older versions use the plain registration.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

}
