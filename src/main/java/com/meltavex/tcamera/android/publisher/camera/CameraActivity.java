package com.meltavex.tcamera.android.publisher.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.filter.gpuimage.AudioSink;
import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.FilterViewBinder;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.filter.gpuimage.util.CameraSettings;
import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.filter.gpuimage.util.StickerState;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.dao.DystickerChirdDao;
import com.meltavex.tcamera.android.dao.PhotoChartDao;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.img.BitmapUtils;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.publisher.ComboEffect;
import com.meltavex.tcamera.android.publisher.PhotoVideoResultActivity;
import com.meltavex.tcamera.android.publisher.camera.adapter.DystickerChildAdapter;
import com.meltavex.tcamera.android.publisher.camera.adapter.DystickerGroupAdapter;
import com.meltavex.tcamera.android.publisher.camera.audio.AudioRecorder;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChildListener;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerGroupInfo;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerParser;
import com.meltavex.tcamera.android.publisher.photo.PhotoEditActivity;
import com.meltavex.tcamera.android.publisher.photo.PhotoUploadService;
import com.meltavex.tcamera.android.publisher.stampdownload.DystickerDownloader;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.publisher.view.AdapterListView;
import com.meltavex.tcamera.android.publisher.view.HListView;
import com.meltavex.tcamera.android.publisher.view.OnItemClickListener;
import com.meltavex.tcamera.android.ui.desktop.HomepageActivity;
import com.meltavex.tcamera.android.ui.view.GuidePopup;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.CameraPrefs;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonParser;
import com.meltavex.tcamera.utils.json.JsonValue;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements SurfaceHolder.Callback for the plain preview surface, View.OnClickListener for the
 * buttons wired in bindViews, and View.OnTouchListener for the shutter's hold timing. It also
 * implements AudioSink: initCameraManager registers it with FilterViewBinder.setFrameListener, and
 * the data arrives in onAudioData.
 */
public class CameraActivity extends BaseFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener , AudioSink {

	/**
	 * Polls on the main handler every 50 ms until a capture has finished. There are three
	 * outcomes: too many polls refresh the sticker list, finishing set by onCameraStop may open
	 * the photo editor, and otherwise the method reschedules itself and counts the wait.
	 */
	public void checkAnimationEnd() {

		// The limit is 2000 ms, so with 50 ms per poll the refresh happens once waitCount reaches
		// 41 (41 × 50 = 2050). At 40 the product is exactly 2000 and polling continues.
		if (waitCount * 50 > TimeUnit.SECONDS.toMillis(2)) {
			// 等待超过2秒，直接刷新贴纸列表
			notifyStampUpdate();
		} else if (finishing) {
            // Only when photo effects are wanted, and at most once per needGoNext, which
            // onActivityResult sets back to true. Without effects nothing happens here, because
            // onCameraResult already calls goToPhotoEdit in that case.
            if (needPhotoEffect) {
                AppUtils.logDebug("onAnimationEnd needGoNext = " + needGoNext);
                if(needGoNext){
                    goToPhotoEdit();
                    needGoNext = false;
                }
            }
		} else {
			// Posting to the main-looper handler keeps every later poll on the UI thread, whatever
			// thread made the first call.
			mainHandler.postDelayed(new Runnable() {
				public void run() {
					checkAnimationEnd();
				}
			}, 50);

			waitCount++;
		}
	}



    /**
     * The old track is torn down even when no new file exists, so switching to a sticker without
     * music silences the previous one.
     */
    private void restartAudio() {
        stopAudioThread();
        if (hasStickerFile()) {
            scheduleAudioStart();
        }
    }

    /**
     * audioPaused must be false first, because the audio loop exits as soon as it sees true. The
     * 20 ms delay runs on a new thread from runWithDelay with no handler, so playback never uses
     * the UI thread.
     */
    private void scheduleAudioStart() {
        audioPaused = false;
        startAudio(20L);
    }

    /**
     * audio相关
     */
    private void stopAudioThread() {
        // Clearing audioThread is enough on its own to end the loop, because the loop checks that
        // the current thread is still audioThread. The interrupt also breaks the sleep in
        // runWithDelay, which then skips the run.
        try {
            if (audioThread != null) {
                audioThread.interrupt();
                audioThread = null;
            }
        } catch (Exception ignored) {
            //not care
        }
        // Runs after the thread is detached. The lock inside releaseAudioTrack waits for any write
        // the loop has in progress.
        releaseAudioTrack();
    }

    /**
     * At most one track exists, because the previous one is released first. The format is 44100
     * Hz, stereo, 16-bit PCM in streaming mode, so each frame is 4 bytes. audioBufferSize is
     * computed in onCreate, before anything here can run.
     */
    private void createAudioTrack() {
        releaseAudioTrack();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);
    }

    private void releaseAudioTrack() {
        // The audio thread writes and calls play under the same lock, so flush, stop and release
        // never overlap a write, and the loop's null checks then see the field cleared.
        synchronized (audioTrackLock) {
            if (audioTrack != null) {
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

	/**
	 * Sizes whichever preview is active to the full screen width at a fixed 16:9 height, whatever
	 * cameraRatio is. targetRadio only sets the grid cover's height. The top margin set here is
	 * read back by showFocusAt.
	 */
	private void updatePreviewLayout(float cameraRatio, float targetRadio) {
		Log.d(TAG, "cameraRatio = " + cameraRatio + " targetRadio = " + targetRadio);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float density = dm.density;
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		float bottomAreaHeight = 44 * density;
        float topAreaHeight = 100 * density;

		int previewWidth = screenWidth;
		// Example: a 1080-pixel-wide screen gives 1080 × 16 / 9 + 0.5 = 1920.5, which the cast
		// truncates to 1920 pixels tall; the + 0.5 rounds to the nearest pixel.
		int previewHeight = (int) (screenWidth * (16.0f / 9) + 0.5);

		Log.d(TAG, "previewWidth = " + previewWidth + " previewHeight = " + previewHeight);

        SurfaceView preview = this.preview;

        // Must match the view made visible in initCameraManager: the GL view when filtering is on,
        // otherwise the plain SurfaceView.
        if(!cameraManager.isFilterEnabled()){
            preview = this.customPreviewView;
        }

		ViewGroup.MarginLayoutParams previewParam = (ViewGroup.MarginLayoutParams) preview.getLayoutParams();
		previewParam.width = previewWidth;
		previewParam.height = previewHeight;

		ViewGroup.MarginLayoutParams gridCoverParam = (ViewGroup.MarginLayoutParams) gridCover.getLayoutParams();
		// Example: a width of 1080 with the 4:3 ratio gives 1080 × 1.333 + 0.5, truncated to 1440;
		// the 1:1 ratio gives 1080.
		gridCoverParam.height = (int) (screenWidth * targetRadio + 0.5);

		int gridCenterOffset = gridCoverParam.height / 2 + 80 + 5;

		// The offset is fixed at zero, so the preview's top margin becomes 0. runOnBackground
		// passes the same value to savePhoto, and showFocusAt adds the margin to the tap's y, so
		// all three stay consistent.
		mPreviewOffset = 0;

		Log.d(TAG,"" + " targetRadio != 1.0f = " + (targetRadio != 1.0f) + ",mPreviewOffset = " + mPreviewOffset);

		previewParam.topMargin = -mPreviewOffset;
		preview.setLayoutParams(previewParam);
		gridCover.setLayoutParams(gridCoverParam);
	}
	
	
	/**
	 * Null-checked because gesture callbacks and click handlers call it; takePictureLayout is
	 * assigned in bindViews.
	 */
	private void setTakePictureLayoutVisibility(int visibility) {
		if (takePictureLayout != null) {
			takePictureLayout.setVisibility(visibility);
		}
	}

	private GuidePopup guidePopup;
	
	
	int mPreviewOffset;

	private static final String TAG = "CameraActivity";

	/**
	 * Used only when opening the video result screen; photo editing uses the caller's requestCode
	 * instead.
	 */
	public int photoEditRequestCode = 1000;  // 区分请求码
	private Bundle extras;
    private int uploadFrom;
    private int tagsId;
    private String tagsName;
	private boolean showThumb;
	/**
	 * Static, so one lock is shared by every instance. It serialises MediaEngine start, stop and
	 * frame writes, which come from the UI thread, the record Timer thread and the frame listener.
	 */
	public static final Object cameraLock = new Object();
    // Properties of custom camera
    private SurfaceView customPreviewView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume opens the plain camera only
     * when it is true; otherwise surfaceCreated opens it when the surface appears.
     */
    private boolean surfaceReady = false;
    // Properties of native camera with filter
	SurfaceView preview;
	Context context;
	/**
	 * Owns the camera and the filter pipeline. It is created in initCameraManager, which onCreate
	 * calls before loadSettings, because loadSettings pushes settings into it.
	 */
	CameraIntentKeys cameraManager;
	FrameLayout topLayout;
	View settingsLayout;
	View takePictureLayout;
	View backButton;
	ImageView takePictureButton;
	ImageView thumbnailButton;
	private ImageView ratioButton;
	ImageView flashButton;
	private ImageView gridButton;
	private ImageView darkButton;
    private ImageView blurButton;
	private ImageView switchCameraButton;
    View focusLayout;
	CameraGridCover gridCover;
	private View coverLayout;
	private View focusOuter;
	private View videoButton;
	private View filterButton;// 滤镜按钮
	private View filterButtonLayout;

    FilterMode currentFilter = FilterMode.R000;// 默认滤镜

	HListView filterListView; // 滤镜
	TextView filterNameText; // 滤镜名称
	
	FilterAdapter filterAdapter; // 滤镜适配器
	
    RelativeLayout videoTimeLayout;
	ProgressBar videoProgress;

    /**
     * Each index selects an entry in its matching arrays below and is committed to the
     * "camera_setting" preferences when changed. flashModeIndex 0 is off.
     */
    int flashModeIndex = 0;
	int facingModeIndex = 0;
    private int ratioModeIndex = 1;
	int gridModeIndex = 0;
    /**
     * Index 0 means on: setBeautify and setSmooth receive index == 0, so the default of 1 starts
     * both effects off. Example: one tap gives (1 + 1) % 2 = 0, which turns the effect on.
     */
    private int darkCornerIndex = 1;
    private int faceBlurIndex = 1;
	private boolean showVideo = false;
	protected boolean recording = false;

	/**
	 * Counts the 10 ms ticks of recordTimer and drives the progress bar, whose max is
	 * maxRecordTime.
	 */
	int videoTick;
	Timer recordTimer;
	String photoPath;
	String lastPath;
	long recordStartTime = 0;
	long recordEndTime = 0;

	private boolean longPressing;

	/**
	 * Progress bar max, set in bindViews. It is also the tick count at which the Timer in
	 * checkLongPressRecord ends recording.
	 */
	int maxRecordTime = 1500;
	private int requestCode;
	boolean needPhotoEffect = false;
	/**
	 * Set from a successful camera result and sent to the editor as "photo_info_list"; cleared by
	 * onActivityResult.
	 */
	ArrayList photoInfoList = null;

	private ArrayList stampList = new ArrayList();

	boolean showFilterGuide = false;
	boolean showConfirm = false;

	boolean inited = true;
	/**
	 * Set true by onCameraStop once a picture is taken, read by checkAnimationEnd, and cleared by
	 * onActivityResult.
	 */
	boolean finishing = false;
	
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private int waitCount = 0;

    /**
     * The order matches flashIcons, so one index picks both the mode and its icon.
     */
    String[] flashModes = { Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_ON,
				Camera.Parameters.FLASH_MODE_AUTO};

	int[] flashIcons = { R.drawable.camera_setting_flash_off_normal,
                                R.drawable.camera_setting_flash_on_normal,
                                R.drawable.camera_setting_flash_auto_normal};
	
	private int[] ratioIcons = { R.drawable.camera_setting_ratio_11 ,
                                R.drawable.camera_setting_ratio_43 };

    private int[] gridIcons = { R.drawable.camera_setting_grid_on ,
                                R.drawable.camera_setting_grid_off };
	
	private int[] darkIcons = {  R.drawable.camera_setting_dark_on ,
                                R.drawable.camera_setting_dark_off };

    private int[] blurIcons = {  R.drawable.camera_setting_gaussian_blur_on ,
            R.drawable.camera_setting_gaussian_blur_off };
	
	/**
	 * Both entries are the same drawable, so the icon stays the same when the facing changes.
	 */
	private int[] switchIcons = { R.drawable.camera_photo_icon_fanzhuan,
			R.drawable.camera_photo_icon_fanzhuan };

    /**
     * Width over height of the camera preview size, replaced in openCamera; before that it is 4:3.
     */
    private float previewRatio = (float) 4 / (float) 3;


    /**
     * 贴纸相关
     */
    private TextView noFaceToast;
    /**
     * True from the start of a hold recording until it stops, so repeated timer ticks calling
     * checkLongPressRecord start recording only once.
     */
    boolean recordingFinished = false;
    AudioRecorder audioRecorder;
    HListView stampGroupListView;
    HListView stampChildListView;
    private ImageView stampCloseButton;
    LinearLayout stampGroupLayout;
    DystickerGroupAdapter stampGroupAdapter;
    DystickerChildAdapter stampChildAdapter;
    DystickerChirdDao stickerDao;
    private DystickerChirdInfo currentSticker;
    /**
     * appliedStickers lists stickers already on the device; entries with a matching chartId mark
     * list items as state 3 and give them their zipPath. stickerGroups backs the recent group:
     * when it is non-empty, addDefaultStampGroup puts that group first, and tapping the group
     * shows this list.
     */
    ArrayList appliedStickers;
    ArrayList stickerGroups;

    private final String emptyId = "-1";
	private final int minIndex = 0;

    /**
     * Group and child ids from the launching intent. selectStampGroup and loadStickerList use them
     * to open the pushed group and pick the pushed sticker. readFromExtras sets both to -1 while
     * the sticker guide is pending.
     */
    long fromPushGroupId;
    private long fromPushChirdId;

    private boolean fromH5 ;
    /**
     * One-shot gate for leaving this screen after a capture or recording. It is cleared when used,
     * so a second callback cannot open a second screen, and onActivityResult sets it again.
     */
    boolean needGoNext = true;

    private TextView stampButtonGuide;
    private ImageView stampGroupGuide;
    TextView stampChildGuide;
    private TextView cameraButtonGuide;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    TextView videoRecordingGuide;


    /**
     * True only for a non-empty path that exists on disk right now. The audio loop checks the file
     * again each time it reopens it, so deleting the file stops playback.
     */
    private boolean hasStickerFile() {
        return stickerPath != null && !stickerPath.isEmpty() && new File(stickerPath).exists();
    }

    /**
     * If delayed is -1, the runnable runs at once on the calling thread and null is returned.
     * Otherwise a new thread sleeps for the delay, then posts to handler, or runs on that same
     * background thread when handler is null. An interrupt during the sleep cancels the run and
     * is logged.
     */
    public Thread runWithDelay(final Runnable runnable, final long delayed,
                               final Handler handler) {
        if (delayed == -1) {
            runnable.run();
            return null;
        } else {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delayed);
                        if (handler == null) {
                            // With no handler, the runnable runs on this sleeping thread, not on
                            // the UI thread.
                            if (runnable != null) {
                                runnable.run();
                            }
                        } else if (runnable != null) {
                            handler.post(runnable);
                        }
                    } catch (Exception e) {
                        Log.e("CameraActivity", "runLater error", e);
                    }
                }
            });

            thread.start();

            return thread;
        }
    }

    /**
     * Plays the sticker's music file in a loop on a background thread, which runs until
     * audioPaused is set, the thread stops being audioThread, or it is interrupted.
     */
    public void startAudio(long delayed) {
        // Any previous track is replaced before the thread starts. runWithDelay gets no handler,
        // so the whole loop, file reads included, runs on the new background thread.
        createAudioTrack();
        this.audioThread = runWithDelay(new Runnable() {
            @Override
            public void run() {
                FileInputStream stream = null;

                // Each outer pass replays the file from its start, which is what makes the music
                // loop.
                while (!audioPaused) {
                    // The caller assigns audioThread only after runWithDelay returns, so this
                    // identity test comes after the thread's initial sleep. A later startAudio or
                    // stopAudioThread changes the field and ends this thread at its next check.
                    if (Thread.currentThread().equals(audioThread) && !Thread.currentThread().isInterrupted()) {
                        // Rebuilt on every pass from stickerPath, so a newer sticker's path is
                        // picked up on the next loop and a deleted file ends the thread.
                        outputFile = new File(stickerPath);
                        if (!outputFile.exists()) {
                            return;
                        }

                        try {
                            stream = new FileInputStream(outputFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }

                        // Allocated once and then reused across passes and threads; its size comes
                        // from audioBufferSize set in onCreate.
                        if (audioBuffer == null) {
                            audioBuffer = new byte[audioBufferSize];
                        }

                        int bytesRead = 0;

                        long playedMillis;
                        boolean reachedEnd;
                        try {
                            // A NullPointerException here is caught and playback carries on with
                            // bytesRead still 0, while an IOException ends the thread.
                            bytesRead = stream.read(audioBuffer);
                            playedMillis = 0L;
                            reachedEnd = false;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            playedMillis = 0L;
                            reachedEnd = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        // Bytes become milliseconds at 4 bytes per stereo 16-bit frame and 44100
                        // frames per second. Example: 17640 bytes gives 1000 × 17640 / 4 / 44100 =
                        // 100 ms.
                        playedMillis += 1000L * (long) bytesRead / 4L / 44100L;
                        // the first chunk is written without its leading 80 bytes
                        synchronized (audioTrackLock) {
                            if (audioTrack != null) {
                                audioTrack.write(audioBuffer, 80, bytesRead - 80);
                            }

                            if (audioTrack != null) {
                                // play is called after the first write of each pass, so the
                                // streaming track has data queued when it starts.
                                audioTrack.play();
                            }
                        }

                        // Checked again after playback starts, so a thread replaced during the
                        // first write leaves without reading further.
                        if (!Thread.currentThread().equals(audioThread) || Thread.currentThread().isInterrupted()) {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            return;
                        }

                        // Streams the rest of the file in buffer-sized chunks until read returns
                        // -1; the outer loop then reopens the file for the next pass.
                        while (!reachedEnd) {
                            if (Thread.currentThread().equals(audioThread) && !Thread.currentThread().isInterrupted()) {
                                try {
                                    // Read errors become bytesRead 0, which writes nothing and
                                    // loops again instead of ending playback.
                                    bytesRead = stream.read(audioBuffer);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    bytesRead = 0;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    bytesRead = 0;
                                }

                                synchronized (audioTrackLock) {
                                    // The > 0 test skips both 0 and the -1 end marker, so only
                                    // real data reaches the track.
                                    if (bytesRead > 0 && audioTrack != null) {
                                        audioTrack.write(audioBuffer, 0, bytesRead);
                                    }
                                }

                                playedMillis += 1000L * (long) bytesRead / 4L / 44100L;
                                if (bytesRead == -1) {
                                    reachedEnd = true;
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Nulled so the outer loop's exit branch does not close the
                                    // stream a second time.
                                    stream = null;
                                }
                            } else {
                                // The thread was replaced or interrupted mid-file. The stream is
                                // closed here; on the next outer pass the identity test fails and
                                // the else branch breaks out.
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    stream = null;
                                }
                                break;
                            }
                        }
                    } else {
                        // The usual way a stopped thread ends. stream may already be null if the
                        // inner loop closed it.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }, delayed, null);
    }

    /**
     * Index 0 is square and index 1 is 4:3, matching ratioIcons; the value is passed to
     * setCropRatio and updatePreviewLayout.
     */
    private float[] ratios = { 1.0f, (float) 4 / (float) 3 };

    /**
     * Compared with Camera.CameraInfo.CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1), so index
     * 1 is the front camera. The value also selects the recording rotation in startRecording.
     */
    int[] facingValues = { 0, 1 };
    List groupInfos = new ArrayList();
    List chirdInfos = new ArrayList();
    int from = 0;
    String stickerPath;
    private DyStickersParam currentStickerParam;
    StickerState stickerProcessor = null;
    private int pageIndex = 0;
    /**
     * True until the first loadStickerList finishes, so the pushed child sticker is selected from
     * the first list only, not from later group loads.
     */
    private AtomicBoolean pendingSelection = new AtomicBoolean(true);
    AtomicBoolean recordingEnabled = new AtomicBoolean(false);
    /**
     * Position of the pushed sticker within chirdInfos, or -1. It shifts by one when
     * loadStickerList inserts its leading all-download item, and it scrolls the child list when
     * the panel opens.
     */
    int selectedIndex = -1;
    boolean audioPaused = false;
    AudioTrack audioTrack = null;
    private final Object audioTrackLock = new Object();
    byte[] audioBuffer = null;
    /**
     * Set in onCreate to twice AudioTrack's minimum for 44100 Hz stereo 16-bit. It sizes both the
     * track and audioBuffer.
     */
    int audioBufferSize = 0;
    Thread audioThread;
    File outputFile;
    Uri outputUri;
    private SharedPreferences mPrefs;

	
	/**
	 * Reads showThumb and showVideo, so readFromExtras must run first. It also builds both sticker
	 * adapters, which bindStampListeners and the later loads use.
	 */
	private void bindViews() {
        customPreviewView = (SurfaceView) findViewById(R.id.camera_custom_preview);
		preview = (SurfaceView) findViewById(R.id.camera_preview);
		gridCover = (CameraGridCover) findViewById(R.id.camera_grid_cover);
		coverLayout = findViewById(R.id.camera_cover_layout);
		takePictureLayout = findViewById(R.id.take_picture_layout);
		takePictureButton = (ImageView) findViewById(R.id.take_picture_button);
		thumbnailButton = (ImageView) findViewById(R.id.picture_thumbnail);// 最近图片

		// The thumbnail button is hidden unless the caller asks for it; readFromExtras defaults
		// the flag to true.
		if(!showThumb){
			thumbnailButton.setVisibility(View.GONE);// 默认不显示
		}
		
		topLayout = (FrameLayout) findViewById(R.id.camera_top_layout);// 顶部按钮
		settingsLayout = findViewById(R.id.camera_settings);// 设置布局
		backButton = findViewById(R.id.camera_back_btn);// 返回按钮
		ratioButton = (ImageView) findViewById(R.id.camera_setting_ratio);// 比例按钮
		flashButton = (ImageView) findViewById(R.id.camera_setting_flash);// 闪光灯
		gridButton = (ImageView) findViewById(R.id.camera_setting_grid);// 网格按钮
		darkButton = (ImageView) findViewById(R.id.camera_setting_dark);// 美白
		blurButton = (ImageView) findViewById(R.id.camera_setting_face_gaussian_blur);// 磨皮
		switchCameraButton = (ImageView) findViewById(R.id.camera_setting_switch);// 切换按钮

        focusLayout = findViewById(R.id.camera_focus_layout);
        focusOuter = findViewById(R.id.camera_focus_outer);
        videoButton = findViewById(R.id.video_button);// 视频

        if(!showVideo){
        	videoButton.setVisibility(View.INVISIBLE);// 默认不显示
        }
		videoTimeLayout = (RelativeLayout) findViewById(R.id.video_recoding_time_layout);
		videoProgress = (ProgressBar)findViewById(R.id.video_recoding_time);
		videoProgress.setMax(maxRecordTime);

		filterButtonLayout = findViewById(R.id.filter_button_layout);// 滤镜布局
		filterButton = findViewById(R.id.filter_button);// 滤镜
		filterNameText = (TextView) findViewById(R.id.filter_name);// 滤镜


        stampGroupLayout = (LinearLayout) findViewById(R.id.camera_stamp_group_listview_layout);
		stampCloseButton = (ImageView) findViewById(R.id.camera_stamp_close_style);
        stampGroupListView = (HListView) findViewById(R.id.camera_stamp_group_listview);
		stampChildListView = (HListView) findViewById(R.id.camera_stamp_chird_listview);
		noFaceToast = (TextView) findViewById(R.id.txt_noface_toast);

        stampButtonGuide = (TextView) findViewById(R.id.stamp_button_guide);
        stampGroupGuide = (ImageView) findViewById(R.id.stamp_group_guide);
        stampChildGuide = (TextView) findViewById(R.id.stamp_child_guide);
        cameraButtonGuide = (TextView) findViewById(R.id.camera_button_guide);
        videoRecordingGuide = (TextView) findViewById(R.id.video_recoding_guide);

		if(new CameraPrefs(TCameraApplication.getContext()).getStampGuideFlag()){
			findViewById(R.id.stamp_guide_layout).setVisibility(View.VISIBLE);
			// The baseline y is the long screen side minus 140 dp. The eight keyframes bounce the
			// label 25 px up twice and then hold, over 2000 ms, repeated 1000 times.
			float anchorValue = DeviceInfo.longSide - AppUtils.dpToPx(140);
            ObjectAnimator exposureAnimator = ObjectAnimator.ofObject(stampButtonGuide, "y", new FloatEvaluator(),
																	anchorValue,
																	anchorValue - 25,
																	anchorValue,
																	anchorValue - 25,
																	anchorValue,
																	anchorValue,
																	anchorValue,
																	anchorValue);
			exposureAnimator.setDuration(2000);
			exposureAnimator.setRepeatCount(1000);
			exposureAnimator.start();
		}
		//镜头切换引导
		if(new CameraPrefs(TCameraApplication.getContext()).isFirstOpenVideo() && !new CameraPrefs(TCameraApplication.getContext()).getCameraGuideFlag() ){
			cameraButtonGuide.setVisibility(View.VISIBLE);
			Animation leftAnim = AnimationUtils.loadAnimation(this, R.anim.camera_guide_anim);
			cameraButtonGuide.startAnimation(leftAnim);
		}
        // 强制测算尺寸
        focusLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Camera switching is offered only from Gingerbread on.
        if (CameraUtils.isGingerbreadOrLater()) {
        	switchCameraButton.setVisibility(View.VISIBLE);
        }else{
            switchCameraButton.setVisibility(View.GONE);
        }
        takePictureButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		darkButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		ratioButton.setOnClickListener(this);
		thumbnailButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		filterButtonLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.img_back_btn).setOnClickListener(this);// 返回按钮

        findViewById(R.id.stamp_button).setOnClickListener(this);// 显示贴纸
        findViewById(R.id.stamp_button_icon).setOnClickListener(this);// 显示贴纸

        // Both previews send every touch to the gesture detector, which handles the swipes and
        // the tap to focus.
        View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };
        preview.setOnTouchListener(gestureTouchListener);
        customPreviewView.setOnTouchListener(gestureTouchListener);
		// The shutter also has a click listener. onTouch decides whether a release is consumed as
		// the end of a hold or passed on, so that the click takes a photo.
		takePictureButton.setOnTouchListener(this);

        // 特效滤镜
        filterListView = (HListView) findViewById(R.id.camera_filter_listview);
        filterListView.setCacheColorHint(0);
        filterListView.setSelector(R.drawable.transparent_list_item_selector);



        filterAdapter = new FilterAdapter(this);
        filterListView.setAdapter(filterAdapter);        
        filterAdapter.setItems(StampBitmapUtil.getFilterItems());

        //选择默认滤镜并且滚动到默认滤镜位置
        filterListView.setSelectionFromLeft(filterAdapter.getSelectedIndex(),
				DeviceInfo.shortSide / 2 - AppUtils.dpToPx(37));
        filterListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterListView parent, View view, int position, long id) {
                if (filterAdapter.isValidPosition(position)) {

                    ComboEffect item = filterAdapter.getFilterItem(position);
                    if (item != null) {
                        // Random items re-apply on every tap. Other items apply only when they
                        // differ from the current filter, so tapping the selected item again does
                        // nothing.
                        if (currentFilter != item.filter || item.filterIsRandom) {
                            currentFilter = item.filter;
                            filterAdapter.setSelectedIndex(position);
                            showFilterName(item);
                            // A fresh seed from 0 to 99 is stored, and face data is cleared,
                            // before setFilterType, so the new filter starts from that state.
                            // Math.random() × 100 lies in [0, 100), and the int cast truncates it.
                            double d = Math.random() * 100;
                            CameraSettings setting = new CameraSettings(TCameraApplication.getContext());
                            setting.setRandom((int) d);
                            new CameraSettings(TCameraApplication.getContext()).clearFaceData();
                            cameraManager.setFilterType(currentFilter);
                            // center the chosen item: half the short screen side minus half an item
                            filterListView.smoothScrollToPositionFromLeft(position,
                                    DeviceInfo.shortSide / 2 - AppUtils.dpToPx(37));
                        }
                    }
                }
            }
        });

		stampCloseButton.setOnClickListener(this);

        // The adapters start empty; fetchStampGroups, loadStickerGroups and loadStickerList fill
        // them later.
        stampGroupAdapter = new DystickerGroupAdapter(this);
        stampGroupListView.setAdapter(stampGroupAdapter);

        stampChildAdapter = new DystickerChildAdapter(this);
        stampChildListView.setAdapter(stampChildAdapter);

   	}


	/**
	 * On first start the launching intent's extras are used. After re-creation the saved state is
	 * used, which onSaveInstanceState filled with the same extras plus EXTRA_OUTPUT. With neither,
	 * the activity finishes. A given EXTRA_OUTPUT Uri makes runOnBackground save the photo at that
	 * Uri's path.
	 */
	private void readFromExtras(Bundle savedInstanceState) {
		Intent intent;
        if (savedInstanceState == null) {
            intent = getIntent();// 应用启动
        } else {
            intent = null;
        }
		Bundle bundle = (intent == null) ? savedInstanceState : intent
				.getExtras();
		if (bundle != null) {
			// 输出路径
			outputUri = (Uri) bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
			
			extras = bundle;
			if(extras!=null){
				showVideo = extras.getBoolean("show_video",false);
				showThumb = extras.getBoolean("show_thumb",true);
				requestCode = extras.getInt("request_code");
				needPhotoEffect = extras.getBoolean("need_photo_effect",false);
				fromH5 = extras.getBoolean("form_h5");
				showConfirm = extras.getBoolean("show_confirm",false);
                uploadFrom = extras.getInt("upload_from_extend_extra");
                tagsId = extras.getInt("tags_id", 0);
                tagsName = extras.getString("tags_name", "");
                from = extras.getInt("from");
                fromPushGroupId = extras.getLong("from_push_dys_group_id");
                fromPushChirdId = extras.getLong("from_push_dys_chird_id");
                // While the sticker guide is still to be shown, the pushed ids become -1, so no
                // group or sticker is selected automatically under the guide.
                boolean reShow = new CameraPrefs(TCameraApplication.getContext()).getStampGuideFlag();
                if (reShow) {
                    fromPushGroupId = -1;
                    fromPushChirdId = -1;
                }
			}
            // Video is hidden below API level 14, whatever the caller asked for.
            if (!AppUtils.isSdkAtLeast(14)) {
                showVideo = false;
            }
		} else {
			finish();
			return;
		}
	}

    
    /**
     * Centers the focus ring on the tap. The ring was measured with unspecified specs in
     * bindViews, so its measured size is usable even before layout. Example: a tap at (300, 500)
     * with a 120 × 120 ring and a top margin of 0 gives leftMargin 300 − 60 + 0.5, truncated to
     * 240, and topMargin 440.
     */
    private void showFocusAt(MotionEvent motionEvent) {
    	ViewGroup.MarginLayoutParams preViewParams = (ViewGroup.MarginLayoutParams)preview.getLayoutParams();
    	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) focusLayout
                .getLayoutParams();
        params.leftMargin = (int) (motionEvent.getX()
                - focusLayout.getMeasuredWidth() / 2 + 0.5);
        params.topMargin = (int) (preViewParams.topMargin + (motionEvent.getY()
                - focusLayout.getMeasuredHeight() / 2) + 0.5);
        focusLayout.setVisibility(View.VISIBLE);
        focusLayout.requestLayout();
        
        
        // The outer ring pulses to 1.25× and back over 500 ms, on both axes together.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(focusOuter, "scaleX", 1.0f, 1.25f, 1.0f).setDuration(500);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(focusOuter, "scaleY", 1.0f, 1.25f, 1.0f).setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }

	/**
	 * The holder is null on the GL path and the surface's holder on the plain path. The saved
	 * flash mode is applied right after opening, and the crop ratio and layout come from the saved
	 * ratio index.
	 */
	private void openCamera(SurfaceHolder holder) throws IOException {
		cameraManager.openCamera(holder, facingModeIndex);
        cameraManager.setFlashMode(flashModes[flashModeIndex]);
		Camera.Size s = cameraManager.previewSize;
		
		// Example: a 1280 × 720 preview size gives 1280 / 720 ≈ 1.78.
		previewRatio = (float) s.width * 1.0f / (float) s.height;
		
		cameraManager.setCropRatio(ratios[ratioModeIndex]);
	    updatePreviewLayout(previewRatio, ratios[ratioModeIndex]);
	}

    // 按钮点击动画
    private void scaleUp(View in) {
        // scaleUp and scaleDown are a pair, 1.0 to 1.53 and back, each taking 100 ms, so a press
        // followed by a release returns the shutter to its normal size.
        ObjectAnimator tranX = ObjectAnimator.ofFloat(in, "scaleX", 1.0f, 1.53f);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(in, "scaleY", 1.0f, 1.53f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(tranX, tranY);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(100);
        set.start();
    }

    private void scaleDown(View in) {
        ObjectAnimator tranX = ObjectAnimator.ofFloat(in, "scaleX", 1.53f, 1.0f);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(in, "scaleY", 1.53f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(tranX, tranY);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(100);
        set.start();
    }
	
	
	/**
	 * Shows the no-face hint only for a sticker whose type is non-empty and not "N" while
	 * cameraManager's filter value is 0 or below. Every other case, null included, hides it.
	 */
	private void updateNoFaceToast(DyStickersParam sticker) {
		if(sticker != null && !TextUtils.isEmpty(sticker.type) && !sticker.type.equals("N") && cameraManager != null){
            if(cameraManager.getFilterValue() <= 0){
                noFaceToast.setVisibility(View.VISIBLE);
                return;
            }
		}
		
		noFaceToast.setVisibility(View.GONE);
	}
	
	ObjectAnimator nameAnimator;
	
	
	private void showFilterName(ComboEffect item) {

        if (nameAnimator != null) {
            // Cancelling a running animator also calls its onAnimationEnd, which sets the label
            // GONE. That is why VISIBLE is set at the end of this method, after the new animator
            // starts.
            nameAnimator.cancel();
        }
        if (item != null) {
            filterNameText.setText(item.filterName);
        }
        filterNameText.setAlpha(0f);
        // Four keyframes over 1000 ms give three even steps of about 333 ms each: fade in, hold,
        // fade out.
        nameAnimator = ObjectAnimator.ofObject(filterNameText, "alpha", new FloatEvaluator(),
                0f, 1f, 1f, 0f);
        nameAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                nameAnimator.cancel();
                filterNameText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        nameAnimator.setDuration(1000);
        nameAnimator.start();

        filterNameText.setVisibility(View.VISIBLE);
    }

    /**
     * 展示滤镜-贴纸选择
     */
    private void showControls() {
        // Restores the top bar and the sticker and filter buttons after a hold, and shrinks the
        // shutter back from scaleUp.
        topLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.stamp_button_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.filter_button_layout).setVisibility(View.VISIBLE);
        scaleDown(findViewById(R.id.take_picture_button));
    }

    /**
     * Used when a volume-key hold starts recording. It hides the panels and disables the shutter;
     * onCameraReady enables the shutter again.
     */
    private void hideControls() {
        topLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.stamp_button_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.filter_button_layout).setVisibility(View.INVISIBLE);
        takePictureLayout.setVisibility(View.VISIBLE);
        stampGroupLayout.setVisibility(View.GONE);
        stampChildListView.setVisibility(View.GONE);
        scaleUp(findViewById(R.id.take_picture_button));
        takePictureButton.setEnabled(false);
    }

    /**
     * A null item clears the sticker using an empty parameter. The global StickerFilter state, the
     * filter config, the no-face hint and the music are all updated together so they stay in step.
     * A sticker whose unpacked config is missing gives a null param: it then shows no sticker and
     * plays no music.
     */
    final void applySticker(DystickerChirdInfo item) {
        currentSticker = null;
        DyStickersParam param;
        if (item != null) {
            currentSticker = item;
            param = DystickerParser.buildStickerParam(item);
        } else {
            param = new DyStickersParam("");
        }
        // Kept so onResume can reload the same parameter when the activity comes back.
        currentStickerParam = param;

        if (stickerProcessor == null) {
            stickerProcessor = new StickerState(context, false);
        }
        stickerProcessor.load(param);
        // Set before restartAudio, which reads stickerPath through hasStickerFile.
        stickerPath = param != null ? param.musicFile : null;
        StickerFilter.setFrameSource(stickerProcessor);

        // param is null when buildStickerParam found no usable config.
        if (param == null) {
            StickerFilter.setStickerType(StickerType.NO_STICKER);
        } else {
            StickerFilter.setStickerType(stickerProcessor.typeFromCode(param.type));
        }
        if (param == null) {
            StickerFilter.setHasMaskLayer(false);
        } else {
            StickerFilter.setHasMaskLayer(param.ifHasBackground);
        }


        if (cameraManager != null) {
            // Runs after the StickerFilter statics are set, so the filter pipeline picks up the
            // new sticker.
            cameraManager.updateFilterConfig();
        }

        updateNoFaceToast(param);
        restartAudio();
    }

    /**
     * Refreshes the sticker and downloads it. On success the list is always refreshed; the sticker
     * is applied only when select is true and no sticker was tapped while it downloaded.
     */
    final void fetchSticker(final DystickerChirdInfo item, final boolean select) {
        if (select) {
            // Cleared when a download that should be applied begins; a later tap sets it again.
            recordingEnabled.set(false);
        }
        DystickerDownloader.refreshAndDownload(item, new DystickerChildListener() {
            @Override
            public void onStickerSelected(DystickerChirdInfo info) {
                // Marks the item as state 2 and re-renders the child list so the adapter shows the
                // change.
                info.downloadState = 2;
                if (chirdInfos != null) {
                    stampChildAdapter.setStickers(chirdInfos);
                }
            }

            @Override
            public void onStickerDownload(DystickerChirdInfo info) {
                OpLog.forKey("Td").action("Bb").detail(info.chartName).commit();
                refreshStampList();
                DystickerChirdDao chirdDao = new DystickerChirdDao();
                // Records the insert time of the downloaded sticker through DystickerChirdDao.
                chirdDao.updateInsertTime(TCameraApplication.getAppContext(), info);
                if (select && !recordingEnabled.get()) {
                    applySticker(info);
                }
            }

            @Override
            public void onStickerCancel(DystickerChirdInfo info) {
                refreshStampList();
            }
        });
    }

    /**
     * Parses one group's stickers and walks them once. Items already on the device are matched,
     * the pushed sticker is picked from the first list, and other auto-download items start
     * downloading. It can run off the UI thread, so applying a sticker and refreshing the list are
     * posted with runOnUiThread.
     */
    final void loadStickerList(JsonObject json) {
        int downloaded = 0;
        DystickerParser parser = new DystickerParser();
        chirdInfos = parser.parseChildList(json);
        selectedIndex = -1;
        if (chirdInfos != null && chirdInfos.size() > 0) {
            for (int i = 0; i < chirdInfos.size(); i++) {
                final DystickerChirdInfo item = (DystickerChirdInfo) chirdInfos.get(i);
                if (item != null) {
                    if (appliedStickers != null && appliedStickers.size() > 0) {
						for (int j = 0; j < appliedStickers.size(); j++) {
							DystickerChirdInfo stampInfo = (DystickerChirdInfo) appliedStickers.get(j);
							if (stampInfo != null && stampInfo.chartId == item.chartId) {
								// A matching chartId is not enough: the download address must also
								// be equal, otherwise the item keeps its parsed state.
								if (stampInfo.downloadAddress.equals(item.downloadAddress)) {
                                    item.downloadState = 3;
                                    item.zipPath = stampInfo.zipPath;
                                    downloaded++;
                                }
							}
						}
					}
                    // Example: with fromPushChirdId 42 and that item at index 3, selectedIndex
                    // becomes 3. A state-1 item is fetched and applied when its download
                    // completes, and a state-3 item is applied at once. Ids of 0 or below are
                    // never fetched or applied here.
                    if (item.chartId == fromPushChirdId && pendingSelection.get()) {
                        selectedIndex = i;
                        if (item.downloadState == 1 && item.chartId > 0) {
                            fetchSticker(item, true);
                        } else if (item.downloadState == 3 && item.chartId > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applySticker(item);
                                }
                            });
                        }
                    } else {
                        // Items other than the pushed one are downloaded only when marked
                        // autoDownload, and are never applied.
                        if (item.downloadState == 1 && item.chartId > 0 && item.autoDownload) {
                            fetchSticker(item, false);
                        }
                    }
                }
            }
        }
        pendingSelection.set(false);
        // Example: 5 items with 2 matched puts an all-download item at index 0, giving 6 items,
        // and a pushed index of 3 becomes 4 so it still points at the same sticker.
        // refreshStampList later removes that item once no state-1 item remains.
        if(downloaded < chirdInfos.size()){
			DystickerChirdInfo item = new DystickerChirdInfo();
			item.allDownloaded = true;
			chirdInfos.add(0,item);
			selectedIndex ++;
		}

        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshStampList();
			}
		});
    }

    /**
     * Starts a FilterLoadTask for this activity; refreshStampList calls this with scroll false.
     */
    private void loadFilters(boolean scroll) {
        new FilterLoadTask(this, scroll).execute();
    }

    /**
     * Opens the group whose id equals selectId, or, when selectId is 0 or below, the first group
     * with a positive id. If no id matches, the second loop falls back to that first positive
     * group. Example: with ids [3, 5, 9], selectId 9 picks index 2, and 7 or -1 picks index 0.
     */
    private void selectStampGroup(long selectId) {
        if (groupInfos != null) {
            for (int i = 0; i < groupInfos.size(); i ++) {
                DystickerGroupInfo item = (DystickerGroupInfo)groupInfos.get(i);
                if (selectId > 0) {
                    if (item != null && item.groupId == selectId) {
                        loadStampGroup(item.groupId);
                        stampGroupAdapter.setSelectedIndex(i);
                        return;
                    }
                } else {
                    if (item != null && item.groupId > 0) {
                        loadStampGroup(item.groupId);
                        stampGroupAdapter.setSelectedIndex(i);
                        return;
                    }
                }
            }
            for (int i = 0; i < groupInfos.size(); i++) {
                DystickerGroupInfo item = (DystickerGroupInfo)groupInfos.get(i);
                if (item != null && item.groupId > 0) {
                    loadStampGroup(item.groupId);
                    stampGroupAdapter.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    /**
     * Loads the stickers of one group. A successful response is cached by group id; otherwise the
     * cached copy is shown.
     */
    final void loadStampGroup(final long groupId) {
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onResult(RequestContext requestContext, JsonValue result) {
                if (result instanceof JsonObject) {
                    JsonObject json = (JsonObject) result;
                    if (AppUtils.isResponseSuccess(requestContext, json)) {
                        PhotoChartDao chartDao = new PhotoChartDao();
                        // Cached under the type "type_dysticker_category" and the group id as
                        // text, for the fallback below.
                        chartDao.updatePhotoChartList(context,
                                "type_dysticker_category", groupId + "", json.toJsonString());
                        loadStickerList(json);
                    } else {
                        PhotoChartDao chartDao = new PhotoChartDao();
                        // The read passes no type key, unlike the write above, so it relies on
                        // PhotoChartDao's lookup by id alone.
                        String cached = chartDao.getPhotoChartList(context, groupId + "");
                        if (!TextUtils.isEmpty(cached)) {
                            JsonValue jsonObj = JsonParser.parse(cached);
                            if (jsonObj instanceof JsonObject) {
                                loadStickerList((JsonObject) jsonObj);
                            }
                        }
                    }
                }
            }
        };
        ApiClient.getDynamicChartByGroup(groupId, 0, pageIndex, false, listener);
    }

    /**
     * Reads the locally saved group list on an AsyncTask worker thread. On the UI thread it then
     * stores the list, adds the recent group if needed and opens the pushed group.
     */
    private void loadStickerGroups() {
        new AsyncTask<Void, Void, List<DystickerGroupInfo>>() {
            @Override
            protected void onPostExecute(List<DystickerGroupInfo> o) {
                // A null result becomes an empty list so that addDefaultStampGroup and
                // selectStampGroup can work on it.
                if (o == null) {
                    o = new ArrayList<>();
                }
                groupInfos = o;

                addDefaultStampGroup();

                long selectedId = fromPushGroupId;
                selectStampGroup(selectedId);
            }

            @Override
            protected List<DystickerGroupInfo> doInBackground(Void... params) {
                return DystickerParser.parseGroupListLocal();
            }
        }.execute();
    }

    /**
     * Posts a relayout of the cover 50 ms after a capture starts.
     */
    private void delayedRefresh() {
        coverLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
            	coverLayout.requestLayout();
            }
        }, 50);
    }


    /**
     * Returns the path of the external storage root when storage is mounted. The
     * TCamera/output.mp4 and TCamera/output.wav paths are built on it, both when recording and
     * when opening the result screen.
     */
    public String getOutputDir() {
		String sdcardRoot;
		File extDir = Environment.getExternalStorageDirectory();
		boolean isSdcardAvaliable = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		sdcardRoot = (isSdcardAvaliable ? extDir : null).toString();
        return sdcardRoot;
    }

    private void openHomepage() {
        Intent homepage = new Intent(context, HomepageActivity.class);
        startActivity(homepage);
    }

    /**
     * Puts the recent group first only when stickerGroups is non-empty. It is called again on
     * every list update, so a list that already starts with the recent group is left as it is.
     */
    final void addDefaultStampGroup() {
        if (groupInfos != null && stickerGroups != null && stickerGroups.size() > 0
                && (groupInfos.isEmpty() || ((DystickerGroupInfo) groupInfos.get(0)).type != DystickerGroupInfo.TYPE_RECENT)) {
            DystickerGroupInfo recent = new DystickerGroupInfo();
            recent.type = DystickerGroupInfo.TYPE_RECENT;
            groupInfos.add(0, recent);
        }
    }

    /**
     * Loads the sticker group list. A success is cached under the id "-1"; on failure the cache is
     * parsed instead. Either way the groups go to the adapter and the pushed group (or the first
     * one) is opened.
     */
    private void fetchStampGroups() {
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onResult(RequestContext requestContext, JsonValue result) {
                if (result instanceof JsonObject) {
                    JsonObject json = (JsonObject) result;
                    if (AppUtils.isResponseSuccess(requestContext, json)) {
                        PhotoChartDao chartDao = new PhotoChartDao();
                        // Written under the type "type_dysticker_group_list"; the fallback below
                        // reads it back by the id "-1" alone.
                        chartDao.updatePhotoChartList(context,
                                "type_dysticker_group_list", "-1",
                                json.toJsonString());
                        // Parsing runs on the callback thread; only the adapter update is moved to
                        // the UI thread.
                        groupInfos = (new DystickerParser()).parseGroupList(json);
                        addDefaultStampGroup();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (groupInfos != null) {
                                    stampGroupAdapter.setGroups(groupInfos);
                                    selectStampGroup(fromPushGroupId);
                                }
                            }
                        });
                    } else {
                        PhotoChartDao chartDao = new PhotoChartDao();
                        String cached = chartDao.getPhotoChartList(context, "-1");
                        if (!TextUtils.isEmpty(cached)) {
                            JsonValue localObj = JsonParser.parse(cached);
                            if (localObj instanceof JsonObject) {
                                groupInfos = (new DystickerParser()).parseGroupList((JsonObject) localObj);
                                addDefaultStampGroup();
                                // Same as the fresh-result path, but with the cached groups.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (groupInfos != null) {
                                            stampGroupAdapter.setGroups(groupInfos);
                                            selectStampGroup(fromPushGroupId);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
        ApiClient.getDynamicGroupList(0, pageIndex, false, listener);
    }

    /**
     * Starts video recording once, on the UI thread, when the hold counter is 1 or more.
     * recordingFinished keeps repeated timer ticks from starting it again until the key or touch
     * is released. The recording stops by itself after maxRecordTime ticks of 10 ms.
     */
    final void checkLongPressRecord() {
        if (touchMillis >= 1 && !recordingFinished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 长按开始录制视频
                    topLayout.setVisibility(View.INVISIBLE);
                    findViewById(R.id.stamp_button_layout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.filter_button_layout).setVisibility(View.INVISIBLE);

                    // Set inside the posted runnable, before recording starts.
                    recordingFinished = true;

                    // The engine is started before recording is set true, so onAudioData passes
                    // data to MediaEngine only after startRecording.
                    startRecording();
                    audioRecorder.start();
                    // Resets the frame counter so the new clip counts frames from zero.
                    FilterViewBinder.resetFrameCount();

                    recording = true;
                    recordStartTime = System.currentTimeMillis();
                    Log.e("CameraActivity", "startDecodeMp4 before");

                    videoProgress.setProgress(0);
                    videoTimeLayout.setVisibility(View.VISIBLE);

                    videoTick = 0;
                    recordTimer = new Timer();
                    // Runs on the Timer thread, not the UI thread; each tick is 10 ms, so
                    // maxRecordTime 1500 gives fifteen seconds.
                    recordTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            videoTick++;
                            videoProgress.setProgress(videoTick);
                            // Equality fires the stop on one tick only, and recordTimer is
                            // cancelled inside, so no later tick runs.
                            if (videoTick == maxRecordTime) {
                                // The hold timer is cancelled and nulled so the later release sees
                                // touchTimer null. onTouch then treats the hold as already
                                // stopped, and touchMillis 0 keeps it from stopping recording a
                                // second time.
                                if (touchTimer != null) {
                                    touchTimer.purge();
                                    touchTimer.cancel();
                                }
                                touchTimer = null;
                                if (touchTask != null) {
                                    touchTask.cancel();
                                }
                                touchTask = null;

                                recordingFinished = false;
                                if (audioRecorder != null) {
                                    audioRecorder.stop(false);
                                }
                                recording = false;
                                stopRecording();
                                recordTimer.cancel();
                                recordEndTime = System.currentTimeMillis();
                                // Only the progress reset and hiding the time bar are posted to
                                // the UI thread; the tick updates above call the view from the
                                // Timer thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoProgress.setProgress(0);
                                        videoTimeLayout.setVisibility(View.GONE);
                                    }
                                });
                                // Opens the result screen from this Timer thread with the times
                                // just recorded; needGoNext makes it open only once.
                                openVideoResult();
                                touchMillis = 0;
                            }
                        }
                    }, 0, 10);

                    // 拍第一个视频的时候加一个特效动画引导
                    CameraPrefs cameraPrefs = new CameraPrefs(TCameraApplication.getContext());
                    boolean isOpenCamera = cameraPrefs.isFirstOpenVideo();
                    if (isOpenCamera) {
                        videoRecordingGuide.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.camera_guide_anim);
                        videoRecordingGuide.startAnimation(animation);
                    }
                }
            });
        }
    }

    /**
     * Calls setRecording on a new thread so the caller never waits on the recorder.
     */
    final void setAudioRecordingAsync(final boolean enabled) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (audioRecorder != null) {
                    audioRecorder.setRecording(enabled);
                }
            }
        }).start();
    }

    /**
     * Moves the selection one step. An index outside the adapter's range is ignored, so swiping
     * past either end does nothing; for example, a previous swipe at index 0 gives -1 and is
     * dropped. A new random seed is stored whenever the index is valid, even if the filter does
     * not change.
     */
    final void switchFilter(boolean previous) {
        int index = filterAdapter.getSelectedIndex();
        if (previous) {
            index--;
        } else {
            index++;
        }
        if (filterAdapter.isValidPosition(index)) {
            double d = Math.random();
            new CameraSettings(TCameraApplication.getContext()).setRandom((int) (d * 100));
            new CameraSettings(TCameraApplication.getContext()).clearFaceData();
            ComboEffect item = filterAdapter.getFilterItem(index);
            if (item != null && currentFilter != item.filter) {
                currentFilter = item.filter;
                filterAdapter.setSelectedIndex(index);
                cameraManager.setFilterType(currentFilter);
                filterListView.smoothScrollToPositionFromLeft(index,
                        DeviceInfo.shortSide / 2 - AppUtils.dpToPx(37));
            }
        }
    }

    /**
     * Runs only while needGoNext is true and clears it, so the auto-stop tick and a release cannot
     * both open the result screen. It resets the sticker processor, queues a background download
     * of the current sticker, and hands the clip's paths and the current filter, sticker,
     * mirroring and face data to PhotoVideoResultActivity.
     */
    final void openVideoResult() {
        if (needGoNext){
        	if(stickerProcessor != null){
        		stickerProcessor.reset();
        	}
        	needGoNext = false;
            OpLog.forKey("Tj").add("Ag").send();
        	if(currentSticker != null){
        		OpLog.forKey("Tj").add("Ad").add(currentSticker.chartName).send();
        		DystickerDownloader.downloadInBackground(currentSticker);
        	}
        	Intent intent = new Intent(this, PhotoVideoResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mPhotoVideoPath", getOutputDir() + "/TCamera/output.mp4");
            bundle.putString("mVoicePath", getOutputDir() + "/TCamera/output.wav");
            // Example: a start at 10000 ms and an end at 14500 ms give a duration of 4500 ms.
            bundle.putLong("duration", recordEndTime - recordStartTime);
            //动态贴纸    
            bundle.putParcelable("mCurrentUseDysticker", currentSticker);
            //滤镜对象
            bundle.putString("mType", StickerFilter.getFilterMode().toString());
            //贴纸类型对象
            bundle.putString("sticker", StickerFilter.getStickerType().toString());
            //是否为前置摄像头
            bundle.putBoolean("flip", StickerFilter.isMirrored());
            //标识出该滤镜信息
            bundle.putParcelable("getStickers", StickerFilter.getFrameSource().toParam());
            //人脸位置的数据
            bundle.putParcelableArrayList("faceInfo",StickerFilter.getFaceDetector().faceInfoList);
            intent.putExtras(bundle);

        	startActivityForResult(intent,photoEditRequestCode);
        	
        	// Logs the selected filter's name after the result screen is launched.
        	if(filterAdapter != null){
        		if(filterAdapter.getFilterItem(filterAdapter.getSelectedIndex()) != null){
        			ComboEffect effect = filterAdapter.getFilterItem(filterAdapter.getSelectedIndex());
        			if(effect != null){
                        OpLog.forKey("Tj").add("Ae").addLabel(effect.filterName).send();
        			}
        		}
        	}
        }
    }

    /**
     * Same capture steps as a shutter click, but without the click's log events; any exception
     * goes to handleCaptureError. The result arrives later through onCameraStop and
     * onCameraResult.
     */
    private void capturePhoto() {

        try {
            focusLayout.setVisibility(View.GONE);
            takePictureButton.setEnabled(false);
            cameraManager.takePicture();

            delayedRefresh();

            ArrayList<ComboEffect> items = StampBitmapUtil.getFilterItems();
            for (int i = 0; i < items.size(); i++) {
                FilterMode filter = items.get(i).filter;
                if (currentFilter == filter) {
                    return;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            cameraManager.handleCaptureError();
        }
    }

    /**
     * Saves the captured photo off the UI thread. The output paths are chosen first: the caller's
     * outputUri when it gave one, otherwise a new file in the upload folder.
     */
    final void runOnBackground(final boolean saveOption) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // photoPath is set only when no outputUri was given; otherwise it keeps its
                // earlier value.
                if (outputUri != null) {
                    lastPath = outputUri.getPath();
                } else {
                    lastPath = cameraManager.createImagePath();
                    photoPath = ImageCompressor.getImagePath(System.currentTimeMillis());
                }

                // The preview offset is passed through so the saved image matches the preview.
                cameraManager.savePhoto(lastPath, photoPath, mPreviewOffset, saveOption);
            }
        }).start();
    }

    /**
     * Shows the newest gallery image on the thumbnail button, or the default drawable when none
     * can be loaded.
     */
    private void loadThumbnail() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Cursor cursor = null;
                Bitmap bitmap = null;

                try {
                    ContentResolver contentResolver = getContentResolver();
                    final String[] STORE_IMAGES = new String[] { "_id",
                            "bucket_display_name", "_data" };
                    // The sort-order string carries "LIMIT 20", so at most the 20 newest images
                    // are tried, and the first one with a thumbnail is used.
                    cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
                            (String) null, (String[]) null,
                            "date_added DESC LIMIT 20 OFFSET 0");

                    while (cursor.moveToNext()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                        String imagePath = cursor.getString(cursor.getColumnIndex("_data"));
                        // Kind 1 is MediaStore.Images.Thumbnails.MINI_KIND. The thumbnail is then
                        // turned to match the image's EXIF orientation.
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                                contentResolver, (long) imageId, 1, (BitmapFactory.Options) null);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap = BitmapUtils.processExifTransform(imagePath, bitmap);
                            break;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null && !result.isRecycled()) {
                    thumbnailButton.setImageBitmap(result);
                } else {
                    thumbnailButton
                            .setImageResource(R.drawable.publisher_icon_camera_thumb_selector);
                }

            }
        }.execute();
    }

    /**
     * Creates the TCamera folder, then starts MediaEngine writing TCamera/output.mp4 at 432 × 768,
     * or at 216 × 384 on a few listed device models. The rotation is 90 for the front camera and
     * 270 for the back. The method returns true even when the engine reports a non-zero code; that
     * case is only logged.
     */
    protected boolean startRecording() {

        Log.v(TAG, "startRecording    mCameraManager.mDefaultPreviewSize.width = " + cameraManager.previewSize.width + " , mCameraManager.mDefaultPreviewSize.height = " + cameraManager.previewSize.height);
        synchronized (cameraLock) {
            String phoneName = Build.MODEL;
            Log.d("PH", "phoneName:" + phoneName);
            int width = 432;
            int height = 768;
            if(phoneName.contains("MI 3") || phoneName.contains("PLK-CL00") ||  phoneName.contains("GT-I9300")){
                width = 216;
                height = 384;
            }
            new File(getOutputDir() + "/TCamera").mkdirs();
            if (MediaEngine.getInstance().startRecording(getOutputDir() + "/TCamera/output.mp4",   width ,height, 1, ImageFormat.NV21,
					3000000,
                    facingValues[facingModeIndex] == 1 ? 90 : 270 ,
                    facingValues[facingModeIndex] == 1 ? 1 : 0, true) != 0)
                Log.e(TAG, "startRecording failed");
            
        }
        return true;
    }
    
    protected void stopRecording() {
        synchronized (cameraLock) {
            MediaEngine.getInstance().stopRecording();
        }
    }


    /**
     * Receives data from the FilterViewBinder frame listener set in initCameraManager. The data
     * goes to MediaEngine only while recording is true, and the return value says whether it was
     * used.
     */
    @Override
    public boolean onAudioData(byte[] data) {
        if (recording) {
            synchronized (cameraLock) {
                MediaEngine.getInstance().recordFrame(data);
            }

            return true;
        }

        return false;
    }

	/**
	 * Builds the result from the caller's extras plus the captured photos, effect flags, stamps
	 * and the current StickerFilter state. With photo effects and fromH5 false, it opens
	 * PhotoEditActivity with the caller's request code; otherwise it returns RESULT_OK to the
	 * caller and finishes.
	 */
	final void goToPhotoEdit() {
        Intent intent = new Intent();
        intent.putExtras(extras);
		intent.putExtra("photo_info_list", photoInfoList);
        // Index 0 means on, as with setBeautify.
        intent.putExtra("is_dark_corner", darkCornerIndex == 0);
        intent.putExtra("is_face_gaussian_blur", faceBlurIndex == 0);
		intent.putParcelableArrayListExtra("stamp_list", stampList);
		//滤镜对象
        intent.putExtra("filterType", StickerFilter.getFilterMode().toString());
		//贴纸类型对象
        intent.putExtra("stickerType",StickerFilter.getStickerType().toString());
        intent.putExtra("stickersParam",StickerFilter.getFrameSource().toParam());
        intent.putExtra("stickerCurrentIndex",StickerFilter.getFaceDetector().currentIndex());
        intent.putExtra("phoneDirection",StickerFilter.getHiddenState());
        intent.putExtra("mCurrentUseDysticker", currentSticker);
        Log.v("needGoNext  goToPhotoEdit", "执行执行");
        if(currentSticker != null){
        	OpLog.forKey("Tj").add("Ad").add(currentSticker.chartName).send();
        	DystickerDownloader.downloadInBackground(currentSticker);
        }


        if (needPhotoEffect && !fromH5) {
            Log.v("needGoNext", "进入");
            intent.setClass(this, PhotoEditActivity.class);
            AppUtils.attachPhotoEditExtras(intent);
            startActivityForResult(intent, requestCode);
        } else {
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Re-arms needGoNext and clears the capture state so the next photo or video can leave this
	 * screen again. Only RESULT_OK and 0 (RESULT_CANCELED) are passed on as this activity's
	 * result; other codes leave it unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Log.v("needGoNext  onActivityResult", "执行执行");
		needGoNext = true;
		finishing = false;
        photoInfoList = null;

		if(resultCode == Activity.RESULT_OK){
			setResult(resultCode,data);
		}
		
		if(resultCode == 0){
			setResult(resultCode,data);
		}
	}
	
	 /**
	  * Closes the filter and sticker panels after a tap or fling on the preview, and updates the
	  * guides according to their preference flags.
	  */
	 final void resetOverlayViews() {
	        if (filterListView != null) {
	        	filterListView.setVisibility(View.GONE);
	        }
	        if (stampGroupListView != null) {
	        	stampGroupLayout.setVisibility(View.GONE);
			}
	        if (stampChildListView != null) {
	        	stampChildListView.setVisibility(View.GONE);
			}
	        if(new CameraPrefs(TCameraApplication.getContext()).getStampGuideFlag()){
				stampButtonGuide.setVisibility(View.VISIBLE);
			}
	        if(new CameraPrefs(TCameraApplication.getContext()).isFirstOpenCameraStampGroup()){
	        	stampGroupGuide.clearAnimation();
        		stampGroupGuide.setVisibility(View.GONE);
	        }
	        // A visible child guide counts as seen, so its layout is hidden and its flag cleared
	        // for good.
	        if(stampChildGuide.getVisibility() == View.VISIBLE){
                findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.GONE);
                new CameraPrefs(TCameraApplication.getContext()).setFirstOpenCameraStampChild(false);
	        }
	        // 是否显示切换镜头引导
	        if(new CameraPrefs(TCameraApplication.getContext()).isFirstOpenVideo() && !new CameraPrefs(TCameraApplication.getContext()).getCameraGuideFlag() ){
				cameraButtonGuide.setVisibility(View.VISIBLE);
				Animation leftAnim = AnimationUtils.loadAnimation(this, R.anim.camera_guide_anim);
				cameraButtonGuide.startAnimation(leftAnim);
			}
	 }
	
    @Override
    public void onClick(View view) {
    	// Most setting toggles advance an index modulo its array length, apply the new value, set
    	// the icon and commit the index to "camera_setting".
    	switch (view.getId()) {
    	//视频按钮
    	case R.id.video_button:
    		// Releases the camera first, then returns result code 1024 to the caller.
    		cameraManager.releaseCamera();
    		setResult(1024);
    		finish();
    		break;
    	case R.id.img_back_btn:
    	case R.id.camera_back_btn:
            OpLog.forKey("Td").add("Bc").send();
			openHomepage();
			finishAndRemoveStack(true, true);
			break;
    	// 切换
        case R.id.camera_setting_switch:
        	try{
	        	// Example: from 1 the index becomes 2 % 2 = 0, the back camera. The new index is
	        	// committed only if switchCamera does not throw.
	        	facingModeIndex += 1;
	        	facingModeIndex %= facingValues.length;
	        	switchCameraButton.setImageResource(switchIcons[facingModeIndex]);
	        	cameraManager.switchCamera(surfaceHolder, facingModeIndex);
	        	mPrefs.edit().putInt("mFacingModeIndex", facingModeIndex).commit();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	OpLog.forKey("Tj").add("Ah").send();
            // Keeps the shutter row hidden while any panel is open.
            if(stampGroupLayout.getVisibility() == View.VISIBLE || stampChildListView.getVisibility() == View.VISIBLE   || filterListView.getVisibility() == View.VISIBLE){
                takePictureLayout.setVisibility(View.GONE);
            }

            break;
        // 美白
        case R.id.camera_setting_dark:
            OpLog.forKey("Tb").add("Da").send();
		    darkCornerIndex += 1;
            darkCornerIndex = darkCornerIndex % darkIcons.length;
		    darkButton.setImageResource(darkIcons[darkCornerIndex]);
            cameraManager.setBeautify(darkCornerIndex == 0);
		    mPrefs.edit().putInt("mDarkCornerIndex", darkCornerIndex).commit();
            break;
        // 磨皮
        case R.id.camera_setting_face_gaussian_blur:{

            faceBlurIndex += 1;
            faceBlurIndex = faceBlurIndex % blurIcons.length;
            blurButton.setImageResource(blurIcons[faceBlurIndex]);
            cameraManager.setSmooth(faceBlurIndex == 0);
            mPrefs.edit().putInt("mFaceGaussianBlurIndex", faceBlurIndex).commit();
            break;
        }
        // 闪光灯
        case R.id.camera_setting_flash:
            // On the front camera, flash is refused with a toast saying it is not supported, and
            // nothing changes.
            if (facingValues[facingModeIndex] == 1) {
                AppUtils.showToast("不支持闪光灯", false);

                return;
            }
            flashModeIndex++;
            flashModeIndex %= flashModes.length;
            cameraManager.setFlashMode(flashModes[flashModeIndex]);
            flashButton.setImageResource(flashIcons[flashModeIndex]);
            mPrefs.edit().putInt("mFlashModeIndex", flashModeIndex).commit();
            break;
        // 比例
        case R.id.camera_setting_ratio:
            ratioModeIndex += 1;
            ratioModeIndex %= ratios.length;
            cameraManager.setCropRatio(ratios[ratioModeIndex]);
            
            updatePreviewLayout(previewRatio, ratios[ratioModeIndex]);
            ratioButton.setImageResource(ratioIcons[ratioModeIndex]);
            mPrefs.edit().putInt("mRatioModeIndex", ratioModeIndex).commit();
            break;
        // 网格 
        case R.id.camera_setting_grid:
        	
            gridModeIndex += 1;
            gridModeIndex %= gridIcons.length;
            gridButton.setImageResource(gridIcons[gridModeIndex]);
            Log.v("gridDebug前", gridCover.getVisibility()+"");
            // The grid's visibility is toggled directly. The index only picks the icon and is what
            // loadSettings reads, where index 0 leaves the grid shown.
            if (gridCover.getVisibility() == View.INVISIBLE) {
            	gridCover.setVisibility(View.VISIBLE);
            } else {
            	gridCover.setVisibility(View.INVISIBLE);
            }
            
            updatePreviewLayout(previewRatio, ratios[ratioModeIndex]);
            Log.v("gridDebug后", gridCover.getVisibility()+"");
            mPrefs.edit().putInt("mGridModeIndex", gridModeIndex).commit();
            break;
        case R.id.stamp_button_layout:
        case R.id.stamp_button:
        case R.id.stamp_button_icon:
            if (stampGroupListView != null) {
                if (stampGroupLayout.getVisibility() != View.VISIBLE) {
                	// Groups are fetched only while the adapter is empty; later openings reuse
                	// what is already loaded.
                	if (stampGroupAdapter == null || stampGroupAdapter.getCount() <= 0) {
                        fetchStampGroups();
					}
                    // The code is already on the UI thread here, so runOnUiThread runs the block
                    // at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stampGroupLayout.setVisibility(View.VISIBLE);
                            stampGroupListView.setVisibility(View.VISIBLE);
                            stampChildListView.setVisibility(View.VISIBLE);
                            setTakePictureLayoutVisibility(View.GONE);
                            if (chirdInfos != null) {
                                if (selectedIndex >= 0) {
                                    stampChildListView.setSelection(selectedIndex);
                                }

                                stampChildAdapter.setSelectedIndex(selectedIndex);
                                stampChildAdapter.setStickers(chirdInfos);
                            }
                        }
                    });
                    if(new CameraPrefs(TCameraApplication.getContext()).isFirstOpenCameraStampGroup()){
                		findViewById(R.id.stamp_hand_guide_layout).setVisibility(View.VISIBLE);
                		Animation leftAnim = AnimationUtils.loadAnimation(this, R.anim.camera_guide_anim);
                		stampGroupGuide.startAnimation(leftAnim);
                	}
                } else {
                    stampGroupLayout.setVisibility(View.GONE);
                    setTakePictureLayoutVisibility(View.VISIBLE);
                }
            }
            // Any tap on a sticker button ends the sticker guide permanently.
            findViewById(R.id.stamp_guide_layout).setVisibility(View.GONE);
            new CameraPrefs(TCameraApplication.getContext()).setStampGuideFlag(false);
            cameraButtonGuide.clearAnimation();
            cameraButtonGuide.setVisibility(View.GONE);
            break;
        // 拍照
        case R.id.take_picture_button:
        	try{
	        	focusLayout.setVisibility(View.GONE);
	            takePictureButton.setEnabled(false);

                // The camera reports back through onCameraStop and onCameraResult; the shutter
                // stays disabled until onCameraReady.
                cameraManager.takePicture();
                delayedRefresh();
                OpLog.forKey("Tj").add("Af").send();

                ArrayList<ComboEffect> items = StampBitmapUtil.getFilterItems();
                // Logs the name of the current filter, found by matching its FilterMode.
                for (int i = 0; i < items.size(); i++) {
                    FilterMode filter = items.get(i).filter;
                    if (currentFilter == filter) {
                        OpLog.forKey("Tj").add("Ac").addValue(items.get(i).filterName).send();
                        break;
                    }
                }
        	}catch(Exception e){
        		e.printStackTrace();
        		cameraManager.handleCaptureError();
        	}
            break;

        // 显示当前所选滤镜
        case R.id.filter_button_layout:
        case R.id.filter_button:
        	if (filterListView != null) {
                if (filterListView.getVisibility() != View.VISIBLE) {
                	filterListView.setVisibility(View.VISIBLE);
                	setTakePictureLayoutVisibility(View.GONE);
                } else {
                	filterListView.setVisibility(View.GONE);
                	setTakePictureLayoutVisibility(View.VISIBLE);
                }
			}

            stampButtonGuide.clearAnimation();
            stampButtonGuide.setVisibility(View.GONE);

            cameraButtonGuide.clearAnimation();
            cameraButtonGuide.setVisibility(View.GONE);
            OpLog.forKey("Tj").add("Ab").send();

			break;
        case R.id.camera_stamp_close_style:
            // Clears the sticker and its music, and deselects the child list.
            applySticker(null);
            if (stampChildAdapter != null) {
                stampChildAdapter.setSelectedIndex(-1);
            }
            break;
        default:
            break;
        }
    }


    /**
     * Order matters. Extras come before views because they decide what is shown, and views come
     * before initCameraManager because it wires them. The empty sticker state is set before any
     * preview frame and the audio buffer size before any startAudio. loadSettings comes last
     * because it pushes into cameraManager and relays the preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context = this;
        setContentView(R.layout.publisher_camera_activity);
        readFromExtras(savedInstanceState);
        bindViews();

        initCameraManager();

        // Starts with an empty parameter so StickerFilter shows no sticker until one is chosen.
        stickerProcessor = new StickerState(getApplicationContext(), false);
        DyStickersParam param = new DyStickersParam("");
        stickerProcessor.load(param);

        StickerFilter.setFrameSource(stickerProcessor);
        if (param == null) {
            StickerFilter.setStickerType(StickerType.NO_STICKER);
        } else {
            StickerFilter.setStickerType(stickerProcessor.typeFromCode(param.type));
        }
        if (param == null) {
            StickerFilter.setHasMaskLayer(false);
        } else {
            StickerFilter.setHasMaskLayer(param.ifHasBackground);
        }
        audioBufferSize = AudioTrack.getMinBufferSize(44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;

        bindStampListeners();
        loadFilters(true);

        // Locally saved sticker groups are loaded only when the thumbnail is shown.
        if(showThumb){
            loadStickerGroups();
        }
        loadSettings();

        // Starts the photo upload service once the main thread's message queue is idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                PhotoUploadService.start(CameraActivity.this);
                return false;
            }
        });
        // Initialises MediaEngine here, before any hold can call startRecording.
        MediaEngine.getInstance().init(getApplicationContext());
        new CameraPrefs(TCameraApplication.getContext()).setFirstOpenCamera(false);
    }



    /**
     * Restores the flash, facing, ratio and grid indexes; beautify and smoothing keep their field
     * defaults. The facing default of 1 starts on the front camera. Stored indexes index the icon
     * arrays directly, so they must stay within those arrays.
     */
    private void loadSettings() {
		mPrefs = getSharedPreferences("camera_setting", Context.MODE_PRIVATE);
        flashModeIndex = mPrefs.getInt("mFlashModeIndex" ,0);
        facingModeIndex = mPrefs.getInt("mFacingModeIndex", 1);
        ratioModeIndex = mPrefs.getInt("mRatioModeIndex", 1);
        gridModeIndex = mPrefs.getInt("mGridModeIndex", 0);
		ratioButton.setImageResource(ratioIcons[ratioModeIndex]);
		flashButton.setImageResource(flashIcons[flashModeIndex]);
		gridButton.setImageResource(gridIcons[gridModeIndex]);
        darkButton.setImageResource(darkIcons[darkCornerIndex]);
        blurButton.setImageResource(blurIcons[faceBlurIndex]);
		switchCameraButton.setImageResource(switchIcons[facingModeIndex]);
        updatePreviewLayout(previewRatio, ratios[ratioModeIndex]);
         // 美白
        cameraManager.setBeautify(darkCornerIndex == 0);
        // 磨皮
        cameraManager.setSmooth(faceBlurIndex == 0);
        // Index 1 hides the grid; otherwise it stays visible.
        if (gridModeIndex != 0) {
			gridCover.setVisibility(View.INVISIBLE);
		}

        //是否显示滤镜引导界面
        showFilterGuide = mPrefs.getBoolean("is_show_camera_filter_guide", true);
        // The filter-guide condition has an empty body, so this listener does nothing.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (showFilterGuide && cameraManager.isFilterEnabled()) {
                }
            }
        };
	}

    /**
     * Posts the list work to the UI thread so callers on any thread can use it.
     */
    final void notifyStampUpdate() {
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
                addDefaultStampGroup();
                reapplyActiveStickers();
				refreshStampList();
			}
        });
    }

    /**
     * Starts a background download, without applying it, for every item with a positive id that is
     * still in state 1.
     */
    final void reapplyActiveStickers() {
        for (Object obj : chirdInfos) {
            DystickerChirdInfo item = (DystickerChirdInfo)obj;
            if (item != null && item.chartId > 0) {
                if (item.downloadState == 1) {
                    fetchSticker(item, false);
                }
            }
        }
    }

    /**
     * Besides reloading filters, removes the leading all-download item once no item is left in
     * state 1, then shows the list. Example: [all-download, s3, s3] has no state-1 item, so the
     * first entry is removed.
     */
    final void refreshStampList() {
        loadFilters(false);
        if (chirdInfos != null && chirdInfos.size() > 0) {
			if (chirdInfos.get(0) != null && ((DystickerChirdInfo)chirdInfos.get(0)).allDownloaded) {
				int count = 0;
                for (Object obj : chirdInfos) {
                    DystickerChirdInfo item = (DystickerChirdInfo)obj;
					if (item != null && item.downloadState == 1) {
						count++;
					}
				}
				if (count == 0) {
					chirdInfos.remove(0);
				}
			}
		}
    	if (chirdInfos != null) {
            stampChildAdapter.setStickers(chirdInfos);
		}
	}


    /**
     * Must run after bindViews, because it shows one preview view and hides the other, and before
     * loadSettings.
     */
    private void initCameraManager() {
        cameraManager = new CameraIntentKeys(this);

        FilterViewBinder.setFrameListener(this);

        cameraManager.setFocusHintView(noFaceToast);

        cameraManager.setBeautifyState(darkCornerIndex == 0);
        cameraManager.setSmoothState(faceBlurIndex == 0);

        if(cameraManager.isFilterEnabled()){
            customPreviewView.setVisibility(View.GONE);
            preview.setVisibility(View.VISIBLE);
            // The GL path needs no holder callback; onResume opens it with openCamera(null).
            cameraManager.setPreviewView((GLSurfaceView) preview);
        }else{
            customPreviewView.setVisibility(View.VISIBLE);
            preview.setVisibility(View.GONE);
            filterListView.setVisibility(View.GONE);

            this.surfaceHolder = customPreviewView.getHolder();
            this.surfaceHolder.addCallback(this);
            // On the plain path, surfaceCreated opens the camera once the surface exists.
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Paused here and resumed in onDestroy.
        cameraManager.pauseFilter();
        cameraManager.setCallback(new CameraListener() {
            // Limits the device-specific autofocus kick to once per listener.
            boolean autoFocusTriggered = false;

            @Override
            public void onCameraStop() {
                AppUtils.logDebug("onPictureTaken()!!");
                // Marks the capture as finishing for checkAnimationEnd.
                finishing = true;
                // With a confirm step only the controls are hidden. Otherwise the photo is saved
                // in the background and onCameraResult follows.
                if (showConfirm) {
                    backButton.setVisibility(View.GONE);
                    gridCover.setVisibility(View.INVISIBLE);
                    settingsLayout.setVisibility(View.GONE);
                    takePictureLayout.setVisibility(View.GONE);
                } else {
                    runOnBackground(needPhotoEffect);
                }

            }

            @Override
            public void onCameraReady() {
                if (gridModeIndex != 0) {
                    gridCover.setVisibility(View.INVISIBLE);
                }

                backButton.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(View.VISIBLE);
                // The second call wins, so the settings row stays hidden while the back button and
                // shutter come back.
                settingsLayout.setVisibility(View.GONE);
                takePictureLayout.setVisibility(View.VISIBLE);
                takePictureButton.setEnabled(true);
                // The front camera gets flash off and no focus ring; the saved flash index is kept
                // for the back camera.
                if (facingValues[facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraManager.setFlashMode(flashModes[0]);
                    flashButton.setImageResource(flashIcons[0]);
                    focusLayout.setVisibility(View.GONE);
                } else if (facingValues[facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraManager.setFlashMode(flashModes[flashModeIndex]);
                    flashButton.setImageResource(flashIcons[flashModeIndex]);
                    // On one listed device model with flash on or auto, a single autofocus is
                    // triggered 1 s after this listener's first ready event.
                    if (Build.MODEL.equals("SM-G9006V") && !this.autoFocusTriggered && ("on".equals(flashModes[flashModeIndex]) || "auto".equals(flashModes[flashModeIndex]))) {
                        this.autoFocusTriggered = true;
                        TCameraApplication.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraManager.triggerAutoFocus();
                            }
                        }, 1000L);
                    }
                }

            }

            @Override
            public void onCameraResult(boolean success, ArrayList photoInfos) {
                if (success && photoInfos != null) {
                    photoInfoList = photoInfos;
                    // Without photo effects goToPhotoEdit returns the result to the caller and
                    // finishes. With effects, it opens the editor once: needGoNext is cleared after
                    // use.
                    if (!needPhotoEffect) {
                        goToPhotoEdit();
                    } else {
                        AppUtils.logDebug("onSaveDone  needGoNext = " + needGoNext);
                        if (needGoNext) {
                            goToPhotoEdit();
                            needGoNext = false;
                        }
                    }
                } else {
                    // A failed or empty result refreshes the sticker list instead of leaving the
                    // screen.
                    notifyStampUpdate();
                }

            }
        });

        // The focus indicator is hidden whether focusing succeeded or failed.
        cameraManager.setAutoFocusCallback(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    Log.d("CameraActivity", "AutoFocusCallback Success");
                } else {
                    Log.d("CameraActivity", "AutoFocusCallback Failed");
                }

                focusLayout.setVisibility(View.GONE);
            }
        } );

        // Writes to TCamera/output.wav, the same path openVideoResult sends as "mVoicePath".
        this.audioRecorder = new AudioRecorder(getOutputDir()
                + "/TCamera/output.wav");
    }

    private void bindStampListeners() {
        // The recent group shows stickerGroups directly. Any group with a positive id is loaded
        // from the server, with the cache as fallback.
        stampGroupListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterListView parent, View view, int position, long id) {
                if (groupInfos != null && groupInfos.size() > position) {
                    DystickerGroupInfo groupInfo = (DystickerGroupInfo) groupInfos.get(position);
                    if (groupInfo != null) {
                        if (groupInfo.type == DystickerGroupInfo.TYPE_RECENT) {

                            stampChildListView.setVisibility(View.VISIBLE);
                            if (stickerGroups != null) {
                                chirdInfos = stickerGroups;
                                stampChildAdapter.setStickers(chirdInfos);
                            }

                        } else if (groupInfo.groupId > 0) {
                            loadStampGroup(groupInfo.groupId);
                        }
                        if (stampGroupAdapter != null) {
                            stampGroupAdapter.setSelectedIndex(position);
                            stampGroupAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // Resolves the download state of the tapped sticker, then updates the hand guides.
        stampChildListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterListView listView, View view, int position, long id) {

                if (chirdInfos != null && chirdInfos.size() > position) {
                    // Set on every tap: a download started earlier is then not applied over this
                    // choice (fetchSticker clears it when a download to apply begins).
                    recordingEnabled.set(true);
                    DystickerChirdInfo info = (DystickerChirdInfo) chirdInfos.get(position);
                    if (info != null) {
                        DystickerChirdInfo downloaded;
                        Iterator iterator;
                        // Matched by chartId alone, whereas loadStickerList also compares
                        // downloadAddress.
                        if (appliedStickers != null && appliedStickers.size() > 0) {
                            iterator = appliedStickers.iterator();

                            while (iterator.hasNext()) {
                                downloaded = (DystickerChirdInfo) iterator.next();
                                if (downloaded.chartId == info.chartId) {
                                    info.downloadState = 3;
                                    info.zipPath = downloaded.zipPath;
                                    break;
                                }
                            }
                        }

                        // The all-download item starts downloads for every state-1 item and leaves
                        // no sticker selected.
                        if (info.allDownloaded) {
                            info.downloadState = 2;
                            stampChildAdapter.setSelectedIndex(-1);
                            reapplyActiveStickers();
                        } else if (info.downloadState == 1) {
                            // A tapped sticker that is not downloaded yet is applied once its
                            // download is done.
                            fetchSticker(info, true);
                        } else if (info.downloadState == 3) {
                            applySticker(info);
                            // The adapter is null-checked here, but the header branch above calls
                            // setSelectedIndex without that check.
                            if (stampChildAdapter != null) {
                                stampChildAdapter.setSelectedIndex(position);
                                OpLog.forKey("Td").action("Ba").detail(info.chartName).commit();
                            }
                        }

                        if (stampChildAdapter != null) {
                            stampChildAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // The hand guide is dismissed after the first child tap.
                findViewById(R.id.stamp_hand_guide_layout).setVisibility(View.GONE);
                (new CameraPrefs(TCameraApplication.getAppContext())).setFirstOpenCameraStampGroup(false);
                if ((new CameraPrefs(TCameraApplication.getAppContext())).isFirstOpenCameraStampChild()) {
                    findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.VISIBLE);
                    Animation guideHand = AnimationUtils.loadAnimation(context, R.anim.camera_guide_anim);
                    stampChildGuide.startAnimation(guideHand);
                }

                if ((new CameraPrefs(TCameraApplication.getAppContext())).isFirstOpenCameraStampChild()) {
                    findViewById(R.id.stamp_blank_guide_layout).setVisibility(View.VISIBLE);
                    Animation guideHand = AnimationUtils.loadAnimation(context, R.anim.camera_guide_anim);
                    stampChildGuide.startAnimation(guideHand);
                }
            }
        });
    }

    /**
     * Leaves the shared StickerFilter with an empty, reset sticker, so no sticker from this screen
     * stays in the static filter state. It then resumes the filter paused in initCameraManager and
     * unregisters the ready receiver.
     */
    @Override
    protected void onDestroy() {
        DyStickersParam param = new DyStickersParam("");

        if(stickerProcessor == null){
            stickerProcessor = new StickerState(context, false);
        }
        stickerProcessor.load(param);

        if(stickerProcessor != null){
        	stickerProcessor.reset();
        }

        StickerFilter.setFrameSource(stickerProcessor);
        if (param == null) {
            StickerFilter.setStickerType(StickerType.NO_STICKER);
        } else {
            StickerFilter.setStickerType(stickerProcessor.typeFromCode(param.type));
        }
        if (param == null) {
            StickerFilter.setHasMaskLayer(false);
        } else {
            StickerFilter.setHasMaskLayer(param.ifHasBackground);
        }

        cameraManager.resumeFilter();
        cameraManager.unregisterReadyReceiver();

        super.onDestroy();
    }

    /**
     * Volume keys start recording at once, because touchMillis 1 meets checkLongPressRecord's
     * threshold. Nothing starts while any of the three guide flags is set, but the key is still
     * consumed.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if(!new CameraPrefs(TCameraApplication.getContext()).getStampGuideFlag() && !new CameraPrefs(TCameraApplication.getContext()).isFirstOpenCameraStampGroup() && !new CameraPrefs(TCameraApplication.getContext()).getCameraGuideFlag() ){
	            longPressing = true;
	            touchMillis = 1;
	            checkLongPressRecord();

	            hideControls();
            }
            return true;
        } else {
            return  super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Release handling mirrors the shutter's ACTION_UP: the timers are cancelled, the controls
        // enabled and the first-video guide dismissed.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && !new CameraPrefs(TCameraApplication.getContext()).getStampGuideFlag() && !new CameraPrefs(TCameraApplication.getContext()).isFirstOpenCameraStampGroup() && !new CameraPrefs(TCameraApplication.getContext()).getCameraGuideFlag() ) {
	            if (longPressing) {
	                longPressing = false;
	            }
	            // 统一化停止touch事件
	            if (touchTimer != null) {
                    touchTimer.purge();
                    touchTimer.cancel();
                }
                touchTimer = null;
                if (touchTask != null) {
                    touchTask.cancel();
                }
                touchTask = null;
                touching = false;
	            setControlsEnabled(true);
	            
	            if(videoRecordingGuide.getVisibility() == View.VISIBLE){
	            	videoRecordingGuide.clearAnimation();
	            	videoRecordingGuide.setVisibility(View.GONE);
	            	new CameraPrefs(TCameraApplication.getContext()).setFirstOpenVideo(false);
	            }
	            // Key hold time in ms. Under 1 s takes a photo. Once recording has started, or from
	            // 1 s, recording stops, and from 3 s the video result opens; below 3 s the clip is
	            // dropped and a photo is taken instead.
	            if (touchMillis >= 1 || (event.getEventTime() - event.getDownTime()) >= 1000) {
                    recordingFinished = false;
	                if (audioRecorder != null) {
                        audioRecorder.setRecording(false);
                    }
	                recording = false;
	                stopRecording();
	                recordTimer.cancel();
	                videoTimeLayout.setVisibility(View.GONE);
	                recordEndTime = System.currentTimeMillis();
	                if ((event.getEventTime() - event.getDownTime()) >= (3 * 1000)) {

	                    openVideoResult();
	                    showControls();
	                } else {
	                    capturePhoto();
	                    showControls();
	                }
                    touchMillis = 0;
                } else {
                    capturePhoto();
                    showControls();
                    touchMillis = 0;
                }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 这里是 activity onPause
     */
    @Override
	protected void onPause() {
        // The recorder pauses and the camera is released before the music stops. The layout
        // listener added in onResume is removed.
        audioRecorder.pause();
        cameraManager.releaseCamera();
        stopAudioThread();
        super.onPause();
		if (takePictureLayout != null && takePictureLayout.getViewTreeObserver() != null && layoutListener != null) {
			takePictureLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
	}
	/**
	 * 这里是 activity onResume
	 */
    @Override
	protected void onResume() {
    	// Reloads the last sticker parameter into the shared StickerFilter, which other screens
    	// may have changed. Before any sticker is chosen, currentStickerParam is null and the
    	// NO_STICKER branch runs.
    	Log.d(TAG,"onResume");
        super.onResume();

        if (stickerProcessor != null) {
            stickerProcessor.load(currentStickerParam);
            StickerFilter.setFrameSource(stickerProcessor);
            if (currentStickerParam == null) {
                StickerFilter.setStickerType(StickerType.NO_STICKER);
            } else {
                StickerFilter.setStickerType(stickerProcessor.typeFromCode(currentStickerParam.type));
            }
            if (currentStickerParam == null) {
                StickerFilter.setHasMaskLayer(false);
            } else {
                StickerFilter.setHasMaskLayer(currentStickerParam.ifHasBackground);
            }
        }

        try {

            if(this.cameraManager != null){
                this.cameraManager.clearPreviewFlag();
            }

            if(cameraManager.isFilterEnabled()){
                if(preview != null)
                    openCamera(null);
            }else{
                if(customPreviewView != null && this.surfaceHolder != null && surfaceReady){
                     openCamera(surfaceHolder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast("相机打开失败", false);
        }
        if (takePictureLayout != null && takePictureLayout.getViewTreeObserver() != null && layoutListener != null) {
			takePictureLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // Music restarts if the current sticker's file exists, since onPause stopped it.
        if (hasStickerFile()) {
            scheduleAudioStart();
		}
        
        audioRecorder.resume();
        if (showThumb) {
            loadThumbnail();
        }
        if(stampGroupLayout.getVisibility() == View.VISIBLE || stampChildListView.getVisibility() == View.VISIBLE ||  filterListView.getVisibility() == View.VISIBLE){
            takePictureLayout.setVisibility(View.GONE);
        }
	}
	
    /**
     * Saves the extras and the output Uri so readFromExtras can restore them from
     * savedInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (extras != null) {
            state.putAll(extras);
        }
        state.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri);
    }

    /**
     * Opening uses the publisher style, and finishing uses the default style.
     */
    @Override
    public void finishWithDefault(boolean isFinish) {
        if (!isFinish) {
            ActivityTransition.apply(this, isFinish, TransitionStyle.PUBLISHER_SHOW);
        } else {
            ActivityTransition.apply(this, isFinish, TransitionStyle.RENREN_DEFAULT);
        }
    }

    /**
     * Handles swipes and taps on both previews.
     */
    GestureDetector detector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the detector receiving the rest of the gesture, so
            // flings and taps are seen.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any fling closes the panels. Only horizontal flings with filtering on change the
            // filter: more than 20 px to the right selects the previous filter, more than 20 px to
            // the left the next. Example: from x 100 to 160 with 10 px of vertical movement is 60
            // px right, so the previous filter.
            setTakePictureLayoutVisibility(View.VISIBLE);
            resetOverlayViews();
            if (!cameraManager.isFilterEnabled()) {
                return false;
            } else if (Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX())) {
                return false;
            } else {
                if (e2.getX() - e1.getX() > 20.0F) {
                    switchFilter(true);
                } else if (e2.getX() - e1.getX() < -20.0F) {
                    switchFilter(false);
                }

                return true;
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps close the panels. On the back camera with no ring shown, the camera focuses at
            // the tap; the ring hides in the autofocus callback, which allows the next tap.
            setTakePictureLayoutVisibility(View.VISIBLE);
            resetOverlayViews();
            if (facingValues[facingModeIndex] == Camera.CameraInfo.CAMERA_FACING_BACK && focusLayout.getVisibility() != View.VISIBLE) {
                cameraManager.focusAt(e);
                cameraManager.triggerAutoFocus();
                showFocusAt(e);
                return true;
            } else {
                return false;
            }
        }
    });
    /**
     * Replaced on each press of the shutter, and nulled on release or auto stop.
     */
    Timer touchTimer = new Timer();
    /**
     * Hold counter compared by checkLongPressRecord and the release handlers. The volume-key long
     * press sets it to 1, and every release resets it to 0.
     */
    int touchMillis = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	 // Only the shutter is handled here; other views fall through to super.onTouchEvent.
    	 if (v == takePictureButton) {
             switch (event.getAction()) {
                 case MotionEvent.ACTION_DOWN:
                	 Log.i("TakePic","MotionEvent.ACTION_DOWN  mTackPicOnTouchMill = " + touchMillis
                			 + ", mTackPicOnTouching = " + touching);
                     // A second down while touching does not restart the timer. The
                     // TakePicOnTouchTask first runs after 1 s and then every second.
                     if (!touching) {
                    	 if (touchTimer != null) {
                             touchTimer.cancel();
                             touchTimer = null;
                         }
                         touchTimer = new Timer();
                         touchTask = new TakePicOnTouchTask(this);
                         touchTimer.schedule(touchTask, 1000, 1000);
                     }

                     if (cameraButtonGuide.getVisibility() == View.VISIBLE) {
                         cameraButtonGuide.clearAnimation();
                         cameraButtonGuide.setVisibility(View.GONE);
                         new CameraPrefs(TCameraApplication.getContext()).setCameraGuideFlag(false);
                     }

                     touching = true;
                     // Other controls are disabled during the hold and enabled again on release.
                     setControlsEnabled(false);
                     scaleUp(v);
                     break;
                 case MotionEvent.ACTION_UP:
                 case MotionEvent.ACTION_CANCEL:
                     // A null timer at release means the 15 s auto stop in checkLongPressRecord
                     // has already ended the hold.
                     boolean autoStopped = touchTimer == null;
                     if (touchTimer != null) {
                         touchTimer.purge();
                         touchTimer.cancel();
                     }
                     touchTimer = null;
                     if (touchTask != null) {
                         touchTask.cancel();
                     }
                     touchTask = null;
                     touching = false;
                     
                     setControlsEnabled(true);

                     showControls();
                     if(videoRecordingGuide.getVisibility() == View.VISIBLE){
     	            	
                         videoRecordingGuide.clearAnimation();
                         videoRecordingGuide.setVisibility(View.GONE);
                         new CameraPrefs(TCameraApplication.getContext()).setFirstOpenVideo(false);
    	            }
                     Log.i("TakePic","MotionEvent.ACTION_UP  mTackPicOnTouchMill = " + touchMillis
                    		 + ", mTackPicOnTouching = " + touching);
                     // For a hold that started recording, the recording is stopped here. A count
                     // of 3 or more then opens the video result and restores the buttons; a
                     // shorter count opens no result and takes a photo.
                     if (touchMillis >= 1) {
                         recordingFinished = false;
                         if (audioRecorder != null) {
                             audioRecorder.setRecording(false);
                         }
                         recording = false;
                         stopRecording();
                         recordTimer.cancel();
                         videoTimeLayout.setVisibility(View.GONE);
                         recordEndTime = System.currentTimeMillis();

                         if (touchMillis >= 3) {
                             openVideoResult();
                             topLayout.setVisibility(View.VISIBLE);
                             findViewById(R.id.stamp_button_layout).setVisibility(View.VISIBLE);
                             findViewById(R.id.filter_button_layout).setVisibility(View.VISIBLE);
                         } else {
                             capturePhoto();
                         }
                         touchMillis = 0;
                         // Returning true consumes the release, so the button's own click handling
                         // does not also take a photo.
                         return true;
                     } else {
                         touchMillis = 0;
                         // After an auto stop the release is consumed as well, for the same
                         // reason.
                         if (autoStopped) {
                             return true;
                         }
                     }
                      
                     // A quick tap falls through to super.onTouchEvent, which normally returns
                     // false, so the button's click runs and onClick takes the photo.
                     break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    boolean touching;
    /**
     * The shutter is left out because it is the control being held.
     */
    private void setControlsEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
        ratioButton.setEnabled(enabled);
        flashButton.setEnabled(enabled);
        gridButton.setEnabled(enabled);
        darkButton.setEnabled(enabled);
        blurButton.setEnabled(enabled);
        switchCameraButton.setEnabled(enabled);
        thumbnailButton.setEnabled(enabled);

        videoButton.setEnabled(enabled);
        filterButton.setEnabled(enabled);
        filterButtonLayout.setEnabled(enabled);
    }

    TimerTask touchTask;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // Set before opening, so a later onResume knows the surface is usable.
        surfaceReady = true;
        try {
            openCamera(holder);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast("相机打开失败", false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        surfaceReady = false;
        // Releases the camera along with its surface. surfaceReady false stops onResume from
        // reopening the camera until surfaceCreated runs again.
        cameraManager.releaseCamera();
    }
}
