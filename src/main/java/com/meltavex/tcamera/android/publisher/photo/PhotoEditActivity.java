/*
 * Runs the photo editor for one or more photos: the current photo is decoded into a preview,
 * filters are rendered through PhotoFilterProcessor, and stamp views are placed over it on a
 * TouchFrameLayout. Each photo's state (stamps, filter ordinal, strength percent, paths) lives in
 * a PhotoInfoModel in photoInfoList, and currentIndex selects the photo being edited. Before
 * another photo is shown or another editor opens, the current state is written back into its
 * model; resetImageData then reloads everything from the newly selected model. Beauty, smear and
 * tools edits run in other activities that return the whole list under request codes 1006, 1004
 * and 1005. Saving either runs in the background or records a finished path, and onPhotoSaveDone
 * opens the result screen once savingCount drops to zero.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.filter.gpuimage.util.CameraSettings;
import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.filter.gpuimage.util.FaceDetector;
import com.meltavex.filter.gpuimage.util.StickerState;
import com.meltavex.ketcamera.android.R;
import com.meltavex.networkdetection.util.FileUtils;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.dao.StampJsonDao;
import com.meltavex.tcamera.android.dao.StampDao;
import com.meltavex.tcamera.android.gallery.GalleryActivity;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.publisher.ResultPhotoActivity;
import com.meltavex.tcamera.android.publisher.camera.CameraIntentKeys;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.photo.stamp.Stamp;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampChildAdapter;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampEditCallback;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampAdapter;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampLibActivity;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampParser;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampSelectListener;
import com.meltavex.tcamera.android.publisher.photo.stamp.StampUtils;
import com.meltavex.tcamera.android.publisher.stampdownload.BitmapCache;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.publisher.stampdownload.StampImageSaver;
import com.meltavex.tcamera.android.publisher.stampdownload.StampManager;
import com.meltavex.tcamera.android.publisher.view.AbsHListView;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.HListScrollListener;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.publisher.view.OnItemLongClickListener;
import com.meltavex.tcamera.android.publisher.view.HListView;
import com.meltavex.tcamera.android.setting.PreferenceStore;
import com.meltavex.tcamera.android.ui.ConfirmDialog;
import com.meltavex.tcamera.android.ui.PhotoAlertDialog;
import com.meltavex.tcamera.android.ui.view.GuidePopup;
import com.meltavex.tcamera.android.ui.view.TouchFrameLayout;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DensityUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoEditActivity extends BaseFragmentActivity implements
        View.OnClickListener, StateListener,
        StampSelectListener, PhotoFilterListener {

    private static int magicFlag = 67875;
    private LinearLayout stampEditLayout;
    private EditText stampEditText;
    private Button editDoneButton;
    private InputMethodManager inputMethodManager;
    boolean autoLoad = true;
    ProgressDialog progressDialog;
    private HListView thumbList;
    private BroadcastReceiver photoSaveReceiver;
    /**
     * Number of background saves still pending. savePhotos and submitCurrentEdit raise it, their
     * callbacks lower it, and onPhotoSaveDone does nothing until it is back at zero.
     */
    int savingCount;
    private int uploadFromExtend;

    private PhotoAlertDialog editDialog;

    /**
     * Starts as MULTI, but readFromExtras switches it to SINGLE whenever it finds any extras. It
     * decides which title bar is built, the top bar height used in computeMaxImageSize, and
     * whether results are pushed to thumbAdapter.
     */
    private PhotoMode editMode = PhotoMode.MULTI;
    /**
     * Path of the file decoded for the current photo: the model's editedPath when that is
     * non-empty, otherwise its displayPath (see getDisplayPath).
     */
    String currentPhotoPath;
    /**
     * Upper limit on the number of photos in the batch. readFromExtras can lower it with the
     * max_count extra but never raise it above 9.
     */
    int maxCount = 9;
    /**
     * Copies of the stamps currently placed on photoLayout. When state is saved this list is
     * assigned by reference into the model's stamps field. resetImageData then gives this field a
     * fresh list, so the stored model keeps its own list.
     */
    ArrayList usedStamps = new ArrayList();
    private boolean defaultsLoaded = false;
    /**
     * Stamps waiting to be placed by resetImageLayout. They come from the stamp_list extra or from
     * the current model's saved stamps.
     */
    private ArrayList stampList2 = new ArrayList();
    /**
     * When true, addStampFromLibrary also inserts the stamp into stampPool and downloads it, and
     * resetImageLayout treats a list of several stamps as a group to show instead of placing each
     * one. It is set by readFromExtras and the 1008 result, and cleared by the other results.
     */
    private boolean restoreStamps = false;
    /**
     * True only while stampList2 came from the launching extras. Only then does resetImageLayout
     * check the first stamp's VIP, time-limit and usage-limit rules before placing anything.
     */
    private boolean hasIntentStamps = false;

    /**
     * Passed to every processPhoto call. Together with faceGaussianBlur it also makes hasEdits
     * true on its own, with no filter or stamp.
     */
    boolean darkCorner = false;
    boolean faceGaussianBlur = false;

    FilterMode filterType = FilterMode.NORMAL;

    /**
     * Filter strength from 0 to 1. Models store it as a truncated percent, so 0.756 is stored as
     * 75 and read back as 0.75.
     */
    float progress = 1.0f;
    boolean isLoading = false;
    boolean useFilter = false;
    private boolean useStamp = false;
    private boolean useSmear = false;

    /**
     * Set by stamp callbacks, filter taps, the strength slider and results from the other editors.
     * resetImageData clears it, and hasEdits counts filter, stamp or smear use only while it is
     * true.
     */
    boolean isDirty = false; // indicates whether we have edited once or not
    private boolean needPhotoTag;
    private BroadcastReceiver registerReceiver = null;
    // stamp pool
    protected ArrayList stampPool = new ArrayList();
    ArrayList stampGroupList = new ArrayList();
    /**
     * 1 when the STAMP_OFTEN entry sits at pool index 1, otherwise 0. New groups are inserted
     * right after this index.
     */
    int stampGroupIndex = 0;
    /**
     * Cache from a group id (a stamp's serverTime) to the child stamps loaded for it from
     * stampDao. It lets showStampGroup skip the database on a repeated tap.
     */
    Map stampGroups = new HashMap();
    /**
     * Recent stamps cached for the STAMP_OFTEN entry. They are loaded on first use and reused
     * while the list is non-empty.
     */
    ArrayList defaultStamps = new ArrayList();
    /**
     * Position of the strip item whose children are shown, or -1 once the child list is hidden. A
     * tap on the same position closes the child list instead of reopening it.
     */
    int selectedStampIndex = -1;
    boolean hasLayoutListener = false;
    private boolean stampAdded = false;
    /**
     * Set when no photo in the list can be edited. While true, almost every tap only shows a
     * toast.
     */
    boolean imageInvalid = false;
    private int lastPhotoIndex = -2;
    private FaceDetector faceDetector = null;
    private int phoneDirection = 0;

    /**
     * Compared with each pool stamp's serverTime in scrollToDefaultGroup after the pool loads.
     * Zero or below means no group is preselected.
     */
    long defaultGroupId = 0; // used to auto scroll to this group when editor start

    /**
     * Receives events from the placed stamp views. Most events only mark the photo dirty. A
     * selection goes to applyStamp, and a delete goes to removeStamp so usedStamps keeps matching
     * the views.
     */
    private StampEditCallback stampListener = new StampEditCallback() {

        @Override
        public void refresh() {
            isDirty = true;
        }

        @Override
        public void selectStamp(Stamp stamp) {
            applyStamp(stamp);
        }

        @Override
        public void setStampLayer(StampUtils stampUtils, int layer) {
        }

        @Override
        public void setStampVisible(StampUtils stampUtils, boolean flag) {
            hideStampChildList();
        }

        @Override
        public void onEditStart() {
            isDirty = true;
        }

        @Override
        public void onEditEnd() {
            isDirty = true;
        }

        @Override
        public void onStampDeleted() {
            isDirty = true;
        }

        @Override
        public void onZoomChanged() {
            isDirty = true;
        }

        @Override
        public void onStampEditDelete(Stamp stamp) {
            removeStamp(stamp);
        }

    };

    private int uploadFrom = 0;
    /**
     * Models of the batch, parceled to and from the other editors under photo_info_list. Each
     * result replaces the field with the returned list, so any reference taken before launching
     * goes stale.
     */
    ArrayList photoInfoList = new ArrayList();
    /**
     * Photos picked earlier that are not in the edit list. They are merged into
     * selected_photo_info_list when the gallery is opened to add more.
     */
    ArrayList selectedPhotoInfoList = new ArrayList();
    public int currentIndex = 0;
    private int requestCode = 0;
    private View backButton;
    private View nextButton;
    private int photoId = 0;
    /**
     * Fades the strength number out over 500 ms, using an animation built once. showProgressText
     * removes and reposts this runnable, so it runs only after the value has stayed unchanged for
     * 300 ms. The isFinishing check keeps it from touching views of a closing activity.
     */
    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && progressText != null) {
                if (fadeAnimation == null) {
                    fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
                    fadeAnimation.setDuration(500L);
                }
                progressText.clearAnimation();
                progressText.startAnimation(fadeAnimation);
                progressText.setVisibility(View.GONE);
            }
        }
    };

    TouchFrameLayout photoLayout;
    HListView filterList;

    FilterAdapter filterAdapter;
    /**
     * 引导Mask
     */
    GuidePopup guidePopup;
    /**
     * to place filterList and stampList
     */
    private FrameLayout twoListviewLayout;
    private View filterTab, stampTab, smearTab, toolTab, beautyTab;

    StampAdapter stampAdapter;
    private FrameLayout stampListLayout;
    HListView stampList;
    RelativeLayout stampLibLayout;
    LinearLayout stampLibSmallLayout, stampLibBigLayout;

    // child stamp list
    HListView stampChildList;
    StampChildAdapter stampChildAdapter;

    ImageView previewImage;
    private ProgressBar previewProgress;
    TextView progressText;
    AlphaAnimation fadeAnimation;

    // 数据库
    private StampJsonDao stampJsonDao;
    StampDao stampDao;
    private StampParser stampLibrary;

    private FilterMode filterTypeFromIntent;
    private StickerType stickerType;
    private StickerState dyStickerHelper;
    private DyStickersParam stickersParam;
    private int stickerIndex;
    private DystickerChirdInfo currentDysticker;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Preview-sized decode of currentPhotoPath that is given to the filter processor. It stays
     * null until a decode succeeds.
     */
    Bitmap sourceBitmap;
    private PhotoDialogBuilder toolsHelper;
    /**
     * On-screen size of photoLayout, computed by resetImageLayout. imageWidth is also stored as
     * the model's displayWidth and sent as the version field of save requests.
     */
    private int imageWidth, imageHeight;
    /**
     * Largest area the photo may fill on screen, computed in computeMaxImageSize.
     */
    private int maxImageWidth, maxImageHeight;
    private FrameLayout imageOutFrame;
    private RelativeLayout imageRootLayout;
    private View thumbLayout;
    private View darkTitleBar;

    private SaveThread saveThread;
    private SaveHandler photoSaver;

    PhotoEditThumbAdapter thumbAdapter;

    /**
     * Writes the current state into the model and opens the beauty editor, whose result comes back
     * under 1006. It does nothing while the preview spinner shows or when currentIndex is outside
     * the list.
     */
    private void openBeautyEditor() {
        if (previewProgress.getVisibility() == View.VISIBLE
                || photoInfoList == null
                || currentIndex < 0
                || currentIndex >= photoInfoList.size()) {
            return;
        }

        // Stamp views are committed before usedStamps is stored and the list is parceled, so the
        // beauty editor receives the state as it stands now.
        StampUtils.commitStamps(photoLayout);
        ((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps = usedStamps;
        ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterType = filterType
                .ordinal();
        ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterProgress = (int) (progress * 100f);

        Intent i = new Intent(this, PhotoBeautyActivity.class);
        i.putParcelableArrayListExtra("photo_info_list", photoInfoList);
        i.putExtra("index", currentIndex);
        startActivityForResult(i, 1006);
        ActivityTransition.apply(this, true,
                TransitionStyle.PUBLISHER_SHOW);

    }

    /**
     * Fits the photo inside maxImageWidth × maxImageHeight, then places any waiting stamps. Aspect
     * ratios are compared by cross-multiplying integers, with no division. Example with a
     * 1080×1500 area: a 480×720 photo gives 720·1080 = 777600 ≥ 480·1500 = 720000, so it is bound
     * by height and gets 1500·480/720 = 1000 × 1500. A 480×640 photo gives 691200 < 720000, so it
     * is bound by width and gets 1080 × 1440.
     */
    private void resetImageLayout() {
        // Photo dimensions are known only after loadBitmap succeeds. Returning here avoids
        // dividing by zero and laying out with no bitmap.
        if (photoWidth == 0 || photoHeight == 0)
            return;

        Log.d("PhotoEditActivity", "resetImageLayout photoWidth = " + photoWidth
                + " photoHeight = " + photoHeight + " mMaxImageWidth = "
                + maxImageWidth + " mMaxImageHeight = " + maxImageHeight);

        if (photoHeight * maxImageWidth >= photoWidth * maxImageHeight) {
            imageWidth = maxImageHeight * photoWidth / photoHeight;
            imageHeight = maxImageHeight;
        } else {
            imageWidth = maxImageWidth;
            imageHeight = maxImageWidth * photoHeight / photoWidth;
        }

        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) photoLayout
                .getLayoutParams();
        lp1.width = imageWidth;
        lp1.height = imageHeight;
        photoLayout.setLayoutParams(lp1);

        // The outer frame always spans the screen's short side and the full height limit, whatever
        // the photo's ratio.
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imageOutFrame
                .getLayoutParams();
        lp2.width = DeviceInfo.shortSide;
        lp2.height = maxImageHeight;
        imageOutFrame.setLayoutParams(lp2);

        // stamps passed in are only added when they are usable
        boolean needAddStamps = !hasIntentStamps || stampList2.isEmpty()
                || (((Stamp) stampList2.get(0)).vipLevel != 1 || StampBitmapUtil.isVip())
                && (((Stamp) stampList2.get(0)).limitedTimeFlag != 1
                || ((Stamp) stampList2.get(0)).endTime >= System.currentTimeMillis())
                && !StampManager.checkStampLimit((Stamp) stampList2.get(0), this);

        if (!needAddStamps)
            return;

        if (stampList2.size() == 1) {
            addStampFromLibrary((Stamp) stampList2.get(0));
        } else if (stampList2.size() > 1) {
            // Without restore, every stamp is placed as a view. With restore, the first stamp's
            // serverTime is used as a group id and only that group's child list is loaded and
            // shown; nothing is placed.
            if (!restoreStamps) {
                for (Iterator it = stampList2.iterator(); it.hasNext(); ) {
                    Stamp stamp1 = (Stamp) it.next();
                    addStampFromLibrary(stamp1);
                }
            } else {
                if (stampList2 != null && stampList2.size() > 0) {
                    final long groupId = ((Stamp) stampList2.get(0)).serverTime;
                    if (groupId > 0) {
                        // The group query runs on a background thread and its result is handled on
                        // the main thread. Each consumer gets its own copy of the list, so caching
                        // it in stampGroups does not share it with the child adapter.
                        new AsyncTask<Void, Void, ArrayList>() {
                            @Override
                            protected ArrayList doInBackground(Void... params) {
                                try {
                                    return (ArrayList) stampDao.getByGroup(PhotoEditActivity.this, groupId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(ArrayList result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    onStampGroupLoaded(new ArrayList(result));
                                    showLoadedStampGroup(new ArrayList(result));
                                }
                            }
                        }.execute();
                    }
                }

            }
        }
    }

    /**
     * Saves the current photo and then opens the result screen. Three paths: real edits other than
     * smear alone go to a background SaveThread. No filter and no stamp (unchanged or smear only)
     * records the current file. A filter or stamp that is in use but not dirty records the model's
     * originalPath. Afterwards it logs the chosen filter and every stamp id in the batch.
     */
    private void savePhotos() {
        // The progress dialog is shown before any path runs. onPhotoSaveDone dismisses it only
        // while it is showing, which lets it tell a final save from a save done while switching
        // photos.
        if (imageEditor == null || imageEditor.isProcessing() || isLoading)
            return;

        progressDialog.show();
        if (hasEdits() && !isSmearOnly()) {
            photoSaver = new SaveHandler(this);
            saveThread = new SaveThread(this, photoSaver);
            // Raising the count before the thread starts keeps an early callback from seeing zero
            // and opening the result screen too soon.
            ++savingCount;
            saveThread.start();
        } else if (!useFilter && !useStamp) {
            // An already edited photo is copied to a new file in the save directory, named with a
            // timestamp, and its EXIF attributes are copied too. If the copy fails, only the
            // dialog is dismissed and nothing is recorded.
            if (((PhotoInfoModel) photoInfoList.get(currentIndex)).editedPath != null) {
                // copy the photo to a new file and keep its EXIF data
                String dateString = new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date());
                String newName = dateString + ".jpg";
                String destPath = AppUtils.getSaveDir((String) null) + File.separator + newName;
                if (FileUtils.copyFile(
                        currentPhotoPath, destPath)) {

                    ImageCompressor.copyExifAttributes(currentPhotoPath,
                            destPath);
                    onLastEditDone(destPath);
                } else {
                    progressDialog.dismiss();
                }
            } else {
                onLastEditDone(currentPhotoPath);
            }
        } else {
            onLastEditDone(((PhotoInfoModel) photoInfoList.get(currentIndex)).originalPath);
        }
        final ComboEffect effect;
        // Before the filter tab has been opened there is no adapter, so the filter name is found
        // by scanning every filter item for the first one whose mode equals filterType.
        if (filterAdapter == null
                || filterAdapter.getItem(filterAdapter.getSelectedIndex()) == null) {

            ArrayList list = StampBitmapUtil
                    .getFilterItemsAll(true);
            for (int i = 0; i < list.size(); i++) {
                FilterMode fm = ((ComboEffect) list.get(i)).filter;
                if (filterType == fm) {
                    OpLog.create("Tj").action("Ac")
                            .extra(((ComboEffect) list.get(i)).filterName).send();
                    break;
                }
            }
        } else {
            effect = (ComboEffect) filterAdapter.getItem(filterAdapter
                    .getSelectedIndex());
            if (effect != null) {
                OpLog.create("Tj").action("Ac")
                        .extra(effect.filterName).send();

            }
        }
        // The edit event is logged once when the current photo has edits now or was edited before.
        // After that, one event per stamp id is logged for every photo in the batch.
        if (hasEdits() || ((PhotoInfoModel) photoInfoList.get(currentIndex)).editedPath != null)
            OpLog.create("Tb").action("Ab")
                    .value("1").send();
        for (int i = 0; i < photoInfoList.size(); i++) {
            if (((PhotoInfoModel) photoInfoList.get(i)).stamps != null) {
                for (int j = 0; j < ((PhotoInfoModel) photoInfoList.get(i)).stamps.size(); j++) {
                    OpLog.create("Tb").action("Ac")
                            .extra(((Stamp) (((PhotoInfoModel) photoInfoList.get(i)).stamps.get(j))).stampId).send();
                }
            }
        }

    }

    /**
     * Draws the placed stamp views onto source through StampUtils, passing photoWidth and the
     * preview's width. It returns null for a null source and for any failure, including running
     * out of memory, so callers must handle null.
     */
    Bitmap composeBitmap(Bitmap source) {
        Bitmap result = null;
        if (source == null) {
            return result;
        }
        try {
            result = StampUtils.composeBitmap(source, photoLayout,
                    photoWidth, previewImage.getWidth());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Opens ResultPhotoActivity (request 1007) only when the progress dialog is showing and
     * savingCount is zero. Example: with two saves pending, the first callback lowers the count to
     * 1 and nothing happens; the second lowers it to 0, dismisses the dialog and opens the result.
     */
    final void onPhotoSaveDone() {
        Log.d("PhotoEditActivity", "onPhotoSaveDone mSavingCount = "
                + savingCount);

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                Log.d("PhotoEditActivity", "onPhotoSaveDone mProgressDialog isShowing");

                if (savingCount == 0) {
                    progressDialog.dismiss();
                    ResultPhotoActivity
                            .start(PhotoEditActivity.this,
                                    photoInfoList, currentIndex,
                                    currentDysticker, 1007);
                }
            }
        }
    }

    final void refreshImageEditor() {
        imageEditor.refresh();
    }

    PhotoFilterProcessor imageEditor;

    /**
     * 设置滤镜相关数据
     */
    final String loadCurrentPhoto() {
        String displayPath = "";

        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= photoInfoList.size()) {
            currentIndex = photoInfoList.size() - 1;
        }

        if (photoInfoList != null && photoInfoList.size() > 0) {
            if (TextUtils.isEmpty(((PhotoInfoModel) photoInfoList
                    .get(currentIndex)).displayPath))
                return displayPath;

            displayPath = getDisplayPath(((PhotoInfoModel) photoInfoList
                    .get(currentIndex)));

            // Saved stamps belong to the photo itself, so hasIntentStamps is cleared and
            // resetImageLayout places them without the VIP and limit checks.
            if (((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps != null) {
                stampList2 = ((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps;
                hasIntentStamps = false;
            } else {
                if (uploadFromExtend == 1) {
                }
            }
            filterType = StampBitmapUtil.getFilterType(((PhotoInfoModel) photoInfoList
                    .get(currentIndex)).filterType);
            // Percent back to a fraction, e.g. a stored 75 becomes 0.75.
            progress = ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterProgress / 100f;

            if (filterType == FilterMode.NORMAL) {
                useFilter = false;
            } else {
                useFilter = true;
            }

            // The flag is set when the result differs from the original; resetImageData clears it
            // again later.
            if (((PhotoInfoModel) photoInfoList.get(currentIndex)).originalPath
                    .equals(((PhotoInfoModel) photoInfoList.get(currentIndex)).displayPath)) {
                isDirty = false;
            } else {
                isDirty = true;
            }
            // Media store id of the display path. It fills an empty model id when the photo's
            // state is stored later.
            photoId = ImageCompressor.getImageIdByPath(TCameraApplication.getContext(),
                    ((PhotoInfoModel) photoInfoList.get(currentIndex)).displayPath);

        }

        return displayPath;
    }

    /**
     * 重制图片
     */
    final void resetImageData() {
        Log.d("PhotoEditActivity", "resetImageData");

        if (photoInfoList != null && photoInfoList.size() > 0) {
            if (TextUtils.isEmpty(((PhotoInfoModel) photoInfoList
                    .get(currentIndex)).displayPath)) {
                return;
            }

            // Removing a child shifts the later children down by one, so i is stepped back.
            // Without that, two stamp views next to each other would leave the second one in
            // place.
            for (int i = 0; i < photoLayout.getChildCount(); i++) {
                View v = photoLayout.getChildAt(i);
                if (v instanceof StampUtils) {
                    photoLayout.removeViewAt(i);
                    i--;
                }
            }

            currentPhotoPath = getDisplayPath(((PhotoInfoModel) photoInfoList
                    .get(currentIndex)));

            Log.i("PhotoEditActivity", "resetImageData mCurPhotoPath = "
                    + currentPhotoPath);

            if (((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps != null) {
                stampList2 = ((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps;
            } else {
                stampList2 = new ArrayList();
            }

            Log.i("PhotoEditActivity",
                    "resetImageData mDefaultStampList.size = "
                            + stampList2.size());

            // A new list rather than clear(): the previous photo's model may hold the old list by
            // reference, and clearing it would erase that photo's stamps.
            usedStamps = new ArrayList();
            // Indexes FilterMode.values() directly with the stored ordinal, so the value must be a
            // valid ordinal or this throws.
            filterType = FilterMode.values()[((PhotoInfoModel) photoInfoList
                    .get(currentIndex)).filterType];

            Log.i("PhotoEditActivity", "resetImageData mFilterType = "
                    + filterType.ordinal());

            progress = ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterProgress / 100f;

            Log.i("PhotoEditActivity", "resetImageData fProgress = " + progress);

            if (filterType == FilterMode.NORMAL) {
                useFilter = false;
            } else {
                useFilter = true;
            }

            Log.i("PhotoEditActivity", "resetImageData mUseFilter = "
                    + useFilter);

            photoId = ImageCompressor.getImageIdByPath(TCameraApplication
                    .getContext(), ((PhotoInfoModel) photoInfoList.get(currentIndex)).displayPath);

            // Decoding sets photoWidth and photoHeight, which resetImageLayout needs, so the
            // decode has to come before the layout.
            sourceBitmap = loadBitmap(true);
            imageEditor.setOriginBitmap(sourceBitmap);
            previewImage.setImageBitmap(sourceBitmap);
            resetImageLayout();


            imageEditor
                    .setColorAdjust(((PhotoInfoModel) photoInfoList
                            .get(currentIndex)).brightness,
                            ((PhotoInfoModel) photoInfoList
                                    .get(currentIndex)).contrast,
                            ((PhotoInfoModel) photoInfoList
                                    .get(currentIndex)).saturation);

            if (filterAdapter != null) {
                filterAdapter.setPath(currentPhotoPath);
                // first we need to determine which filter type we use
                int pos = filterAdapter
                        .indexOfFilter(filterType);
                filterAdapter.setSelectedIndex(pos);
            }

            // Cleared before the render below, so reapplying a saved filter is not counted as a
            // new edit.
            isDirty = false;
            // Renders only when a filter is in use or the processor reports a filter ready.
            // Otherwise the plain decode set above stays in the preview.
            if (useFilter || imageEditor.isFilterReady()) {
                imageEditor.processPhoto(filterType, progress, comboEffect,
                        darkCorner, faceGaussianBlur);
            }

            onEditStateChanged(false);
        }
    }

    /**
     * 显示贴纸效果
     */
    private void showStampChildren(long groupId, List stamps) {
        stampChildAdapter.setStamps(groupId, stamps);
        if (stampChildAdapter.getCount() > 0) {
            stampChildList.setSelection(0);
        }
        if (!stampChildList.isShown()) {
            stampChildList.setVisibility(View.VISIBLE);
        }
    }

    ComboEffect comboEffect;

    /**
     * True only when the processor exists and one of these holds: a filter, stamp or smear is in
     * use and isDirty is set; the processor reports a filter ready; dark corner is on; or face
     * blur is on. Example: a stamp placed and then reloaded (useStamp true, isDirty false) with no
     * other flag gives false.
     */
    private boolean hasEdits() {
        return imageEditor != null
                && (((useFilter || useStamp || useSmear) && isDirty) || (imageEditor.isFilterReady())
                || darkCorner || faceGaussianBlur);
    }

    /**
     * Smear is the only change and no filter is ready. It is called only after hasEdits is true,
     * which already proves imageEditor is non-null.
     */
    private boolean isSmearOnly() {
        return !useFilter && !useStamp && useSmear && !imageEditor.isFilterReady();
    }

    /**
     * Leaves without saving. When the settings say originals are not kept and editing follows
     * capture, it also removes the newest image from the media store.
     */
    final void discardEdit() {
        cancelEdit();
        if (!new CameraPrefs(TCameraApplication.getAppContext()).isSaveOriginalImg()
                && new CameraPrefs(TCameraApplication.getAppContext()).isGotoPhotoEdit())
            deleteLatestMediaImage();
    }

    /**
     * 退出编辑，不保存
     */
    final void cancelEdit() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photo_info_list", photoInfoList);

        setResult(RESULT_CANCELED, intent);
        finishAndRemoveStack(true, false);
    }

    /**
     * Saves the edits of the current photo in the background.
     */
    private void submitCurrentEdit() {
        String destPath = ImageCompressor.getJpegPath(new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date()));
        EditedPhotoInfo info = new EditedPhotoInfo();
        info.originalPath = currentPhotoPath;
        info.editedPath = destPath;
        info.index = currentIndex;
        info.version = imageWidth;
        info.filterType = filterType.ordinal();
        info.opacity = (int) (progress * 100f);
        info.smoothLevel = ((PhotoInfoModel) photoInfoList.get(currentIndex)).brightness;
        info.whitenLevel = ((PhotoInfoModel) photoInfoList.get(currentIndex)).contrast;
        info.eyeLevel = ((PhotoInfoModel) photoInfoList.get(currentIndex)).saturation;
        if (!usedStamps.isEmpty()) {
            info.stamps = new Stamp[usedStamps.size()];
            info.stampMatrices = new Matrix[usedStamps.size()];
            info.undoMatrices = new Matrix[usedStamps.size()];
            StampUtils.fillEditedInfo(photoLayout, info, 1.0f);
        }
        // Raised before submitting, so a quick callback cannot lower the count below the number of
        // saves still running.
        savingCount++;
        PhotoEditProcessor.submit(info, new PhotoSaveListener() {
            @Override
            public void onSaveFailed() {
                Log.e("PhotoEditActivity", "saveEditedPhoto onSaveFailed");
                savingCount--;
                onPhotoSaveDone();
            }

            @Override
            public void onSaveSucceeded(String originPhotoPath, String savePath, int photoIndex) {
                Log.d("PhotoEditActivity", "saveEditedPhoto onSaveSuccess originPhotoPath = " + originPhotoPath + " savePath = " + savePath + " photoIndex = " + photoIndex);
                // Once the activity is finishing, the result is dropped and neither the model nor
                // the counter is touched.
                if (isFinishing()) {
                    return;
                }
                // photoIndex must be a valid index into photoInfoList. The saved path becomes the
                // photo's result before the edited-photo service starts.
                if (photoInfoList != null && thumbAdapter != null) {
                    ((PhotoInfoModel) photoInfoList.get(photoIndex)).originalPath = savePath;
                    thumbAdapter.notifyDataSetChanged();
                    startEditedPhotoService((PhotoInfoModel) photoInfoList.get(photoIndex));
                }
                savingCount--;
                onPhotoSaveDone();
            }
        }, darkCorner, this.faceGaussianBlur);
    }

    /**
     * Deletes the latest image entry of the media store.
     */
    final void deleteLatestMediaImage() {
        String[] projection = {"_id", "datetaken"};
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                "datetaken DESC");
        if (cursor != null) {
            boolean found;
            if (PreferenceStore.getInstance().isOriginalEdited()) {
                found = cursor.moveToPosition(1);
            } else {
                found = cursor.moveToPosition(0);
            }
            PreferenceStore.getInstance().setOriginalEdited(false);
            // An empty media store has no row to delete.
            if (found)
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "_id=" + cursor.getString(0), null);
        }
    }

    /**
     * Results arrive by request code: 1007 result screen, 1003 gallery picker, 1004 smear, 1005
     * tools, 1006 beauty, 1008 stamp library. Results from the editors replace photoInfoList,
     * clear restoreStamps and reload through resetImageData, then mark the photo dirty again
     * because the reload cleared the flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1007) {
            // Coming back from the result screen only acts on a cancel that carries data,
            // restoring both the list and the index the result screen held.
            if (resultCode == RESULT_CANCELED && data != null) {
                photoInfoList = data
                        .getParcelableArrayListExtra("photo_info_list");
                currentIndex = data.getIntExtra("index", 0);
                restoreStamps = false;

                switch (editMode) {
                    case MULTI:
                        thumbAdapter.setItems(photoInfoList);
                        break;
                    default:
                        break;
                }

                resetImageData();
                isDirty = true;
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList list = data
                        .getParcelableArrayListExtra("photo_info_list");

                // The old size is the index of the first new photo. Example: 3 photos plus 2
                // picked gives lastIndex 3, and the editor switches to the fourth photo.
                int lastIndex = photoInfoList.size();
                photoInfoList.addAll(list);
                thumbAdapter.setItems(photoInfoList);

                PhotoInfoModel svo = (PhotoInfoModel) photoInfoList
                        .get(lastIndex);

                // If the first new photo cannot be edited, the editor switches only when the batch
                // was previously flagged invalid. It then moves to the first valid photo, and -1
                // keeps the flag set.
                if (StampBitmapUtil.isPhotoSupported(svo)) {
                    imageInvalid = false;
                    switchToPhoto(lastIndex);
                    if (svo.originalPath.equals(svo.displayPath)) {
                        isDirty = false;
                    } else {
                        isDirty = true;
                    }
                } else {
                    lastPhotoIndex = StampBitmapUtil
                            .indexOfValidPhoto(photoInfoList);
                    if (lastPhotoIndex == -1) {
                        imageInvalid = true;
                    } else {
                        if (imageInvalid) {
                            imageInvalid = false;
                            lastIndex = lastPhotoIndex;
                            svo = (PhotoInfoModel) photoInfoList.get(lastIndex);
                            switchToPhoto(lastIndex);
                            if (svo.originalPath.equals(svo.displayPath)) {
                                isDirty = false;
                            } else {
                                isDirty = true;
                            }
                        }
                    }
                }

                // Scrolls the thumbnail strip to its end so the new photos come into view.
                thumbList.setSelection(thumbAdapter.getCount());

            }
        } else if (requestCode == 1004) {
            if (resultCode == RESULT_OK && data != null) {
                photoInfoList = data
                        .getParcelableArrayListExtra("photo_info_list");

                switch (editMode) {
                    case MULTI:
                        thumbAdapter.setItems(photoInfoList);
                        break;
                    default:
                        break;
                }

                restoreStamps = false;

                // 重新设置涂写状态
                resetImageData();
                // Set after resetImageData so the returned edits count as smear in hasEdits and
                // isSmearOnly.
                useSmear = true;
                isDirty = true;
            }

        } else if (requestCode == 1005) {
            if (resultCode == RESULT_OK && data != null) {
                photoInfoList = data
                        .getParcelableArrayListExtra("photo_info_list");

                switch (editMode) {
                    case MULTI:
                        thumbAdapter.setItems(photoInfoList);
                        break;
                    default:
                        break;
                }

                restoreStamps = false;

                resetImageData();
                isDirty = true;
            }
        } else if (requestCode == 1006) {
            if (resultCode == RESULT_OK && data != null) {
                photoInfoList = data
                        .getParcelableArrayListExtra("photo_info_list");

                switch (editMode) {
                    case MULTI:
                        thumbAdapter.setItems(photoInfoList);
                        break;
                    default:
                        break;
                }
                restoreStamps = false;

                resetImageData();
                // The beauty result is tracked with the same smear flag as the smear editor.
                useSmear = true;
                isDirty = true;
            }
        } else if (requestCode == 1008) {
            if (resultCode == RESULT_OK && data != null) {
                // Restore mode makes addStampFromLibrary insert the chosen stamp into the strip as
                // well as place it. Its group is then loaded by the first group stamp's serverTime
                // and shown.
                restoreStamps = true;
                Stamp stamp = data.getParcelableExtra("stamp");
                addStampFromLibrary(stamp);
                ArrayList group = data.getParcelableArrayListExtra("group_stamp");
                if (group != null && group.size() > 0) {
                    final long groupId = ((Stamp) group.get(0)).serverTime;
                    if (groupId > 0) {
                        new AsyncTask<Void, Void, ArrayList>() {
                            @Override
                            protected ArrayList doInBackground(Void... params) {
                                try {
                                    return (ArrayList) stampDao.getByGroup(PhotoEditActivity.this, groupId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(ArrayList o) {
                                super.onPostExecute(o);
                                if (o != null) {
                                    onStampGroupLoaded(new ArrayList(o));
                                    showLoadedStampGroup(new ArrayList(o));
                                }
                            }
                        }.execute();

                    }
                }
            }
        }

    }

    private void onEditStateChanged(boolean dirty) {

    }

    /**
     * Prefers the edited file when one exists, so repeated edits build on the last saved result.
     */
    private String getDisplayPath(PhotoInfoModel svo) {
        String path = svo.displayPath;
        // 已经编辑过的图片
        if (!TextUtils.isEmpty(svo.editedPath)) {
            path = svo.editedPath;
        }

        return path;
    }

    /**
     * The preview path decodes scaled with the 480 limit, the other path loads a thumbnail. Photo
     * dimensions are updated only on success, so a failed decode keeps the previous values.
     */
    Bitmap loadBitmap(boolean preview) {
        Bitmap bitmap;
        if (preview) {
            bitmap = StampBitmapUtil.decodeScaledBitmap(currentPhotoPath,
                    480, null);
        } else {
            bitmap = StampBitmapUtil.loadThumbnail(currentPhotoPath);
        }

        if (bitmap != null) {
            photoWidth = bitmap.getWidth();
            photoHeight = bitmap.getHeight();
            AppUtils.logDebug("source bitmap.getWidth()="
                    + bitmap.getWidth() + " bitmap.getHeight()=" + bitmap.getHeight());
        }

        return bitmap;
    }

    /**
     * Keeps the first occurrence of each element by equals and hashCode and preserves order.
     * Example: [A, B, A, C] becomes [A, B, C]. Used on stampPool so the STAMP_LIB entry keeps
     * index 0.
     */
    public static ArrayList removeDuplicates(ArrayList s) {

        Set tempSet = new HashSet();
        ArrayList l = new ArrayList();

        for (Iterator iterator = s.iterator(); iterator.hasNext(); ) {
            Object listElement = iterator.next();
            if (tempSet.add(listElement)) {
                l.add(listElement);
            }
        }
        return l;
    }

    private int photoWidth; // 原图宽
    private int photoHeight; // 原图高

    /**
     * 显示滤镜效果
     */
    private void applyFilterIndex(int pos) {

        filterAdapter.setSelectedIndex(pos);

        filterAdapter.notifyDataSetChanged();
        imageEditor.processPhoto(filterType, progress, comboEffect,
                darkCorner, this.faceGaussianBlur);

    }

    /**
     * Reads launch parameters from the saved bundle when there is one, otherwise from the intent
     * extras. Whenever extras exist it also sets restore mode and SINGLE mode, configures the
     * sticker and face-detection state held statically by StickerFilter, and creates the face
     * detector once.
     */
    private void readFromExtras(Bundle savedInstanceState) {
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }

        if (extras != null) {
            stampList2 = extras.getParcelableArrayList("stamp_list");
            if (stampList2 == null) {
                stampList2 = new ArrayList();
            } else {
                hasIntentStamps = true;
            }

            restoreStamps = true;
            darkCorner = extras.getBoolean("is_dark_corner", false);
            faceGaussianBlur = extras.getBoolean("is_face_gaussian_blur",
                    false);
            defaultGroupId = extras.getLong("default_select_group_id");
            // A missing key reads as 0, so the first FilterMode is used.
            filterType = FilterMode.values()[extras.getInt("filter_type")];

            needPhotoTag = extras.getBoolean("need_photo_tag", false);
            uploadFrom = extras.getInt("upload_from", 0);
            uploadFromExtend = extras.getInt("upload_from_extend_extra");
            currentDysticker = extras
                    .getParcelable("mCurrentUseDysticker");

            // A missing list becomes an empty list, so later size checks never meet null.
            if (((ArrayList) extras
                    .getParcelableArrayList("photo_info_list")) != null) {
                photoInfoList = extras
                        .getParcelableArrayList("photo_info_list");
            } else {
                photoInfoList = new ArrayList();
            }

            selectedPhotoInfoList = extras
                    .getParcelableArrayList("selected_photo_info_list");

            if (selectedPhotoInfoList == null) {
                selectedPhotoInfoList = new ArrayList();
            }

            // The index always comes from the launching intent, even when restoring from a saved
            // bundle.
            currentIndex = getIntent().getIntExtra("index", 0);
            Log.d("PhotoEditActivity", "photoUploadFrom = " + uploadFrom);
            AppUtils.logDebug("photoUploadFrom:" + uploadFrom);
            requestCode = extras.getInt("request_code", 0);
            // Keeps the smaller limit. Example: an extra of 5 lowers 9 to 5, while an extra of 12
            // leaves 9.
            int count = extras.getInt("max_count", 9);
            if (count < this.maxCount) {
                this.maxCount = count;
            }
            editMode = PhotoMode.SINGLE;


            stickerType = StickerType.fromString(extras
                    .getString("stickerType"));
            filterTypeFromIntent = FilterMode.fromString(extras
                    .getString("filterType"));
            // Stored as a long and narrowed to int for the frame count.
            stickerIndex = (int) extras.getLong("stickerCurrentIndex");
            stickersParam = extras.getParcelable("stickersParam");
            dyStickerHelper = new StickerState(
                    TCameraApplication.getContext(), false);
            dyStickerHelper.load(stickersParam);
            phoneDirection = extras.getInt("phoneDirection");

            // The detector is created and initialised only once, then shared through
            // StickerFilter's static setters. onDestroy releases it.
            if (faceDetector == null) {
                faceDetector = new FaceDetector(this);
                faceDetector.init();
            }
            StickerFilter.setFaceDetector(faceDetector);
            StickerFilter.setFilterMode(filterTypeFromIntent);
            StickerFilter.setStickerType(stickerType);
            StickerFilter.getFaceDetector().setFrameCount(
                    stickerIndex);
            StickerFilter.setFrameSource(dyStickerHelper);
            StickerFilter.setRotation(phoneDirection);
        }

    }

    /**
     * Writes bitmap as a JPEG at quality 100 through an 8 KB buffer. It returns true only when
     * compress reports success. Every other case, including a null bitmap, returns false; the
     * stream is closed at the end and toasts show for file errors.
     */
    boolean saveBitmap(Bitmap bitmap, String fileDirectory) {
        boolean saveSucceed = false;
        if (bitmap != null) {

            OutputStream out = null;

            try {
                out = new BufferedOutputStream(new FileOutputStream(
                        fileDirectory), 8192);

                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        out);

                if (compressed) {
                    out.close();
                    return true;
                }

            } catch (FileNotFoundException e) {

                e.printStackTrace();
                Toast.makeText(PhotoEditActivity.this, "创建合成文件失败",
                        Toast.LENGTH_SHORT).show();
            } catch (IOException e) {

                e.printStackTrace();
                Toast.makeText(PhotoEditActivity.this, "保存合成文件失败",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        }

        return saveSucceed;
    }


    /**
     * Shows the strength number and delays its fade. Each call cancels the pending fade first, so
     * fast slider changes keep the number on screen.
     */
    private void showProgressText(int progress) {

        String progressString = String.valueOf(progress);
        TCameraApplication.getHandler()
                .removeCallbacks(hideProgressRunnable);
        progressText.clearAnimation();
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progressString);
        TCameraApplication.getHandler().postDelayed(hideProgressRunnable, 300);
    }

    /**
     * Asks PhotoSaveService to render the final version of one photo. Nothing is started when its
     * stamps include a marked stamp. Otherwise one job is queued only when originalPath differs
     * from displayPath or sticker info is present (hasStamp and dysticker mean the reverse of
     * their names), and the service is started even with an empty list.
     */
    private void startEditedPhotoService(PhotoInfoModel inputItem) {
        ArrayList list = new ArrayList();
        if (!StampImageSaver.containsMarkedStamp(inputItem.stamps)) {
            boolean hasStamp = inputItem.originalPath
                    .equals(inputItem.displayPath);
            boolean dysticker = TextUtils.isEmpty(inputItem.stickerInfo);
            if (!hasStamp || !dysticker) {
                // The output path is created once and kept in the model, so later saves of the
                // same photo reuse it.
                if (TextUtils.isEmpty(inputItem.savePath)) {
                    String dateString = new SimpleDateFormat("yyyyMMddHHmmss")
                            .format(new Date());
                    String newName = "edited_" + dateString;
                    inputItem.savePath = ImageCompressor
                            .getJpegPath(newName);
                }

                EditedPhotoInfo info = new EditedPhotoInfo();
                info.originalPath = inputItem.originalPath;
                info.editedPath = inputItem.savePath;
                info.stickerInfo = inputItem.stickerInfo;
                info.version = inputItem.displayWidth;

                list.add(info);
            }

            Intent intent = new Intent(this, PhotoSaveService.class);
            intent.putParcelableArrayListExtra("photo_list", list);
            startService(intent);
        }
    }

    /**
     * 更新图片
     */
    void onLastEditDone(String saveFile) {
        Log.d("Wyy_Publisher", "onLastEditDone saveFile = " + saveFile);
        if (photoInfoList != null && photoInfoList.size() > 0) {
            if (currentIndex < photoInfoList.size()) {
                if (TextUtils.isEmpty(((PhotoInfoModel) photoInfoList.get(currentIndex)).id)) {
                    ((PhotoInfoModel) photoInfoList.get(currentIndex)).id = photoId + "";
                }
                ((PhotoInfoModel) photoInfoList.get(currentIndex)).originalPath = saveFile;
                ((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps = usedStamps;
                ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterType = filterType
                        .ordinal();
                ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterProgress = (int) (progress * 100f);
                ((PhotoInfoModel) photoInfoList.get(currentIndex)).displayWidth = imageWidth;
            }

            TCameraApplication
                    .getContext()
                    .sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                    .parse("file://" + saveFile)));

            onPhotoSaveDone();
        }

    }

    int thumbWidth;

    /**
     * Handles a loaded group, whose first stamp carries the group id in serverTime; zero is
     * ignored. A group not yet in the strip is inserted after the fixed entries, selected and
     * downloaded. The child list is cached and shown only the first time that id is seen.
     */
    private void onStampGroupLoaded(ArrayList stamps) {
        if (stamps == null || stamps.size() <= 0)
            return;

        Stamp groupStamp = ((Stamp) stamps.get(0));
        long groupId = groupStamp.serverTime;

        if (groupId == 0)
            return;

        if (!StampManager.containsStamp(stampPool, groupStamp)) {
            stampPool.add(stampGroupIndex + 1, groupStamp);
            selectedStampIndex = stampGroupIndex + 1;
            stampAdapter.setSelectedStamp(groupStamp);
            stampAdapter.setStamps(stampPool);
            StampManager.downloadStampInBackground(groupStamp);
        }

        // An id that is already cached means the group was shown before. showLoadedStampGroup,
        // called after this, shows it again.
        if (stampGroups == null || stampGroups.containsKey(groupId))
            return;

        stampGroups.put(groupId, stamps);
        showStampGroup(groupStamp);
    }

    /**
     * Moves editing to photo index. GIFs and photos with an unsupported aspect ratio are refused
     * with a toast. The outgoing photo's state is stored in its model first: with edits, smear
     * alone keeps the current file and any other edit is saved in the background. Then
     * currentIndex changes and resetImageData loads the new photo.
     */
    private void switchToPhoto(int index) {
        PhotoInfoModel model = (PhotoInfoModel) photoInfoList.get(index);
        Log.d("PhotoEditActivity", "mOriginPhotoPath = " + model.displayPath
                + " mPhotoWidth = " + model.width + " mPhotoHeight = " + model.height);
        if (model.displayPath.endsWith(".gif")) {
            AppUtils.showToast("Gif图片不支持编辑", true);
        } else if (!StampBitmapUtil.isValidAspectRatio(model.width, model.height)) {
            AppUtils.showToast("图片尺寸超规，暂不支持编辑", true);
        } else {
            thumbAdapter.setSelectedPosition(index);
            Log.d("PhotoEditActivity", "mUseFilter = " + useFilter + " mUseStamp" + useStamp
                    + " mUseSmear = " + useSmear);
            // Taken before currentIndex changes, so the stores below reach the photo being left.
            PhotoInfoModel current = (PhotoInfoModel) photoInfoList.get(currentIndex);
            if (hasEdits()) {
                if (TextUtils.isEmpty(current.id)) {
                    current.id = photoId + "";
                }
                current.displayWidth = imageWidth;
                current.stamps = usedStamps;
                current.filterType = filterType.ordinal();
                current.filterProgress = (int) (progress * 100f);
                if (isSmearOnly()) {
                    current.originalPath = currentPhotoPath;
                } else {
                    submitCurrentEdit();
                }
                thumbAdapter.notifyDataSetChanged();
                currentIndex = index;
                resetImageData();
            } else {
                // Without edits, state is stored only when neither filter nor stamp is in use. A
                // filter or stamp that is in use but not dirty leaves the model as it was.
                if (!useFilter && !useStamp) {
                    if (TextUtils.isEmpty(current.id)) {
                        current.id = photoId + "";
                    }
                    current.originalPath = currentPhotoPath;
                    current.stamps = usedStamps;
                    current.filterType = filterType.ordinal();
                    current.filterProgress = (int) (progress * 100f);
                    current.displayWidth = imageWidth;
                    thumbAdapter.notifyDataSetChanged();
                }
                currentIndex = index;
                resetImageData();
            }
        }
    }

    /**
     * Shows a group only when its id is non-zero and already cached, so it works with
     * onStampGroupLoaded, which fills the cache.
     */
    private void showLoadedStampGroup(ArrayList stamps) {
        if (stamps != null && stamps.size() > 0) {
            Stamp groupStamp = (Stamp) stamps.get(0);
            long groupId = groupStamp.serverTime;
            if (groupId != 0 && stampGroups != null && stampGroups.containsKey(groupId)) {
                showStampGroup(groupStamp);
            }
        }
    }

    @Override
    public void onUpdate() {

        imageEditor.processPhoto(filterType, progress, comboEffect,
                darkCorner, this.faceGaussianBlur);

    }

    /**
     * Converts the slider score (0–100) to strength, e.g. 60 becomes 0.6. The number appears only
     * once sliding ends, and the photo is marked dirty either way.
     */
    @Override
    public void onPageSelected(int score, boolean slidingFinished) {

        progress = score / 100f;

        if (slidingFinished) {
            showProgressText(score);
        }

        isDirty = true;

    }

    /**
     * A null result keeps the previous preview, and the spinner is hidden in both cases.
     */
    @Override
    public void onPhotoProcessed(Bitmap result) {
        if (result != null) {
            previewImage.setImageBitmap(result);
        }
        previewProgress.setVisibility(View.GONE);
    }

    @Override
    public void onStampClicked(Stamp stamp) {
        StampManager.loadStampAsync(stamp, this, false, this);
    }

    @Override
    public void onStampCancelled(Stamp stamp) {
    }

    /**
     * Only a stamp that was really placed is downloaded in the background and closes the child
     * list.
     */
    @Override
    public void onStampChosen(Stamp stamp) {
        if (addStampView(stamp)) {
            StampManager.downloadStampInBackground(stamp);
            hideStampChildList();
        }
    }

    @Override
    public void onProcessStarted() {
        if (previewProgress.getVisibility() == View.GONE) {
            previewProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProcessFailed() {
        previewProgress.setVisibility(View.GONE);
    }

    /**
     * 初始化贴纸列表
     */
    private void initViews() {
        inputLayout = (InputFrameLayout) findViewById(R.id.input_fl);
        previewProgress = (ProgressBar) findViewById(R.id.image_preview_progress);

        stampListLayout = (FrameLayout) findViewById(R.id.stamp_list_fl);
        stampList = (HListView) findViewById(R.id.stamp_list);

        stampLibLayout = (RelativeLayout) findViewById(R.id.stamp_lib_rl);
        stampLibSmallLayout = (LinearLayout) findViewById(R.id.stamp_lib_small_ll);
        stampLibBigLayout = (LinearLayout) findViewById(R.id.stamp_lib_big_ll);

        stampEditLayout = (LinearLayout) findViewById(R.id.stamp_edit_ll);
        stampEditText = (EditText) findViewById(R.id.stamp_et);
        editDoneButton = (Button) findViewById(R.id.edit_done_btn);

        stampLibLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openStampLibrary();
            }
        });

        stampAdapter = new StampAdapter(this);

        HListAnimationAdapter animAdapter = new HListAnimationAdapter(
                stampList, stampAdapter);

        stampAdapter.setParentAdapter(animAdapter);

        stampList.setAdapter(animAdapter);
        stampList.setCacheColorHint(0);
        stampList.setSelector(R.drawable.transparent_list_item_selector);
        stampList.setOnScrollListener(new HListScrollListener() {

            @Override
            public void onScrollStateChanged(AbsHListView view, int scrollState) {
                // Scroll state 0 means idle. The adapter is refreshed once scrolling stops rather
                // than on every frame.
                if (scrollState == 0) {
                    stampAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Three cases decide the library button. At the start of the strip it depends on
                // how far the first item has moved off screen. At the end it switches to the large
                // button. Anywhere in between it shows the small button.
                int[] location = new int[2];
                if (firstVisibleItem == 0)
                {
                  View v = view.getChildAt(0);
                  if (v != null)
                  {
                    v.getLocationOnScreen(location);
                    Log.i("HListScroll", "location[0] = " + location[0]);
                    // Threshold is 5 - (75 + 2.5 - 30) = -42.5 dip: the small layout shows once the first
                    // item's left edge has scrolled at least 42.5 dip off the left of the screen.
                    if (location[0] <= DensityUtils.dipToPx(5.0F) - (DensityUtils.dipToPx(75.0F) + DensityUtils.dipToPx(2.5F) - DensityUtils.dipToPx(30.0F)))
                    {
                      stampLibLayout.setVisibility(View.VISIBLE);
                      stampLibBigLayout.setVisibility(View.GONE);
                      stampLibSmallLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                      stampLibLayout.setVisibility(View.GONE);
                    }
                  }
                }
                else if (firstVisibleItem + visibleItemCount == totalItemCount)
                {
                  view.getChildAt(view.getChildCount() - 1).getLocationOnScreen(location);
                  // When the last item's left edge is within 3 dip of (short side − 85 dip) and
                  // the large button is not showing yet, the large button slides in from −75 dip
                  // over 400 ms and holds its final position.
                  if ((Math.abs(location[0] - (DeviceInfo.shortSide - DensityUtils.dipToPx(85.0F))) <= DensityUtils.dipToPx(3.0F)) && (stampLibBigLayout.getVisibility() != View.VISIBLE))
                  {
                    Animation animation = new TranslateAnimation(0 - DensityUtils.dipToPx(75.0F), DensityUtils.dipToPx(0.0F), 0.0F, 0.0F);
                    animation.setDuration(400L);
                    animation.setFillAfter(true);
                    stampLibLayout.setVisibility(View.VISIBLE);
                    stampLibSmallLayout.setVisibility(View.GONE);
                    stampLibBigLayout.setVisibility(View.VISIBLE);
                    stampLibBigLayout.clearAnimation();
                    stampLibBigLayout.startAnimation(animation);
                  }
                }
                else
                {
                  stampLibLayout.setVisibility(View.VISIBLE);
                  stampLibBigLayout.clearAnimation();
                  stampLibBigLayout.setVisibility(View.GONE);
                  stampLibSmallLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping a different item sets flag and opens that item. Tapping the same item again
        // closes the child list. STAMP_LIB opens the library, STAMP_OFTEN shows recent stamps, a
        // positive serverTime marks a group, and anything else is a single stamp handed to
        // StampManager.
        stampList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterListView listView, View view, int position,
                                    long id) {
                if (imageInvalid)
                {
                  AppUtils.showToast(getResources().getText(R.string.imageIsInvalid), true);
                  return;
                }
                boolean flag = false;
                hideKeyboard();
                if (selectedStampIndex != position)
                {
                  selectedStampIndex = position;
                  flag = true;
                }
                Stamp stamp = stampAdapter.getStamp(position);
                if ((!TextUtils.isEmpty(stamp.stampName)) && (stamp.stampName.equals("STAMP_LIB")))
                  openStampLibrary();
                else if ("STAMP_OFTEN".equals(stamp.stampName))
                {
                  if (flag)
                    showDefaultStamps();
                  else
                    hideStampChildList();
                }
                else if (stamp.serverTime > 0L)
                {
                  if (flag)
                    showStampGroup(stamp);
                  else
                    hideStampChildList();
                }
                else
                {
                  hideStampChildList();
                  stampAdapter.setSelectedStamp(stamp);
                  stampAdapter.notifyDataSetChanged();
                  StampManager.dispatchStampAction(PhotoEditActivity.this, stamp, PhotoEditActivity.this);
                }
                if ((flag) && (view != null))
                {
                  // Scrolls so the tapped item is centred: its left edge minus half the screen
                  // plus half an item. Example: short side 1080 px, item width 276 px, left 900 →
                  // 900 − 540 + 138 = 498 px to the right.
                  int i = view.getLeft() - DeviceInfo.shortSide / 2 + thumbWidth / 2;
                  stampList.smoothScrollBy(i, 300, true);
                }
            }

        });

        stampChildList = (HListView) findViewById(R.id.photo_stamp_child_listview);
        stampChildAdapter = new StampChildAdapter(this);
        stampChildList.setAdapter(stampChildAdapter);
        stampChildList.setCacheColorHint(0);
        stampChildList.setSelector(R.drawable.transparent_list_item_selector);
        stampChildList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterListView listView, View view, int position,
                                    long id) {
                if (imageInvalid)
                {
                  AppUtils.showToast(getResources().getText(R.string.imageIsInvalid), true);
                  return;
                }
                hideKeyboard();
                Stamp stamp = stampChildAdapter.getStamp(position);
                StampManager.dispatchStampAction(PhotoEditActivity.this, stamp, PhotoEditActivity.this);
            }
        });

        // Action codes: 0 down, 1 up, 2 move, 3 cancel. Finger travel is added up on each move,
        // and once it reaches the system touch slop the child list is hidden. Example with a slop
        // of 24 px: three 10 px moves give 30, so the third move hides it.
        stampList.setOnTouchListener(new View.OnTouchListener() {
            float totalMove;
            float lastRawX;
            float lastRawY;
            int touchSlop = ViewConfiguration.get(PhotoEditActivity.this).getScaledTouchSlop();

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = true;
                int action = event.getAction();
                // Down returns true. Every other action returns false so the list can handle the
                // event.
                if (action == 0)
                {
                  this.lastRawX = ((int)event.getRawX());
                  this.lastRawY = ((int)event.getRawY());
                }
                else
                {
                  if ((action != 3) && (action != 1))
                  {
                    if (action == 2)
                    {
                      float dx = event.getRawX() - this.lastRawX;
                      this.lastRawX = event.getRawX();
                      float dy = event.getRawY() - this.lastRawY;
                      this.lastRawY = event.getRawY();
                      // 累计移动距离，超过触摸阈值后收起贴纸子列表
                      if (this.totalMove < this.touchSlop)
                        this.totalMove = (float)(this.totalMove + Math.sqrt(dx * dx + dy * dy));
                      // The total stops growing once it reaches the slop, so every later move in
                      // the same gesture hides the list again.
                      if (Math.abs(this.totalMove) >= this.touchSlop)
                        hideStampChildList();
                    }
                  }
                  else
                  {
                    // The total is reset on up or cancel, ready for the next gesture.
                    this.totalMove = 0.0F;
                    this.lastRawX = -1.0F;
                    this.lastRawY = -1.0F;
                  }
                  handled = false;
                }
                return handled;
            }
        });

        // Without these DAOs the stamp features cannot work, so a failed lookup becomes an
        // IllegalStateException and creation of the activity fails.
        try {
            stampJsonDao = (StampJsonDao) DaoFactory
                    .getInstance().getDao(DaoType.STAMP_JSON);
            stampDao = (StampDao) DaoFactory
                    .getInstance().getDao(DaoType.STAMP);
        } catch (NotFoundDaoException e) {
            throw new IllegalStateException(
                    "there is no DAOFactory.DAOTYPE.STAMP_JSON");
        }

        stampLibrary = new StampParser();

        // This entry fills pool index 0, which openStampLibrary selects with get(0).
        Stamp stampLib = new Stamp();
        stampLib.stampName = "STAMP_LIB";
        stampPool.add(stampLib);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Status 100 means the keyboard is shown and 101 that it is hidden. Hiding it also closes
        // an open stamp text editor, and photoLayout receives every status.
        inputLayout.setOnKeyboardChangeListener(new IndexCallback() {
            @Override
            public void onSelected(int keyboardStatus) {
                photoLayout.setKeyboardStatus(keyboardStatus);
                switch (keyboardStatus)
                {
                default:
                  break;
                case 100:
                 //键盘显示
                  AppUtils.log("PhotoEditActivity", "KEYBOARD_SHOW");
                  break;
                case 101:
                  //键盘隐藏
                  if (stampEditLayout.getVisibility() == View.VISIBLE)
                    hideStampEditLayout();
                  AppUtils.log("PhotoEditActivity", "KEYBOARD_HIDE");
                }
            }
        });

    }

    /**
     * 显示贴纸
     */
    final void applyStamp(Stamp stamp) {
        if (stamp.vipLevel != 1 && !StampManager.checkStampLimit(stamp, this)) {
            showStampGroup(stamp);
        }
    }

    private InputFrameLayout inputLayout;

    final void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(stampList.getWindowToken(), 0);
    }

    /**
     * 添加贴纸View
     */
    private boolean addStampView(final Stamp stamp) {
        Log.d("PhotoEditActivity", "addStampView");
        if (stamp == null) {
            Log.d("PhotoEditActivity", "addStampView stamp is null");
            return false;
        }
        Log.d("PhotoEditActivity", "addStampView mUsedStampList.size = " + usedStamps.size());
        if (usedStamps != null
                && usedStamps.size() >= 10) {
            AppUtils.showToast(
                    "最多只能使用 10 张贴纸",
                    true);
            return false;
        }

        if (stamp.status == 1 && stampAdapter != null) {
            Log.d("PhotoEditActivity", "addStampView Stamp.UNDOWNLOADED loadFromDbOrNet");

            StampManager.loadStampAsync(stamp, this, false, this);
        } else {
            try {
                Log.d("PhotoEditActivity", "addStampView addStamp");

                Stamp stamp2 = stamp.copy();
                if (StampUtils.addStampView(photoLayout, stamp2,
                        stampListener, imageWidth, imageHeight)) {
                    addStamp(stamp2);
                    this.stampAdded = true;
                    return true;
                } else {
                    stamp.status = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StampManager.loadStampAsync(stamp, PhotoEditActivity.this,
                                    true, PhotoEditActivity.this);
                        }
                    }).start();
                }

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return false;

    }

    /**
     * 显示默认贴纸
     */
    final void showDefaultStamps() {

        if (!stampChildList.isShown()) {
            stampChildList.setVisibility(View.VISIBLE);
        }

        stampAdapter.setSelectedStamp((Stamp) stampPool.get(1));
        stampAdapter.notifyDataSetChanged();
        stampChildAdapter.clear();
        if (defaultStamps.size() > 0) {
            stampChildAdapter.setStamps(-1L,
                    defaultStamps);
            if (stampChildAdapter.getCount() > 0) {
                stampChildList.setSelection(0);
            }
        } else {
            new AsyncTask<Void, Void, ArrayList>() {

                @Override
                protected ArrayList doInBackground(Void... params) {
                    try {
                        return stampDao.getRecent(PhotoEditActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList result) {
                    if (result != null && result.size() > 0) {
                        defaultStamps = result;
                        showStampChildren(-1L, defaultStamps);
                    }
                }

            }.execute();
        }
    }

    /**
     * Places a stamp chosen from the library. In restore mode it also inserts the stamp after the
     * fixed strip entries when missing, downloads it and selects it.
     */
    final void addStampFromLibrary(Stamp stamp) {
        if (stamp != null) {
            if (restoreStamps) {
                if (!StampManager.containsStamp(stampPool, stamp)) {
                    stampPool.add(stampGroupIndex + 1, stamp);
                    stampAdapter.setStamps(stampPool);
                    StampManager.downloadStampInBackground(stamp);
                }
                stampAdapter.setSelectedStamp(stamp);
            }
            addStampView(stamp);
        }
    }

    /**
     * 打开贴纸列表
     */
    final void openStampLibrary() {

        hideStampChildList();
        stampAdapter.setSelectedStamp((Stamp) stampPool.get(0));
        stampAdapter.notifyDataSetChanged();
        Intent i = new Intent(PhotoEditActivity.this, StampLibActivity.class);
        i.putExtra("from_code", 2);
        startActivityForResult(i, 1008);
    }

    final void hideStampEditLayout() {
        if (stampEditLayout.getVisibility() != View.GONE) {
            stampEditLayout.setVisibility(View.GONE);
            stampEditText.clearFocus();
        }
    }

    /**
     * Locks on the list while changing it. A stamp already in the list (by equals) is not added
     * twice and does not mark the photo dirty, but useStamp is set either way.
     */
    private void addStamp(Stamp stamp) {
        Log.d("PhotoEditActivity", "addStamp");

        synchronized (usedStamps) {
            if (!usedStamps.contains(stamp)) {
                Log.d("PhotoEditActivity", "addStamp !contains add");

                usedStamps.add(stamp);

                Log.d("PhotoEditActivity", "addStamp done add mCurIndex = "
                        + usedStamps.indexOf(stamp));

                isDirty = true;
            }

            useStamp = true;
        }
    }

    /**
     * Removes under the same lock as addStamp. useStamp is cleared once the last stamp is gone, so
     * hasEdits stops counting stamps.
     */
    private void removeStamp(Stamp stamp) {
        Log.d("PhotoEditActivity", "removeStamp");

        synchronized (usedStamps) {
            if (usedStamps.contains(stamp)) {
                Log.d("PhotoEditActivity", "removeStamp contains remove");

                usedStamps.remove(stamp);

                isDirty = true;
            }

            Log.d("PhotoEditActivity", "removeStamp done size = "
                    + usedStamps.size());

            if (usedStamps.isEmpty()) {
                useStamp = false;
            }
        }

    }

    /**
     * Shows a group's children; serverTime is the group id. If that group is already loaded in the
     * child adapter, it is only made visible. A cached group is filled from stampGroups. Otherwise
     * it is loaded from the database, cached and then shown.
     */
    private void showStampGroup(final Stamp stamp) {
        final long groupId = stamp.serverTime;
        if (groupId == stampChildAdapter.groupId && stampChildAdapter.getCount() > 0) {
            if (!stampChildList.isShown()) {
                stampChildList.setVisibility(View.VISIBLE);
            }
            stampAdapter.setSelectedStamp(stamp);
            stampAdapter.setStamps(stampPool);
            return;
        }
        stampChildAdapter.clear();
        if (stampGroups.size() > 0 && stampGroups.containsKey(groupId)) {
            List stampsa = (List) stampGroups.get(groupId);
            stampAdapter.setSelectedStamp(stamp);
            stampAdapter.setStamps(stampPool);

            if (!stampChildList.isShown()) {
                stampChildList.setVisibility(View.VISIBLE);
            }

            stampChildAdapter.setStamps(groupId, stampsa);

            if (stampChildAdapter.getCount() > 0) {
                stampChildList.setSelection(0);
            }
        } else {
            new AsyncTask<Void, Void, ArrayList>() {

                @Override
                protected ArrayList doInBackground(Void... params) {
                    try {
                        return (ArrayList) stampDao.getByGroup(PhotoEditActivity.this, groupId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList stamps) {
                    super.onPostExecute(stamps);
                    if (stamps != null && stamps.size() > 0) {
                        stampGroups.put(groupId, stamps);
                        stampAdapter.setSelectedStamp(stamp);
                        stampAdapter.setStamps(stampPool);
                        showStampChildren(groupId, stamps);
                    }
                }

            }.execute();
        }
    }

    /**
     * While loading, a touch listener that consumes every event blocks input on the whole edit
     * area. Afterwards a listener that returns false lets touches through.
     */
    private void setPreviewLoading(boolean loading) {
        if (loading) {
            if (previewProgress.getVisibility() == View.GONE) {
                previewProgress.setVisibility(View.VISIBLE);
            }
            inputLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            previewProgress.setVisibility(View.GONE);
            inputLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

    }

    /**
     * Finds the image and tab views and opens on the stamp tab. initTitleBar runs first because
     * the buttons it binds are used by bindClickListeners.
     */
    private void initImageViews() {
        initTitleBar();
        imageRootLayout = (RelativeLayout) findViewById(R.id.image_root_layout);
        previewImage = (ImageView) findViewById(R.id.image_origin_preview);
        previewProgress = (ProgressBar) findViewById(R.id.image_preview_progress);
        imageOutFrame = (FrameLayout) findViewById(R.id.image_outframe);

        photoLayout = (TouchFrameLayout) findViewById(R.id.image_layout);
        progressText = (TextView) findViewById(R.id.progress_text);

        filterList = (HListView) findViewById(R.id.photo_filter_horizon_listview);
        twoListviewLayout = (FrameLayout) findViewById(R.id.two_listview_layout);

        filterTab = findViewById(R.id.photo_edit_filter_tab);
        stampTab = findViewById(R.id.photo_edit_stamp_tab);
        smearTab = findViewById(R.id.photo_edit_smear_tab);
        toolTab = findViewById(R.id.photo_edit_tool_tab);
        beautyTab = findViewById(R.id.photo_edit_beauty_tab);

        stampTab.setSelected(true);
        filterTab.setSelected(false);
        smearTab.setSelected(false);
        toolTab.setSelected(false);
        beautyTab.setSelected(false);

    }

    /**
     * SINGLE mode uses the dark title bar. MULTI mode shows the thumbnail strip with its own back
     * and next buttons and builds the thumbnail adapter from photoInfoList and currentIndex, so
     * those must be loaded before this runs.
     */
    private void initTitleBar() {
        darkTitleBar = findViewById(R.id.dark_title_bar);
        thumbLayout = findViewById(R.id.photo_edit_thumb_layout);

        switch (editMode) {
            case SINGLE:
                darkTitleBar.setVisibility(View.VISIBLE);
                thumbLayout.setVisibility(View.GONE);
                backButton = findViewById(R.id.dark_titlebar_left_back);
                nextButton = findViewById(R.id.dark_titlebar_right_text_btn);
                ((TextView) findViewById(R.id.dark_titlebar_title))
                        .setText("照片编辑");
                break;
            case MULTI:
                darkTitleBar.setVisibility(View.GONE);
                thumbLayout.setVisibility(View.VISIBLE);
                backButton = findViewById(R.id.photo_edit_thumb_back);
                nextButton = findViewById(R.id.photo_edit_thumb_next);
                thumbList = (HListView) findViewById(R.id.photo_edit_thumb_list_view);
                thumbList.setCacheColorHint(0);
                thumbList.setSelector(R.drawable.transparent_list_item_selector);

                thumbAdapter = new PhotoEditThumbAdapter(this);
                thumbList.setAdapter(thumbAdapter);
                thumbAdapter.setMaxCount(maxCount);
                thumbAdapter.setItems(photoInfoList);
                thumbAdapter.setSelectedPosition(currentIndex);
                thumbAdapter.setHandler(new PhotoEditHandler(this));
                thumbList
                        .setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterListView parent,
                                                    View view, int position, long id) {
                                Log.d("PhotoEditActivity", "mPhotoThumbListView onItemClick mCurIndex = " + currentIndex + " position = " + position);
                                int deleteIndex;
                                // A position past the last photo is the add slot. It opens the
                                // gallery, passing every photo already chosen, and the result
                                // comes back under 1003.
                                if (position >= photoInfoList.size()) {
                                    Intent intent = new Intent(PhotoEditActivity.this, GalleryActivity.class);
                                    intent.putExtra("request_code", 1003);
                                    intent.putExtra("upload_from", 25);
                                    ArrayList list = new ArrayList(photoInfoList);
                                    list.addAll(selectedPhotoInfoList);
                                    intent.putExtra("selected_photo_info_list", list);
                                    intent.putExtra("need_photo_effect", false);
                                    intent.putExtra("need_photo_tag", false);
                                    intent.putExtra("show_video", false);
                                    intent.putExtra("show_camera", true);
                                    // Caps further picks to the free slots, e.g. maxCount 9 with 4
                                    // photos gives 9 - 4 = 5.
                                    intent.putExtra("max_count", maxCount - photoInfoList.size());
                                    intent.putExtra("gallery_filter_mode", 2);
                                    putFromExtra("gallery_pick_from", "photo_batch_edit");
                                    startActivityForResult(intent, 1003);
                                    return;
                                }
                                // The child list stays open when the tapped thumbnail is the one
                                // marked for deletion.
                                if (currentIndex != position) {
                                    switchToPhoto(position);
                                    deleteIndex = thumbAdapter.getDeleteIndex();
                                    if (position != deleteIndex)
                                        hideStampChildList();
                                }
                            }
                        });

                thumbList
                        .setOnItemLongClickListener(new OnItemLongClickListener() {

                            @Override
                            public boolean onItemLongClick(AdapterListView parent,
                                                           View view, int position, long id) {
                                Log.d("PhotoEditActivity", "mPhotoThumbListView onItemClick mCurIndex = " + currentIndex + " position = " + position);
                                // A long press marks a real photo for deletion. refreshThumbnails
                                // clears the mark on the next tap elsewhere.
                                if (position < photoInfoList.size()) {
                                    thumbAdapter.setDeleteIndex(position);
                                    thumbAdapter.notifyDataSetChanged();
                                }
                                return true;
                            }

                        });

                break;
            default:
                break;

        }
    }


    /**
     * 计算图片最大size
     */
    final void computeMaxImageSize() {
        maxImageWidth = DeviceInfo.shortSide;

        int topbarsize = 180;
        switch (editMode) {
            case SINGLE:
                topbarsize = 230;
                break;
            case MULTI:
                topbarsize = 250;
                break;
            default:
                break;
        }

        if("M040".equals(Build.MODEL)|| "MX4".equals(Build.MODEL)||Build.BRAND.contains("Meizu")){
            topbarsize +=45;
        }

        int statusbarsize = AppUtils.getStatusBarHeight();

        maxImageHeight = DeviceInfo.longSide - AppUtils.dip2px(topbarsize) - statusbarsize;



        resetImageLayout();
    }

    /**
     * 图片显示 & 主要点击事件初始化
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);

        filterTab.setOnClickListener(this);
        stampTab.setOnClickListener(this);

        smearTab.setOnClickListener(this);
        toolTab.setOnClickListener(this);
        beautyTab.setOnClickListener(this);

        imageRootLayout.setOnClickListener(this);
        twoListviewLayout.setOnClickListener(this);

        if (hasLayoutListener) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (android.os.Build.VERSION.SDK_INT >= 16) {
                        imageRootLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(layoutListener);
                    } else {
                        imageRootLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(layoutListener);
                    }
                    computeMaxImageSize();
                }
            };
            imageRootLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(layoutListener);

        }
    }

    /**
     * 透传数据到PhotoFilterProcessor
     */
    final void createImageEditor() {
        imageEditor = new PhotoFilterProcessor(sourceBitmap);
        imageEditor.setListener(this);
        imageEditor
                .setColorAdjust(((PhotoInfoModel) photoInfoList
                        .get(currentIndex)).brightness, ((PhotoInfoModel) photoInfoList
                        .get(currentIndex)).contrast,
                        ((PhotoInfoModel) photoInfoList
                                .get(currentIndex)).saturation);
    }

    /**
     * Switches the bottom panel to the filter list. It does nothing while a render or the spinner
     * is running, and it deselects every placed stamp.
     */
    private void showFilterTab() {
        if (previewProgress.getVisibility() != View.VISIBLE
                && imageEditor != null && !imageEditor.isProcessing()
                && !isLoading) {
            stampListLayout.setVisibility(View.GONE);
            filterList.setVisibility(View.VISIBLE);
            filterTab.setSelected(true);
            stampTab.setSelected(false);
            StampUtils.selectStamp(null, photoLayout);
            onEditStateChanged(false);
            hideStampChildList();
            StampUtils.refreshStamps(photoLayout);
        }
    }

    private void showStampTab() {
        if (imageEditor != null && !imageEditor.isProcessing()
                && !isLoading
                && previewProgress.getVisibility() != View.VISIBLE) {
            stampListLayout.setVisibility(View.VISIBLE);
            filterList.setVisibility(View.GONE);
            stampAdapter.notifyDataSetChanged();
            filterTab.setSelected(false);
            stampTab.setSelected(true);
            onEditStateChanged(false);
            StampUtils.refreshStamps(photoLayout);
        }
    }

    /**
     * Stores the current state in the model and opens the smear editor, whose result comes back
     * under 1004.
     */
    private void openSmearEditor() {
        if (previewProgress.getVisibility() != View.VISIBLE
                && photoInfoList != null
                && currentIndex < photoInfoList.size()) {
            StampUtils.commitStamps(photoLayout);
            ((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps = usedStamps;
            ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterType = filterType
                    .ordinal();
            ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterProgress = (int) (progress * 100f);
            ((PhotoInfoModel) photoInfoList.get(currentIndex)).displayWidth = imageWidth;

            Intent i = new Intent(this, PhotoSmearActivity.class);
            i.putParcelableArrayListExtra("photo_info_list", photoInfoList);
            i.putExtra("index", currentIndex);

            startActivityWithResult(i, 1004,
                    TransitionStyle.PUBLISHER_SHOW);
        }
    }

    /**
     * Same hand-off as the smear editor, but to the tools editor under 1005.
     */
    private void openToolsEditor() {
        if (previewProgress.getVisibility() == View.VISIBLE
                || photoInfoList == null
                || currentIndex >= photoInfoList.size()) {
            return;
        }
        StampUtils.commitStamps(photoLayout);
        ((PhotoInfoModel) photoInfoList.get(currentIndex)).stamps = usedStamps;
        ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterType = filterType
                .ordinal();
        ((PhotoInfoModel) photoInfoList.get(currentIndex)).filterProgress = (int) (progress * 100f);
        ((PhotoInfoModel) photoInfoList.get(currentIndex)).displayWidth = imageWidth;

        Intent i = new Intent(this, PhotoToolsActivity.class);
        i.putParcelableArrayListExtra("photo_info_list", photoInfoList);
        i.putExtra("index", currentIndex);

        startActivityWithResult(i, 1005,
                TransitionStyle.PUBLISHER_SHOW);
    }

    /**
     * 点击各个事件，包含标题栏、各个tab等
     */
    @Override
    public void onClick(View v) {
        // Back asks for confirmation when there are edits or a saved edit, and leaves straight
        // away otherwise. Next saves and sets the original-edited preference that
        // deleteLatestMediaImage reads. Most other targets first check imageInvalid.
        switch (v.getId()) {
            case R.id.dark_titlebar_left_back:
            case R.id.photo_edit_thumb_back: {
                // The currentIndex check comes before the list lookup, so get(-1) is never
                // reached.
                if (hasEdits()
                        || (currentIndex >= 0 && ((PhotoInfoModel) photoInfoList
                        .get(currentIndex)).editedPath != null)) {
                    showDeleteConfirmDialog();
                } else {
                    discardEdit();
                }
                refreshThumbnails();
                break;
            }
            case R.id.dark_titlebar_right_text_btn:
            case R.id.photo_edit_thumb_next: {
                hideStampChildList();
                savePhotos();
                refreshThumbnails();
                PreferenceStore.getInstance().setOriginalEdited(true);
                break;
            }
            case R.id.image_root_layout: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }
                hideStampChildList();
                refreshThumbnails();
                break;
            }
            case R.id.image_layout: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }
                StampUtils.selectStamp(null, photoLayout);
                hideStampChildList();
                refreshThumbnails();
                break;
            }
            case R.id.two_listview_layout:
            case R.id.photo_edit_thumb_layout: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }

                refreshThumbnails();
                break;
            }
            case R.id.photo_edit_tool_tab: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }
                openToolsEditor();
                refreshThumbnails();
                break;
            }
            case R.id.photo_edit_stamp_tab: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }
                showStampTab();
                refreshThumbnails();
                break;
            }
            case R.id.photo_edit_filter_tab: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }

                // The filter list is built on the first tab tap and then loaded with items and
                // scrolled.
                if (filterAdapter == null) {
                    initFilterList();
                    showFilterTabIfVisible();
                }

                showFilterTab();
                refreshThumbnails();
                break;
            }
            case R.id.photo_edit_beauty_tab: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }
                openBeautyEditor();
                refreshThumbnails();
                break;
            }
            case R.id.photo_edit_smear_tab: {
                if (imageInvalid) {
                    AppUtils.showToast(getResources()
                                    .getText(R.string.imageIsInvalid),
                            true);
                    break;
                }
                openSmearEditor();
                refreshThumbnails();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears any delete mark in the thumbnail strip and redraws it.
     */
    public void refreshThumbnails() {
        if (thumbAdapter != null) {
            thumbAdapter.clearDeleteIndex();
            thumbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirms leaving with unsaved edits. The positive button discards them, and the negative
     * button only closes the dialog.
     */
    public void showDeleteConfirmDialog() {
        PhotoAlertDialog.Builder b = new PhotoAlertDialog.Builder(PhotoEditActivity.this);
        b.setStyle(1114129);
        b.setMessage(R.string.sure_to_delete);
        b.setPositiveButton(R.string.beforePositiveButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardEdit();
                    }
                });
        b.setNegativeButton(R.string.beforeNegativeButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        editDialog = b.create();
        editDialog.show();
    }

    /**
     * Order matters: the save receiver is registered before anything else, extras are read before
     * the layout, and loadCurrentPhoto runs before initImageViews and the decode, which use
     * currentIndex and currentPhotoPath. If the photo decodes right away the receiver is dropped;
     * otherwise the preview stays locked until that broadcast delivers the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PhotoEditActivity", " pid = " + android.os.Process.myPid());
        registerPhotoSaveReceiver3();
        readFromExtras(savedInstanceState);
        if (!AppUtils.isMainProcess(TCameraApplication.getContext())) {
            readUserInfo();
        }
        setContentView(R.layout.photo_edit_activity);
        currentPhotoPath = loadCurrentPhoto();
        initImageViews();
        initViews();
        bindClickListeners();
        setPreviewLoading(true);

        sourceBitmap = loadBitmap(true);

        if (sourceBitmap != null) {
            // The field is set to null after unregistering, so onDestroy does not unregister it a
            // second time.
            unregisterReceiver(photoSaveReceiver);
            photoSaveReceiver = null;
            previewImage.setImageBitmap(sourceBitmap);
            setPreviewLoading(false);
            createImageEditor();
            computeMaxImageSize();
        }

        stampListLayout.setVisibility(View.VISIBLE);
        toolsHelper = new PhotoDialogBuilder(this);

        // Any broadcast with this action asks the processor to refresh, once one exists.
        registerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (imageEditor != null) {
                    refreshImageEditor();
                }
            }
        };
        registerReceiver(registerReceiver, new IntentFilter(
                "com.meltavex.mobile.android.publisher.photo"));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.multiupload_processing));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        // Width of a list item (92 dip), used to centre tapped items when scrolling.
        thumbWidth = AppUtils.dip2px(92);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(registerReceiver);

        if (progressDialog != null)
            progressDialog.dismiss();

        if (previewImage != null)
            previewImage.setImageDrawable(null);

        if (layoutListener != null
                && imageRootLayout != null
                && imageRootLayout.getViewTreeObserver() != null) {
            imageRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                    layoutListener);
        }

        // Cleared so a new instance of the activity loads the stamp strip again.
        defaultsLoaded = false;

        if (photoSaveReceiver != null)
            unregisterReceiver(photoSaveReceiver);

        BitmapCache.clearCache();
        dyStickerHelper.reset();
        if (faceDetector != null) {
            faceDetector.release();
            faceDetector = null;
            Log.e("liu", "release Model");
        }
        if (imageEditor != null)
            imageEditor.markNotProcessing();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        AppUtils.logDebug("onNewIntent  intent.getData() = "
                + intent.getData());

        super.onNewIntent(intent);

    }

    /**
     * The stamp pool is loaded only on the first resume; later resumes just redraw the strip.
     * Every resume renders the photo again with the current settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!defaultsLoaded) {
            loadStampGroups();
            defaultsLoaded = true;
        } else {
            stampAdapter.notifyDataSetChanged();
        }

        if (imageEditor != null) {
            imageEditor.processPhoto(filterType, progress, comboEffect,
                    darkCorner, faceGaussianBlur);
        }
    }

    /**
     * Saves the placed stamps under stamp_list, so on restore readFromExtras treats them as stamps
     * from the launching extras.
     */
    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("photo_path", currentPhotoPath);
        outState.putParcelableArrayList("stamp_list", usedStamps);
        outState.putInt("filter_type", filterType.ordinal());
        outState.putInt("index", currentIndex);
        outState.putBoolean("need_photo_tag", this.needPhotoTag);
        outState.putParcelableArrayList("photo_info_list", this.photoInfoList);
    }

    /**
     * Builds the stamp strip in the background: all stored stamps plus recent ones. STAMP_OFTEN is
     * inserted at index 1 when recent stamps exist, and duplicates are removed. When the pool
     * holds more than its fixed entries, stored stamps already present are dropped (by equality
     * for single stamps, by id for groups). What is left is appended, then the adapter is updated
     * and the default group selected.
     */
    private void loadStampGroups() {
        new AsyncTask<Void, Void, Void>() {

            /**
             * Runs on the background thread and reassigns activity fields; the adapter is updated
             * only afterwards, in onPostExecute.
             */
            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<Stamp> allStamps = stampDao.getAllStamps(PhotoEditActivity.this);
                stampGroupList = stampDao.getRecent(PhotoEditActivity.this);
                if (stampGroupList != null && stampGroupList.size() > 0) {
                    stampGroupIndex = 1;
                    if (stampPool.size() > 0) {
                        Stamp stamp = new Stamp();
                        stamp.stampName = "STAMP_OFTEN";
                        stampPool.add(1, stamp);
                        stampPool = removeDuplicates(stampPool);
                    }
                } else {
                    stampGroupIndex = 0;
                }
                // Example: pool [LIB] plus recent stamps becomes [LIB, OFTEN] with index 1. The
                // size 2 is not greater than 2, so every stored stamp is appended without
                // filtering.
                if (stampPool.size() > stampGroupIndex + 1) {
                    Iterator<Stamp> iterator = allStamps.iterator();
                    while (iterator.hasNext()) {
                        Stamp stamp = iterator.next();
                        if (stamp.serverTime == 0L && StampManager.containsStamp(stampPool, stamp))
                            iterator.remove();
                        if (stamp.serverTime > 0L && StampManager.containsStampById(stampPool, stamp))
                            iterator.remove();
                    }
                }
                stampPool.addAll(allStamps);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                stampAdapter.setStamps(stampPool);
                scrollToDefaultGroup();
            }

        }.execute();
    }

    /**
     * Selects the stamp group given by the caller, if any.
     */
    final void scrollToDefaultGroup() {
        if (defaultGroupId > 0) {
            for (int i = 0; i < stampPool.size(); i++) {
                Stamp stamp = (Stamp) stampPool.get(i);
                if (stamp != null && stamp.serverTime == defaultGroupId) {
                    stampList.performItemClick(stampList.getChildAt(i), i, stampList.getItemIdAtPosition(i));
                    stampList.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * 隐藏子贴纸列表
     */
    final void hideStampChildList() {
        if (stampChildList != null && stampChildList.isShown()) {
            selectedStampIndex = -1;
            stampAdapter.setSelectedStamp((Stamp) null);
            stampAdapter.notifyDataSetChanged();
            stampChildList.setVisibility(View.GONE);
        }
    }

    /**
     * Used only outside the main process. It copies the launching intent's account and session
     * extras into static fields of DeviceInfo and ApiClient, and a missing session key becomes an
     * empty string.
     */
    private void readUserInfo() {
        Intent i = getIntent();
        if (i == null) {
            return;
        }

        DeviceInfo.startTime = i.getLongExtra("user_id", 0);
        DeviceInfo.lastName = i.getStringExtra("account");
        DeviceInfo.lastValue = i.getStringExtra("password");
        DeviceInfo.userId = i.getStringExtra("ticket");
        DeviceInfo.sessionId = i.getStringExtra("web_ticket");
        DeviceInfo.channelId = i.getStringExtra("uniq_key");
        DeviceInfo.lastUrl = i.getStringExtra("user_name");
        ApiClient.sessionKey = i.getStringExtra("session_key");
        ApiClient.signSecret = i.getStringExtra("secret_key");
        if (ApiClient.sessionKey == null)
            ApiClient.sessionKey = "";
    }

    /**
     * 初始化滤镜列表
     */
    private void initFilterList() {
        filterAdapter = new FilterAdapter(TCameraApplication.getContext(),
                currentPhotoPath);
        HListAnimationAdapter filterListAdapter = new HListAnimationAdapter(filterList,
                filterAdapter);
        filterAdapter.setOuterAdapter(filterListAdapter);
        filterList.setAdapter(filterListAdapter);
        filterList.setCacheColorHint(0);
        filterList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterListView parent, View view, int position,
                                    long id) {
                Log.i("wlf", "mFilterListView  onItemClick");
                if (imageInvalid) {
                    AppUtils.showToast(getResources().getText(R.string.imageIsInvalid), true);
                    return;
                }
                hideStampChildList();
                if (imageEditor == null || imageEditor.isProcessing() || isLoading) {
                    return;
                }
                FilterMode filterMode = filterAdapter.getFilter(position);
                ComboEffect effect = (ComboEffect) filterAdapter.getItem(position);
                double random = Math.random() * 100.0D;
                new CameraSettings(TCameraApplication.getContext()).setRandom((int) random);
                boolean filterChanged;
                // A random filter is applied again even when already selected, so each tap can
                // give a different result.
                if (filterType == filterMode && (effect == null || !effect.filterIsRandom)) {
                    onEditStateChanged(true);
                    filterChanged = false;
                } else {
                    filterType = filterMode;
                    comboEffect = effect;
                    applyFilterIndex(position);
                    onEditStateChanged(false);
                    isDirty = true;
                    filterChanged = true;
                }
                if (filterType == FilterMode.NORMAL) {
                    useFilter = false;
                } else {
                    useFilter = true;
                }
                if (filterChanged) {
                    // Scroll so that the tapped filter item sits in the middle of the screen
                    filterList.smoothScrollBy(view.getLeft() - DeviceInfo.shortSide / 2 + thumbWidth / 2, 300, true);
                }
                refreshThumbnails();
            }
        });
    }


    /**
     * Waits for the save-action broadcast that delivers the captured photo list; a failure flag
     * closes the editor. It registers first and then sends the receiver-ready broadcast, so a
     * reply cannot arrive before the receiver exists. On success it reloads the current photo,
     * builds the processor and renders.
     */
    private void registerPhotoSaveReceiver3() {
        AppUtils.logDebug("registerPhotoSaveReceiver()");
        photoSaveReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean success = intent.getBooleanExtra(CameraIntentKeys.resultExtra, false);
                AppUtils.debug("onReceive() success = " + success);
                if (!success) {
                    finish();
                    return;
                }
                photoInfoList = intent.getExtras().getParcelableArrayList(CameraIntentKeys.photoInfoListExtra);
                currentPhotoPath = loadCurrentPhoto();
                sourceBitmap = loadBitmap(true);
                // Without a decoded bitmap the preview stays locked and no processor is created.
                if (sourceBitmap == null)
                    return;
                previewImage.setImageBitmap(sourceBitmap);
                setPreviewLoading(false);
                createImageEditor();
                computeMaxImageSize();
                if (thumbAdapter != null)
                    thumbAdapter.setItems(photoInfoList);
                imageEditor.processPhoto(filterType, progress, comboEffect, darkCorner, faceGaussianBlur);
            }
        };

        registerReceiver(photoSaveReceiver, new IntentFilter(CameraIntentKeys.saveAction));
        sendBroadcast(new Intent(CameraIntentKeys.receiverReadyAction));

    }

    /**
     * Refreshes filter items and selection on every start once the filter list exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showFilterTabIfVisible();
    }

    /**
     * Loads all filter items with filterType selected, then scrolls toward the selection. Any
     * exception from the list is caught and printed.
     */
    private void showFilterTabIfVisible() {

        if (filterAdapter != null) {
            filterAdapter.setFilterItems(StampBitmapUtil
                    .getFilterItemsAll(true), filterType);
            try {
                filterList.setSelection(filterAdapter.getSelectedIndex());
                filterList.smoothScrollBy(filterList.getLeft()
                                - DeviceInfo.shortSide / 2 + thumbWidth / 2
                        , 300, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v("PhotoEditActivity", "屏幕宽度" + DeviceInfo.shortSide);
        Log.v("PhotoEditActivity", "mImageRootLayout" + imageRootLayout.getWidth() + "  " +
                imageRootLayout.getHeight());
        Log.v("PhotoEditActivity", "mPhotoLayout" + photoLayout.getWidth() + "  " +
                photoLayout.getHeight());
        Log.v("PhotoEditActivity", "mImageView" + previewImage.getWidth() + "  " +
                previewImage.getHeight());

    }

}
