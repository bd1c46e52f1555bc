/*
 * Drives an android.hardware.Camera from opening to a saved photo, and can render the preview
 * through a CameraRenderer filter pipeline with face detection and stickers. openCamera or
 * switchCamera opens the device and picks preview and picture sizes. configureAndStart applies
 * those sizes and calls startPreview, which either hands the camera to the renderer or starts a
 * plain preview, depending on filterEnabled. takePicture sets the JPEG rotation and captures into
 * pictureData; savePhoto later turns those bytes into JPEG files, registers them with MediaStore,
 * releases the camera and reports through CameraListener and an optional broadcast. The filter
 * mode and the beautify and smooth flags are shared by the live preview, the static FilterFactory
 * and StickerFilter settings, and the saved-photo processing.
 */
package com.meltavex.tcamera.android.publisher.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.meltavex.filter.gpuimage.CameraRenderer;
import com.meltavex.filter.gpuimage.FilterFactory;
import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.callback.ResultCallback;
import com.meltavex.filter.gpuimage.util.CameraSettings;
import com.meltavex.filter.gpuimage.util.FaceDetector;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.photo.PhotoFilterProcessor;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.ExifReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Description:相机管理
 */

public class CameraIntentKeys implements ResultCallback {
    /**
     * Must be an Activity, because getDisplayRotation casts it to reach the window manager; it is
     * also used for broadcasts, system services and the MediaStore insert.
     */
    Context context;
    /**
     * Passed through CameraUtils.getCameraIdForFacing before every Camera.open and getCameraInfo
     * call; elsewhere it is compared with 1 to tell whether the front camera is active.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    Camera camera = null;

    /**
     * Receives onCameraStop after capture, onCameraReady after each startPreview and
     * onCameraResult after each savePhoto that had data; when null, those events are dropped.
     */
    CameraListener callback;

    /**
     * Face detector taken from the renderer in configureAndStart; it stays null until then, which
     * hideFocusHintAsync and getFilterValue check for.
     */
    FaceDetector gpuSession;
    /**
     * The constructor creates this folder if it is missing.
     */
    private String saveDirectory = Environment.getExternalStorageDirectory()
            +File.separator+Environment.DIRECTORY_DCIM+File.separator+"Camera" + File.separator;

    /**
     * Cleared in the constructor for models in focusUnsupportedModels. When false, the preview
     * bypasses the GPU renderer and autofocus runs at once instead of after a delay.
     */
    private boolean filterEnabled = true;

    /**
     * Starts as R000, which is not NORMAL, so isFilterApplied is true until a caller sets another
     * mode.
     */
    private FilterMode filterType = FilterMode.R000;
    
    /**
     * Entries are matched as substrings of Build.MODEL, so one entry covers every model whose name
     * contains it; a match makes the picture callback stop the preview explicitly.
     */
    private static final String[] stopPreviewModels = {
    	"M040",
    	"GT-I930",
    	"GT-N71",
    	"GT-I95"
    };

    /**
     * Also matched as substrings of Build.MODEL; any match turns off the GPU filter path through
     * filterEnabled, and the loop stops at the first hit, so a repeated entry changes nothing.
     */
    private static final String[] focusUnsupportedModels = {
        "GT-I9100G",
        "G610-U00",
        "MI 1S",
        "HM NOTE 1",
        "GT-N7000",
        "MI-ONE",
        "HUAWEI A199",
        "HM 2",
        "I679",
        "S7562C",
        "G3559",
        "G3502C",
        "B9062",
        "G3588V",
        "S7898I",
        "G5308W",
        "G7108V",
        "I9082C",
        "I9152P",
        "I9158P",
        "G3608",
        "CHE-TL00H",
        "C8816",
        "G6-T00",
        "G730-C00",
        "G616",
        "Y635",
        "C8816",
        "M040",
        "m1 note"
    };


    /**
     * Action of the result broadcast built by sendSaveBroadcast; resultExtra and
     * photoInfoListExtra name its extras.
     */
    public static String saveAction = "com.meltavex.mobile.android.publisher.camera.photo.save";
    public static String resultExtra = "result";
    public static String photoInfoListExtra = "photo_info_list";

    /**
     * Action the receiving side broadcasts once it can take results; its arrival sets
     * receiverReady, which gates sendResultBroadcast.
     */
    public static String receiverReadyAction = "com.meltavex.mobile.android.publisher.photo.edit.receiver_ready";
    BroadcastReceiver readyReceiver;

    /**
     * Enabled in configureAndStart, and disabled on capture and on release, so orientation
     * tracking runs only while a preview is live.
     */
    OrientationListener orientationListener;

    int unusedCounter = 0;

    /**
     * Setup order: save folder, device-model checks, diagnostic logging, orientation listener,
     * audio manager, renderer, static FilterFactory context, and last the ready receiver. That
     * receiver stays registered until a ready broadcast arrives or unregisterReadyReceiver is
     * called.
     */
    public CameraIntentKeys(Context mContext) {
        this.context = mContext;
        previewRunning = false;
        createSaveDirectory();

        // A null Build.MODEL skips both lists, leaving stopPreviewOnCapture false and
        // filterEnabled true.
        for (String stopPreviewModel : stopPreviewModels) {
        	if (Build.MODEL != null && Build.MODEL.contains(stopPreviewModel)) {
        		stopPreviewOnCapture = true;
        		break;
        	}
        }
        
        for (String focusUnsupportedModel : focusUnsupportedModels) {
        	if (Build.MODEL != null && Build.MODEL.contains(focusUnsupportedModel)) {
        		filterEnabled = false;
        		break;
        	}
        }
        Log.d("CameraManager", "品牌 " + Build.BRAND);
        Log.d("CameraManager", "型号 " + Build.MODEL);
        Log.d("CameraManager", "版本 " + Build.VERSION.SDK_INT);
        Log.d("CameraManager", "屏幕密度 " + this.context.getResources().getDisplayMetrics().density);
        Log.d("CameraManager", "最大内存 " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " MB");
        orientationListener = new OrientationListener(this, context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        gpuRenderer = new CameraRenderer(TCameraApplication.getContext());
        // FilterFactory keeps its context in a static field, and every filter built later by
        // setFilterType, setBeautify, setSmooth or startPreview goes through that factory.
        FilterFactory.context = TCameraApplication.getContext();

        registerReadyReceiver();
    }

    /**
     * Reuses the bounds from an earlier inJustDecodeBounds pass and turns them into a real decode,
     * with a sample size that brings both sides near the requested box. For a 3000x4000 JPEG and a
     * 1080x1080 box, height gives round(4000/1080)=4 and width gives round(3000/1080)=3; the
     * larger value, 4, is kept. With a fresh Options object, outWidth and outHeight are 0, so the
     * sample size stays 1.
     */
    public static BitmapFactory.Options decodeOptions(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // Reset to false so the second decode in savePhotoProcessed returns pixels rather than
        // only bounds again.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 1;
        if (options.outHeight > reqHeight) {
            options.inSampleSize = (int) Math.round((options.outHeight * 1.0f / reqHeight));
        }
        if (options.outWidth > reqWidth) {
            int sampleSizeForWidth = (int) Math.round((options.outWidth * 1.0f / reqWidth));
            options.inSampleSize = Math.max(sampleSizeForWidth, options.inSampleSize);
        }
        return options;
    }
    
    /**
     * Only the value 1.0 is acted on: it turns on the sticker offset and makes savePhoto crop the
     * photo to a square.
     */
    private float cropRatio;

    /**
     * Set by pictureCallback and cleared both by startPreview and by savePhotoProcessed once
     * decoded, so savePhoto must run before the preview restarts.
     */
    byte[] pictureData; // 拍照得到的原始 JPEG 数据

    /**
     * Device orientation in degrees, or OrientationEventListener.ORIENTATION_UNKNOWN; takePicture
     * reads it to pick the JPEG rotation.
     */
    int currentOrientation;
    /**
     * Runs when the JPEG arrives; it only keeps the bytes and stops orientation tracking, and
     * saving is left to a later savePhoto call.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            pictureData = data;
            orientationListener.disable();
            // On models in stopPreviewModels the preview is stopped explicitly; previewRunning was
            // already cleared by takePicture.
            if (stopPreviewOnCapture) {
                CameraIntentKeys.this.camera.stopPreview();
            }
            if (callback != null) {
                callback.onCameraStop();
            }
        }
    };

    boolean stopPreviewOnCapture = false;

    /**
     * Guards startPreview and stopPreview against a double start or stop; takePicture,
     * clearPreviewFlag and handleCaptureError clear it without touching the camera.
     */
    private boolean previewRunning;
    /**
     * Chosen in openCamera or switchCamera and applied in configureAndStart; pictureSize may be
     * null when no supported size qualifies.
     */
    public Camera.Size previewSize;
    public Camera.Size pictureSize;

    private void createSaveDirectory() {
        File file = new File(saveDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Set by takePicture from the camera's facing; savePhoto and savePhotoProcessed read it to
     * decide on processing and mirroring, so it reflects the last capture.
     */
    private boolean frontCamera = false;

    /**
     * Both flags are passed into every filter built here and into the filtering of saved photos.
     */
    private boolean beautifyEnabled = true;
    private boolean smoothEnabled = false;

    private AudioManager audioManager;

    /**
     * Plays only when the notification stream volume is nonzero; any exception, including one from
     * a missing player, is logged and ignored.
     */
    private void playShutterSound() {
        try {
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                shutterPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the Surface rotation constant into 0, 90, 180 or 270 degrees; any other value gives 0.
     */
    private final int getDisplayRotation() {
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * Computes the clockwise preview rotation for setDisplayOrientation. A back camera with sensor
     * orientation 90 and the display at 0 gives (90-0+360)%360=90. A front camera at 270 gives
     * (270+0)%360=270, then (360-270)%360=90 to undo the mirrored preview.
     */
    private final int getCameraDisplayOrientation() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(CameraUtils.getCameraIdForFacing(cameraId), info);
        int degrees = getDisplayRotation();
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        Log.d("CameraManager", "getCameraDisplayOrientation = " + result + " , degrees = " + degrees + " , info.orientation = "
                + info.orientation);
        return result;
    }

    /**
     * Orders sizes by height alone, ascending; sizes of equal height compare as equal, so their
     * relative order is kept by the sort.
     */
    private Comparator sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.height < rhs.height) {
                return -1;
            } else if (lhs.height > rhs.height) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    
    /**
     * Aims at 16:9 whatever the logged screen values are, and lets findOptimalSize pick a moderate
     * preview height.
     */
    public Camera.Size getOptimalPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        double ratio = 16.0f / 9.0f;
        Log.d("getOptimalPreviewSize", "Variables.screenPreviewRate  ---" + DeviceInfo.aspectRatio
                + ", screenWidthForPortrait = " + DeviceInfo.shortSide + ", screenHeightForPortrait = " + DeviceInfo.longSide);
        for (Camera.Size size : sizes) {
            Log.d("getOptimalPreviewSize", "---" + describeRatio(size.width, size.height));
        }
        // With allowBig true, the smallest 16:9 size whose height is 400 to 720 wins: from
        // 640x360, 960x540, 1280x720 and 1920x1080 it returns 960x540.
        Camera.Size size = findOptimalSize(sizes, ratio, true);
        return size;
    }


    /**
     * Picks a picture size with the preview's aspect ratio and a short side of at most 1280. Exact
     * ratio matches and near matches (within 0.01) are tracked separately, each keeping its
     * largest area, and the larger of the two wins. For a 960x540 preview with 2560x1440,
     * 1920x1080 and 1280x720 offered, 2560x1440 is skipped and 1920x1080 wins by area. Returns
     * null when nothing qualifies.
     */
    public Camera.Size getOptimalPictureSize(Camera.Parameters parameters, Camera.Size previewSize) {

        int minWidth = 1280;
        Camera.Size defaultPictureSize = null;
        float rate = (float) previewSize.width / previewSize.height;
        float miniDiscrepancy = 0.01f;
        List<Camera.Size> pictureList = parameters.getSupportedPictureSizes();

        Camera.Size backupPictureSize = null;
        for (int i = 0; i < pictureList.size(); i++) {
            Camera.Size size = pictureList.get(i);
            Log.d("CameraManager", "SupportedPictureSize" + i + " " + size.width + "," + size.height + describeRatio(size.width, size.height));
            // A landscape size is skipped when its height exceeds minWidth, and a portrait size
            // when its width does; square sizes are never skipped here.
            boolean widthGreaterThanHeight = size.width > size.height;
            // 排除过大的尺寸
            if (widthGreaterThanHeight) {
                if (size.height > minWidth) {
                    continue;
                }
            } else if (size.width < size.height && size.width > minWidth) {
                continue;
            }
            float current_rate = (float) size.width / size.height;
            // Uses exact float equality, so only sizes whose ratio computes to the same float
            // count toward the default.
            if (current_rate == rate) {
                if (defaultPictureSize == null) {
                    defaultPictureSize = size;
                } else {
                    if (size.width * size.height > defaultPictureSize.width * defaultPictureSize.height) {
                        defaultPictureSize = size;
                    }
                }
                continue;
            }
            //比例接近的尺寸作为备选
            if (Math.abs(current_rate - rate) < miniDiscrepancy) {

                if (backupPictureSize == null) {
                    backupPictureSize = size;
                } else {
                    if (size.width * size.height > backupPictureSize.width * backupPictureSize.height) {
                        backupPictureSize = size;
                    }
                }
            }
        }
        if (defaultPictureSize != null) {
            Log.d("CameraManager", "Default Picture Size " + defaultPictureSize.width + "," + defaultPictureSize.height);
        } else {
            Log.d("CameraManager", "Default Picture Size null");
        }
        if (backupPictureSize != null) {
            Log.d("CameraManager", "Backup Picture Size " + backupPictureSize.width + "," + backupPictureSize.height);
        } else {
            Log.d("CameraManager", "Backup Picture Size null");
        }
        // When both exist, the one with more pixels wins; a tie goes to the backup size.
        if (defaultPictureSize != null && backupPictureSize != null) {
            if (defaultPictureSize.width * defaultPictureSize.height > backupPictureSize.width * backupPictureSize.height) {
                return defaultPictureSize;
            }
            return backupPictureSize;
        } else if (defaultPictureSize != null) {
            return defaultPictureSize;
        }
        return backupPictureSize;

    }

    /**
     * Keeps sizes within 0.02 of the target ratio, widens to 0.2 if that pass chose nothing, and
     * finally falls back to the size with the greatest height. Within a filtered set, allowBig
     * takes the first size, in ascending height, whose height is 400 to 720; otherwise it takes
     * the tallest. A null list returns null.
     */
    private Camera.Size findOptimalSize(List<Camera.Size> sizes, double targetRatio, boolean allowBig) {
        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        List<Camera.Size> filterSizes = new ArrayList<>();
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.02) {
                continue;
            }
            filterSizes.add(size);
        }
        if (!filterSizes.isEmpty()) {
            Collections.sort(filterSizes, sizeComparator);
            if (allowBig) {
                for (Camera.Size size : filterSizes) {
                    if (size.height >= 400 && size.height <= 720) {
                        optimalSize = size;
                        break;
                    }
                }
            } else {
                optimalSize = filterSizes.get(filterSizes.size() - 1);
            }
        }
        // Also runs when allowBig found no height in 400..720 among the tight matches, not only
        // when the tight set was empty.
        if (optimalSize == null) {
            //没找到容差内的size,放宽容差再找一次
            filterSizes.clear();
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > .2) {
                    continue;
                }
                filterSizes.add(size);
            }
            if (!filterSizes.isEmpty()) {
                Collections.sort(filterSizes, sizeComparator);
                if (allowBig) {
                    for (Camera.Size size : filterSizes) {
                        if (size.height >= 400 && size.height <= 720) {
                            optimalSize = size;
                            break;
                        }
                    }
                } else {
                    optimalSize = filterSizes.get(filterSizes.size() - 1);
                }
            }
        }
        // Reached when neither pass produced a size; among equal heights the first one met is
        // kept.
        if (optimalSize == null) {
            int maxHeight = 0;
            for (Camera.Size size : sizes) {
                if (size.height > maxHeight) {
                    optimalSize = size;
                    maxHeight = size.height;
                }
            }
        }
        Log.d("getOptimalPreviewSize", optimalSize.width + " " + optimalSize.height);
        return optimalSize;
    }

    /**
     * Builds a log label: the size; a named ratio when height/width is within 0.01 of 1:1, 5:4,
     * 4:3, 3:2, 16:10, 5:3 or 16:9, checked in that order; the deviation when not exact; and the
     * width/height ratio.
     */
    private String describeRatio(int width, int height) {
        StringBuilder builder = new StringBuilder(width + " " + height);
        double rate = height * 1d / width;
        // Integer division happens first, then +0.5 and /100: 4000x3000 gives 1200, then
        // 1200.5/100 = 12.005.
        float megapixel = (float) ((width * height / 10000 + 0.5f) / 100);
        builder.append("——");
        if (Math.abs(rate - 1) < 0.01) {
            builder.append("(1:1) (" + megapixel + "M) ");

            if (Math.abs(rate - 1) != 0) {
                builder.append(" ~ 误差比例：" + Math.abs(rate - 1));
            }

        } else if (Math.abs(rate - 0.8) < 0.01) {
            builder.append("(5:4) (" + megapixel + "M) ");

            if (Math.abs(rate - 0.8) != 0) {
                builder.append(" ~ 误差比例：" + Math.abs(rate - 0.8));
            }

        } else if (Math.abs(rate - 0.75) < 0.01) {
            builder.append("(4:3) (" + megapixel + "M) ");

            if (Math.abs(rate - 0.75) != 0) {
                builder.append(" ~ 误差比例：" + Math.abs(rate - 0.75));
            }

        } else if (Math.abs(rate - 2d / 3) < 0.01) {
            builder.append("(3:2) (" + megapixel + "M) ");

            if (Math.abs(rate - 2d / 3) != 0) {
                builder.append(" ~ 误差比例：" + Math.abs(rate - 2d / 3));
            }

        } else if (Math.abs(rate - 0.625) < 0.01) {
            builder.append("(16:10) (" + megapixel + "M) ");

            if (Math.abs(rate - 0.625) != 0) {
                builder.append(" ~ 误差比例：" + Math.abs(rate - 0.625));
            }

        } else if (Math.abs(rate - 0.6) < 0.01) {
            builder.append("(5:3) (" + megapixel + "M) ");

            if (Math.abs(rate - 0.6) != 0) {
                builder.append(" ~ 误差比例：" + Math.abs(rate - 0.6));
            }

        } else if (Math.abs(rate - 0.5625) < 0.01) {
            builder.append("(16:9) (" + megapixel + "M) ");

            if (Math.abs(rate - 0.5625) != 0) {
                builder.append(" ~ 误差比例：" + Math.abs(rate - 0.5625));
            }

        } else {
            builder.append("(未知) (" + megapixel + "M) ");

            builder.append(" - 宽高比例：" + rate);

        }
        builder.append(", 高宽 比例：" + (float) (width) / height);
        return builder.toString();
    }

    boolean receiverReady = false;

    /**
     * Wraps the saved photo in a single PhotoInfoModel for the callback and broadcast, and
     * releases the camera as a side effect, so the camera is closed after every successful save.
     */
    private ArrayList createPhotoInfoList(String displayPath, String origPath) {
        int id = ImageCompressor.getImageIdByPath(TCameraApplication.getContext(), displayPath);
        ArrayList list = new ArrayList();
        PhotoInfoModel infoModel = new PhotoInfoModel();
        infoModel.id = String.valueOf(id);
        infoModel.displayPath = displayPath;
        //special effect 图片没有 origPath
        if (isFilterApplied() && !isSpecialEffect()) {
            infoModel.extra = origPath;
        }

        infoModel.originalPath = infoModel.displayPath;
        // The filter ordinal goes into privacy for special effects and into type otherwise; the
        // other field keeps its default.
        if (isSpecialEffect()) {
            infoModel.privacy = filterType.ordinal();
        } else {
            infoModel.type = filterType.ordinal();
        }
        list.add(infoModel);
        releaseCamera();
        return list;
    }

    public void clearPreviewFlag() {
        previewRunning = false;
    }

    /**
     * Besides the save-time crop, 1.0 switches StickerFilter's offset mode, which is a static
     * setting shared by all stickers.
     */
    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
        //1:1比例设置偏移量
        if (cropRatio == 1.0f) {
            StickerFilter.setOffsetEnabled(true);
        } else {
            StickerFilter.setOffsetEnabled(false);
        }
    }

    private CameraRenderer gpuRenderer;

    public void setPreviewView(GLSurfaceView view) {
        gpuRenderer.setGLSurfaceView(view);
    }

    // 设置orientation
    void updateOrientation(int roundOrientation) {
        // Maps the device orientation to a quarter-turn code for the face detector and sticker
        // visibility: (45,135] gives 3, (135,225] gives 2, [225,315] gives 1, and anything else
        // gives 0. So 90 gives 3, 270 gives 1, and 225 falls in the earlier range and gives 2.
        // Does nothing before the renderer has a face detector.
        if (gpuRenderer == null || gpuRenderer.getFaceDetector() == null) return;
        int rotate = 0;
        if (135 < roundOrientation && roundOrientation <= 225) {
            rotate = 2;
        } else if (45 < roundOrientation && roundOrientation <= 135) {
            rotate = 3;
        } else if (225 <= roundOrientation && roundOrientation <= 315) {
            rotate = 1;
        }
        gpuRenderer.getFaceDetector().setRotation(rotate);
        StickerFilter.setHiddenState(rotate);
    }

    Camera.AutoFocusCallback autoFocusCallback;
    TextView focusHintView;
    /**
     * Face result from the renderer; the rectangle is ignored and only the hiding of the focus
     * hint is scheduled.
     */
    @Override
    public void onResult(int[] rect) {
        hideFocusHintAsync();

    }

    /**
     * Posts through the application handler, so the view change runs on that handler's thread
     * rather than the caller's; the hint is hidden once at least one face is detected.
     */
    public void hideFocusHintAsync() {
        TCameraApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (gpuSession == null) return;
                if (gpuSession.getLastRects() != null) {
                }
                if (focusHintView != null && gpuSession.getFaceCount() > 0) {
                    focusHintView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Converts a screen tap into a 300x300 focus and metering area in the camera's -1000..1000
     * coordinate space. Raw x and y are scaled to that range, then swapped with x negated, a
     * quarter-turn of the point. On a 1080x1920 screen, a tap at (540, 480) gives x=0 and y=-500,
     * so the rectangle is left -650, top -150, right -350, bottom 150. Nothing happens when
     * CameraUtils.isIceCreamSandwichOrLater is false, without a camera, or when no focus areas are
     * supported.
     */
    public void focusAt(MotionEvent event) {
        if (CameraUtils.isIceCreamSandwichOrLater()) {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMaxNumFocusAreas() == 0) {
                    //不支持对焦
                } else {
                    float x1 = event.getRawX() * 2000 / context.getResources().getDisplayMetrics().widthPixels - 1000;
                    float y1 = event.getRawY() * 2000 / context.getResources().getDisplayMetrics().heightPixels - 1000;
                    int x = (int) x1;
                    int y = (int) y1;
                    Log.d("CameraManager", "FocusAreas x:" + y + ",y:" + (-x));
                    Camera.Area area1 = new Camera.Area(new Rect(y - 150, -x - 150, y + 150, -x + 150), 1000);
                    ArrayList<Camera.Area> areaList = new ArrayList<Camera.Area>();
                    areaList.add(area1);
                    parameters.setFocusAreas(areaList);//可同时设置测光区域与对焦区域
                    parameters.setMeteringAreas(areaList);
                    Rect focus = parameters.getFocusAreas().get(0).rect;
                    Rect metering = parameters.getMeteringAreas().get(0).rect;
                    Log.d("CameraManager", "FocusAreas " + focus.left + "," + focus.top + "," + focus.right + "," + focus.bottom);
                    Log.d("CameraManager", "MeteringAreas " + metering.left + "," + metering.top + "," + metering.right + "," + metering.bottom);
                    // Rejected parameters are logged, and the previous areas stay in effect.
                    try {
                        camera.setParameters(parameters);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }



    /**
     * Shutter click player, recreated in openCamera and switchCamera and released in
     * releaseCamera.
     */
    private MediaPlayer shutterPlayer;
    /**
     * Opens a device only when none is held; with a camera already open, the new id is stored but
     * the held device is kept, and its sizes are reapplied and the preview restarted. The preview
     * display is attached only when a holder is given.
     */
    public void openCamera(SurfaceHolder holder, int id) throws IOException {
        this.cameraId = id;
        Log.d("CameraManager", "openCamera");
        if (camera == null) {
            camera = Camera.open(CameraUtils.getCameraIdForFacing(cameraId));
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            previewSize = getOptimalPreviewSize(camera.getParameters());
            pictureSize = getOptimalPictureSize(camera.getParameters(), previewSize);
            // Loads the platform's camera click sound file; MediaPlayer.create returns null if it
            // cannot load it.
            shutterPlayer = MediaPlayer.create(context,
                    Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        }
        configureAndStart();
    }
    
    public void setFocusHintView(TextView view) {
        this.focusHintView = view;
    }

    /**
     * Rebuilds the renderer's filter with the current display orientation and flags, then updates
     * StickerFilter's static mode and ready state. setBeautify repeats this after changing only
     * its own flag.
     */
    public void setFilterType(FilterMode filterType) {
        this.filterType = filterType;
        boolean isFrontCamera = cameraId == 1;
        gpuRenderer.setFilter(FilterFactory.createFilter(filterType, null, getCameraDisplayOrientation(), false,
                isFrontCamera, beautifyEnabled, smoothEnabled));
        StickerFilter.setFilterMode(this.filterType);
        StickerFilter.setReady(beautifyEnabled);
    }

    public void setCallback(CameraListener callback) {
        this.callback = callback;
    }

    /**
     * Applies only to a back-facing camera and only while one is open; any exception from the
     * parameters is logged and swallowed.
     */
    public void setFlashMode(String flashValue) {
        try {
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(CameraUtils.getCameraIdForFacing(cameraId), info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashValue);
            camera.setParameters(parameters);
            // On one device model, matched exactly, choosing on or auto flash also runs an
            // autofocus pass with the stored callback.
            if (android.os.Build.MODEL.equals("SM-G9006V")) {
                if (Camera.Parameters.FLASH_MODE_ON.equals(flashValue) || Camera.Parameters.FLASH_MODE_AUTO.equals(flashValue)) {
                    triggerAutoFocus();
                }
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBeautify(boolean checked) {
        beautifyEnabled = checked;
        boolean isFrontCamera = cameraId == 1;
        gpuRenderer.setFilter(FilterFactory.createFilter(filterType, null, getCameraDisplayOrientation(), false,
                isFrontCamera, beautifyEnabled, smoothEnabled));
        StickerFilter.setFilterMode(filterType);
        StickerFilter.setReady(beautifyEnabled);
    }

    /**
     * Switches to FOCUS_MODE_AUTO when it is supported, and starts a focus pass if a callback is
     * given. Returns true whenever auto mode is supported, even with no callback. Returns false
     * when it is not supported, or when anything throws, including a null camera.
     */
    public boolean autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        Log.d("CameraManager", "autoFocus");
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportMode = parameters.getSupportedFocusModes();
            for (String mode : supportMode) {
                Log.i("CameraManager", "autoFocus supportMode = " + mode);
            }
            if (supportMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                Log.d("CameraManager", "autoFocus support");
                // Parameters are written only when the mode actually changes.
                if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(parameters);
                }
                if (autoFocusCallback != null) {
                    Log.d("CameraManager", "autoFocus autoFocusCallback != null");
                    camera.autoFocus(autoFocusCallback);
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("CameraManager", "autoFocus exception");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the captured JPEG to disk, registers it with MediaStore and notifies listeners.
     * Returns false at once when there is no captured data, without calling the callback or
     * broadcasting. Otherwise the callback and, if requested, the broadcast both get the result,
     * with a null list on failure.
     */
    public boolean savePhoto(String displayPath, String origPath, float yOffset, boolean sendBroadcast) {
        Log.d("CameraManager", "savePhoto offset = " + yOffset);
        FileOutputStream fos = null;
        FileOutputStream orig = null;
        FileOutputStream display = null;
        boolean isSuccess = false;
        ArrayList picList = null;
        if (pictureData == null || pictureData.length == 0) return isSuccess;
        File origFile = new File(displayPath);
        File displayFile = new File(origPath);
        try {
            orig = new FileOutputStream(origFile);
            // The raw bytes go to a temporary file first, so their EXIF rotation and tags can be
            // read from a path; the file is deleted only after a successful save.
            String imagePath = ImageCompressor.getImagePath(System.currentTimeMillis());
            File tmpFile = new File(imagePath);
            fos = new FileOutputStream(tmpFile);
            fos.write(pictureData);
           
            // A square crop forces processing even for NORMAL on a back camera; only a non-square
            // NORMAL back-camera shot reaches the raw copy.
            if(cropRatio == 1.0f){
                savePhotoProcessed(tmpFile, origFile, orig, displayFile, null, yOffset);
            }else if(frontCamera || isFilterApplied()) {
                savePhotoProcessed(tmpFile, origFile, orig, displayFile, null, yOffset);
            } else {
                orig.write(pictureData);
            }
            // The MediaStore row and the scanner broadcast make the new file visible to gallery
            // apps.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, displayPath);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image from xiaotie_android");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // 通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(origFile)));

            isSuccess = true;
            // createPhotoInfoList releases the camera, so openCamera is needed again before the
            // next capture.
            picList = createPhotoInfoList(displayPath, origPath);
            AppUtils.deleteFile(tmpFile);
        } catch (IOException e) {
        	AppUtils.showToast("写文件出错，无法保存照片，请重试", false);
            e.printStackTrace();
        } catch (Exception e) {
        	AppUtils.showToast("保存照片失败，请重试", false);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	AppUtils.showToast("手机内存不足，无法保存照片，请重试", false);
            e.printStackTrace();
        } finally {
            try {
                if (orig != null) {
                    orig.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (display != null) {
                    display.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onCameraResult(isSuccess, picList);
        }
        if (sendBroadcast) {
            sendResultBroadcast(isSuccess, picList);
        }
        return isSuccess;
    }

    /**
     * Decodes the capture to roughly 1080 px per side, then applies EXIF rotation, an optional
     * square crop and front-camera mirroring before writing. With a filter, ordinary modes also
     * write a separately filtered bitmap to displayFile, and the orig stream gets a filtered
     * bitmap. Each written file gets EXIF copied from the temp file, with orientation reset to 1
     * because the pixels are already upright.
     */
    private void savePhotoProcessed(File tempFile, File origFile, FileOutputStream orig, File displayFile, FileOutputStream display, float yOffset)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight, so decodeOptions can pick the sample
        // size before the full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
        Log.d("CameraManager", "savePhotoByProcessed originBitmap size width = "+options.outWidth
                +" height = "+options.outHeight);
        Bitmap originBitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, decodeOptions(options, 1080, 1080));
        // The bytes are dropped right after decoding to lower peak memory; the temp file still
        // holds them for the EXIF reads.
        pictureData = null;
        Log.d("CameraManager", "savePhotoByProcessed decodeByteArray width = "+originBitmap.getWidth()
                +" height = "+originBitmap.getHeight());
        // MAGIC_MIRROR is filtered here, before rotation and cropping, while other filters run on
        // the final bitmap further down.
        if(filterType == FilterMode.MAGIC_MIRROR) {
            // The 720-pixel width cap applies only when the heap limit is 64 MB or less: 1080x1440
            // becomes 720x960, keeping the aspect ratio.
            if(originBitmap.getWidth() > 720 && Runtime.getRuntime().maxMemory() <= 64 * 1024 * 1024) {
                originBitmap = Bitmap.createScaledBitmap(originBitmap, 720, (int)(720.0f / originBitmap.getWidth() * originBitmap.getHeight()), true);
                Log.d("CameraManager", "savePhotoByProcessed scaled width = "+originBitmap.getWidth()
                        +" height = "+originBitmap.getHeight());
            }
            originBitmap = new PhotoFilterProcessor(null).filterBitmap(originBitmap, filterType, 1, beautifyEnabled, smoothEnabled);
        }
        int degree = BitmapUtils.readPictureDegree(tempFile.getAbsolutePath());
        Log.d("CameraManager", "savePhotoByProcessed degrees = "+degree);
        if(degree != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            originBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(),
                    matrix, true);
        }
        //1:1裁切
        if(cropRatio == 1.0f) {
            // The square side is the shorter dimension, cut from the left edge. yOffset is scaled
            // by side/DeviceInfo.shortSide and rounded: side 1080, offset 90 and shortSide 720
            // give 1080*90/720+0.5 = 135.5, so 135. An offset that pushes the square past the
            // bottom makes createBitmap throw, which savePhoto reports as a failed save.
            int sideLength = originBitmap.getWidth() < originBitmap.getHeight() ? originBitmap.getWidth() : originBitmap.getHeight();
            int realYOffset = 0;
            if(yOffset != 0){
                realYOffset = (int) ((sideLength * yOffset / DeviceInfo.shortSide) + 0.5);
            }
            Log.d("CameraManager", "savePhotoByProcessed realOffset = "+realYOffset);
            originBitmap = Bitmap.createBitmap(originBitmap, 0, realYOffset,
                    sideLength, sideLength);
        }

        if(frontCamera) {
            originBitmap = BitmapUtils.mirrorBitmap(originBitmap);
        }
        if(isFilterApplied()) {
            Bitmap compressBitmap;

            // Special effects get no separate display file; only ordinary filters write one.
            if(!isSpecialEffect()) {
                display = new FileOutputStream(displayFile);
                PhotoFilterProcessor photoFilterProcessor = new PhotoFilterProcessor(null);
                Bitmap filteredBitmap = originBitmap;
                try {
                    // If the scaled filtering throws, the unfiltered bitmap is written instead.
                    filteredBitmap = photoFilterProcessor.filterBitmapScaled(originBitmap, filterType, beautifyEnabled, smoothEnabled);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, display);
                copyExif(tempFile.getAbsolutePath(), displayFile.getAbsolutePath());
                ExifInterface exifInterface = new ExifInterface(displayFile.getAbsolutePath());
                // Orientation is reset after copying EXIF because the pixels were already rotated;
                // keeping the copied tag would make viewers rotate the image again.
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
                exifInterface.saveAttributes();
            }

            // Same heap-based 720-pixel cap as earlier, applied here for the orig output.
            if(originBitmap.getWidth() > 720 && Runtime.getRuntime().maxMemory() <= 64 * 1024 * 1024) {
                originBitmap = Bitmap.createScaledBitmap(originBitmap, 720, (int)(720.0f / originBitmap.getWidth() * originBitmap.getHeight()), true);
                Log.d("CameraManager", "savePhotoByProcessed scaled width = "+originBitmap.getWidth()
                        +" height = "+originBitmap.getHeight());
            }
            // MAGIC_MIRROR was already applied above, so it is not filtered a second time.
            if(filterType != FilterMode.MAGIC_MIRROR) {
                compressBitmap = new PhotoFilterProcessor(null).filterBitmap(originBitmap, filterType, 1, beautifyEnabled, smoothEnabled);
            } else {
                compressBitmap = originBitmap;
            }
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, orig);
        }else {
            originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, orig);
        }
        copyExif(tempFile.getAbsolutePath(), origFile.getAbsolutePath());
        ExifInterface exifInterface = new ExifInterface(origFile.getAbsolutePath());
        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
        exifInterface.saveAttributes();
    }

    /**
     * Clears previewRunning first, because the camera stops its preview after a capture and
     * startPreview must be able to restart it. Rotation stays 0 when the orientation is unknown or
     * camera info fails. A back camera with sensor 90 held at 90 gives (90+90)%360=180; a front
     * camera at 270 held at 90 gives (270-90+360)%360=180.
     */
    public void takePicture() {
        previewRunning = false;
        int cameraRotation = 0;
        try {
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(CameraUtils.getCameraIdForFacing(cameraId), info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCamera = true;
            } else {
                frontCamera = false;
            }
            if(currentOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                if (frontCamera) {
                    cameraRotation = (info.orientation - currentOrientation + 360) % 360;
                } else {  // back-facing
                    cameraRotation = (info.orientation + currentOrientation) % 360;
                }
            }
            Log.d("CameraManager", "takePicture rotation = " + cameraRotation+" mCurrentOrientation = "+currentOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Needs an open camera; with none, this throws to the caller.
        Camera.Parameters params = camera.getParameters();
        params.setRotation(cameraRotation);
        camera.setParameters(params);
        camera.takePicture(null, null, pictureCallback);

        //保存人脸信息
        new CameraSettings(context).setFaceData(StickerFilter.getStickerRect());
        // Face data and a counter from the sticker filter are stored through CameraSettings right
        // after the capture request.
        new CameraSettings(context).setHat(StickerFilter.getFaceDetector().getHoldCounter());
        // On the filter path, rendering stops while the photo is pending; startPreview turns it
        // back on.
        if(isFilterEnabled()) {
            gpuRenderer.pauseRendering();
        }
        playShutterSound();
    }

    /**
     * Called when taking a picture threw: the preview is started again, and onCameraReady enables
     * the shutter for another try.
     */
    public void handleCaptureError() {
        // Without clearing the flag, startPreview would skip the restart.
        previewRunning = false;
        startPreview();
    }

    public void setAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
        this.autoFocusCallback = autoFocusCallback;
    }

    /**
     * Unlike openCamera, this always releases and reopens, so it replaces a camera that is already
     * held.
     */
    public void switchCamera(SurfaceHolder holder, int id) throws IOException {
        this.cameraId = id;
        Log.d("CameraManager", "switchCamera");
        releaseCamera();
        // On the filter path the renderer is told a switch is in progress before startPreview
        // hands it the new camera.
        if(isFilterEnabled()) {
            gpuRenderer.setSwitchingCamera(true);
        }
        camera = Camera.open(CameraUtils.getCameraIdForFacing(cameraId));
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        }
        previewSize = getOptimalPreviewSize(camera.getParameters());
        pictureSize = getOptimalPictureSize(camera.getParameters(), previewSize);
        // releaseCamera released the shutter player, so a new one is made as in openCamera.
        shutterPlayer = MediaPlayer.create(context,
                Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        configureAndStart();
    }

    /**
     * setBeautifyState and setSmoothState only store the flag; it reaches the preview at the next
     * filter rebuild.
     */
    public void setBeautifyState(boolean checked) {
        this.beautifyEnabled = checked;
    }

    /**
     * Needs an open camera; null sizes are skipped. The preview size is also published to
     * FilterFactory's static width and height for filters built afterwards.
     */
    public void configureAndStart() {
        Camera.Parameters parameters = camera.getParameters();

        if (previewSize != null) {
        	parameters.setPreviewSize(previewSize.width, previewSize.height);
            FilterFactory.width = previewSize.width;
            FilterFactory.height = previewSize.height;
        }
        if (pictureSize != null) {
        	parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        // The display orientation is set before startPreview, which computes the same orientation
        // for the renderer.
        camera.setDisplayOrientation(getCameraDisplayOrientation());
        camera.setParameters(parameters);
        startPreview();
        // The filter path defers autofocus by 1000 ms through delayFocus; the plain path focuses
        // at once.
        if(isFilterEnabled()) {
            delayFocus();
        } else {
            triggerAutoFocus();
        }
        if (orientationListener != null) {
            orientationListener.enable();
        }
        // Expects the renderer to have a face detector; registering this object as the result
        // callback sends face results to onResult.
        gpuSession = gpuRenderer.getFaceDetector();
        gpuSession.enabled = true;
        gpuRenderer.setResultCallback(this);	//设置人脸监听
    }

    /**
     * Same rebuild as setFilterType, except StickerFilter receives the smooth flag as its debug
     * display switch instead of the ready state.
     */
    public void setSmooth(boolean checked) {
        this.smoothEnabled = checked;
        boolean isFrontCamera = cameraId == 1;
        gpuRenderer.setFilter(FilterFactory.createFilter(filterType, null, getCameraDisplayOrientation(), false, isFrontCamera,
        		beautifyEnabled, smoothEnabled));
        StickerFilter.setFilterMode(filterType);
        StickerFilter.setShowDebug(smoothEnabled);
    }

    /**
     * Returns the current face count, or 0 before configureAndStart.
     */
    public int getFilterValue() {
    	return gpuSession != null ? gpuSession.getFaceCount() : 0;
    }

    public void setSmoothState(boolean checked) {
        this.smoothEnabled = checked;
    }

    public void triggerAutoFocus() {
        Log.d("CameraManager", "autoFocus");
        autoFocus(autoFocusCallback);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; the delayed pass uses whatever callback is stored when it fires.
     */
    public void delayFocus() {
        Log.d("CameraManager", "focusDelay");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d("CameraManager", "focusDelay run");
                autoFocus(autoFocusCallback);
            }
        }, 1000);
    }

    /**
     * Stops the preview before releasing the device, then stops orientation tracking and releases
     * the shutter player; each step checks for null.
     */
    public void releaseCamera() {
        stopPreview();
        Log.d("CameraManager", "closeCamera");
        if (camera != null) {
        	camera.release();
            camera = null;
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }
        if(shutterPlayer != null){
            shutterPlayer.release();
        }
    }

    /**
     * On the filter path, a fresh filter is built and the camera is handed to the renderer, which
     * then drives the preview; otherwise the camera's own preview is started.
     */
    public void startPreview() {
        if (camera != null) {
            if (!previewRunning) {
                if(isFilterEnabled()) {
                    boolean isFrontCamera = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    gpuRenderer.setFilter(FilterFactory.createFilter(filterType, null, getCameraDisplayOrientation(),
                            false, isFrontCamera, beautifyEnabled, smoothEnabled));
                    gpuRenderer.setUpCamera(camera, getCameraDisplayOrientation(), false,
                            isFrontCamera);
                    StickerFilter.setFilterMode(filterType);
                    StickerFilter.setReady(beautifyEnabled);
                    StickerFilter.setFaceTracking(true);
                    gpuRenderer.setRenderingEnabled(true);
                } else {
                    camera.startPreview();
                }
            }
        }
        // Set, and onCameraReady sent, even when no camera is open.
        previewRunning = true;
        if (callback != null) {
            callback.onCameraReady();
        }
        // Any unsaved capture is discarded here, so a photo must be saved before the preview
        // restarts.
        pictureData = null;
    }

    /**
     * Rebuilds only the renderer filter and leaves the StickerFilter settings untouched.
     */
    public void updateFilterConfig() {
        boolean isFrontCamera = cameraId == 1;
        gpuRenderer.setFilter(FilterFactory.createFilter(filterType, null, getCameraDisplayOrientation(), false, isFrontCamera,
        		beautifyEnabled, smoothEnabled));
    }

    /**
     * NORMAL is the only unfiltered mode; the default R000 counts as filtered.
     */
    public boolean isFilterApplied() {
        return this.filterType != FilterMode.NORMAL;
    }

    /**
     * These eight modes get no separate display file and no second path in extra, and store their
     * ordinal in privacy rather than type.
     */
    public boolean isSpecialEffect() {
        return this.filterType == FilterMode.SINGLECHANNEL || this.filterType == FilterMode.CARTOONSKETCH
                        || this.filterType == FilterMode.MAGIC_MIRROR || this.filterType == FilterMode.MOSAIC
                || this.filterType == FilterMode.DERMABRASION_SIMPLIFIED|| this.filterType == FilterMode.RISE2
                || this.filterType == FilterMode.COOLWARM|| this.filterType == FilterMode.MIRROR;
    }

    public boolean isFilterEnabled() {
        return this.filterEnabled;
    }

    /**
     * Acts only while previewRunning is true; on the filter path, rendering is paused and the
     * frame callback removed before the camera stops.
     */
    public void stopPreview() {
        Log.d("CameraManager", "stopPreview");
        if (camera != null) {
            if (previewRunning) {
            	if (isFilterEnabled()) {
                    gpuRenderer.pauseRendering();
                    camera.setPreviewCallback(null);
            	}
                camera.stopPreview();
                previewRunning = false;
            }
        }
    }

    

    /**
     * Waits for receiverReady by retrying every 50 ms on a new Timer; once retryCount reaches 60
     * (60 x 50 = 3000 ms) it sends without waiting. Retries run on the Timer's thread, not the
     * caller's.
     */
    private void sendResultBroadcast(final boolean result, final ArrayList pictures) {
        AppUtils.logDebug("checkSendBroadcast result = " + result);
        if (retryCount * 50 >= TimeUnit.SECONDS.toMillis(3)) {
            sendSaveBroadcast(result, pictures);

        } else {
            AppUtils.logDebug("receiverReady = " + receiverReady);
            if (receiverReady) {
                sendSaveBroadcast(result, pictures);
            } else {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        sendResultBroadcast(result, pictures);
                    }
                };
                new Timer().schedule(task, 50);
                retryCount++;
            }
        }
    }

    /**
     * Counts scheduled retries for sendResultBroadcast, compared in units of 50 ms.
     */
    private int retryCount = 0;

    /**
     * isFromH5 is always false here; the list extra is the list from createPhotoInfoList, or null
     * on failure.
     */
    private void sendSaveBroadcast(boolean result, ArrayList data) {
        Intent intent = new Intent(saveAction);
        intent.putExtra("isFromH5", false);
        intent.putExtra(resultExtra, result);
        intent.putExtra(photoInfoListExtra, data);
        context.sendBroadcast(intent);
    }

    /**
     * Creates the UploadImage storage folder if needed and returns a timestamped .jpg path inside
     * it; no file is created.
     */
    public String createImagePath() {
        String path = AppUtils.getStoragePath("UploadImage");
        File storageDir = new File(path);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        path += "/小贴_" + System.currentTimeMillis() + ".jpg";
        return path;
    }


    /**
     * The ready receiver unregisters itself and nulls this field when its broadcast arrives, so
     * this only removes one that is still waiting.
     */
    public void unregisterReadyReceiver() {
        if (readyReceiver != null) {
            context.unregisterReceiver(readyReceiver);
        }
    }



    /**
     * One-shot receiver: the first ready broadcast sets receiverReady and removes the receiver.
     */
    private void registerReadyReceiver() {
        readyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.logDebug("onReceiver, PhotoEditActivity receiver ready");
                receiverReady = true;
                CameraIntentKeys.this.context.unregisterReceiver(readyReceiver);
                readyReceiver = null;
            }
        };
        context.registerReceiver(readyReceiver, new IntentFilter(CameraIntentKeys.receiverReadyAction));
    }

    /**
     * Copies EXIF tags from the temp capture onto a newly written JPEG through ExifReader; null or
     * identical paths do nothing, and I/O errors are only logged. The callers then set orientation
     * and call saveAttributes themselves.
     */
    private final void copyExif(String oldPath, String newPath) {
        if (oldPath == null || newPath == null || oldPath.equals(newPath)) {
            return;
        }

        try {
            ExifInterface exifInterface = new ExifInterface(newPath);
            new ExifReader(oldPath).readExifData().writeTo(exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * pauseFilter and resumeFilter forward to the face detector, and do nothing before the
     * renderer has one.
     */
    public void pauseFilter() {
        if(gpuRenderer != null && gpuRenderer.getFaceDetector() != null) {
            gpuRenderer.getFaceDetector().pause();
        }
    }

    public void resumeFilter() {
        if(gpuRenderer != null && gpuRenderer.getFaceDetector() != null) {
            gpuRenderer.getFaceDetector().resume();
        }
    }
}
