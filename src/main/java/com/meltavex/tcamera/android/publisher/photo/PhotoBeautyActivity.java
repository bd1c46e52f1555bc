/*
 * An Android screen for retouching one photo, chosen by index from a list of photo models passed
 * in the launching intent. onCreate loads a thumbnail into originalBitmap and baseBitmap, sizes
 * the preview to fit the screen, and creates the beauty processor and face detector. Each tab
 * button picks a FilterMode, slides in a seekbar and starts a BeautyThread. Confirm makes the
 * result the new base, so the next tool stacks on it. Cancel reverts to the base. The shared
 * processing flag blocks back, save, confirm, cancel and new tasks while a task runs. Saving
 * writes a JPEG, stores its path in the model's editedPath and returns the whole list as the
 * result.
 */
package com.meltavex.tcamera.android.publisher.photo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavex.filter.gpuimage.BeautyParams;
import com.meltavex.filter.gpuimage.BeautyProcessor;
import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.face.FaceFeatureDetector;
import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.ActivityTransition;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.base.TransitionStyle;
import com.meltavex.tcamera.android.base.activity.BaseFragmentActivity;
import com.meltavex.tcamera.android.gallery.ImageCompressor;
import com.meltavex.tcamera.android.photo.model.PhotoInfoModel;
import com.meltavex.tcamera.android.publisher.stampdownload.StampBitmapUtil;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 照片美颜
 */
public class PhotoBeautyActivity extends BaseFragmentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    
    private static final String TAG = "PhotoBeautyActivity";
    
    /** 返回按钮 */
    private View backButton;
    /** 保存按钮 */
    private View rightImageButton; 
    
    /**取消按钮 */
    private TextView cancelButton;
    /**确定按钮 */
    private TextView confirmButton;
    
    /**标题 */
    private TextView titleText; 
    
    /** 图片列表 */
    private ArrayList photoInfoList = new ArrayList();  
    /** 当前位置 */
    private int index;   
    
    /** 系统请求intent传入的参数 */
    private Bundle requestBundle;
    /** 初始图片路径 */
    private String photoPath;
    
    /***原始bitmap */
    Bitmap originalBitmap;
    
    /** 接入GPUImage之后当前显示的bitmap */
    Bitmap baseBitmap;
    
    /*** 美颜后的bitmap */
    Bitmap beautifiedBitmap;

    /**
     * The one preview view: it shows originalBitmap while pressed, otherwise beautifiedBitmap or,
     * failing that, baseBitmap.
     */
    ImageView originPreview;
    
    /**
     * Resized to the fitted display size in adjustImageLayout; its layout params are cast to
     * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    private FrameLayout imageLayout;

    /**
     * The box the photo must fit into: screen width by screen height minus the reserved bottom
     * area and status bar.
     */
    private int maxImageWidth;
    private int maxImageHeight;
    /**
     * Pixel size of the loaded thumbnail; stays 0 until loadBitmap succeeds, and adjustImageLayout
     * does nothing while either is 0.
     */
    private int photoWidth;
    private int photoHeight;
    /**
     * Fitted size applied to both imageLayout and originPreview.
     */
    private int displayWidth;
    private int displayHeight;
    
    /** FilterMode 标识当前美颜的类型  */
    FilterMode beautyType = FilterMode.NORMAL;
    /***美颜参数 */
    BeautyParams beautyParams = new BeautyParams();
    /***美颜处理 */
    BeautyProcessor gpuImage;
    /***五官识别器 */
    FaceFeatureDetector faceDetector;
    /***美颜任务线程 */
    private BeautyThread processingThread;   
    
    /** Tab: 一键美颜 */
    private View onekeyButton;
    /** Tab: 瘦脸  */
    private View faceThinButton;
    /** Tab: 美白 */
    private View whiteButton;
    /** Tab: 磨皮 */
    private View dermabrasionButton;
    /** Tab: 大眼 */
    private View bigEyeButton;
    /** Tab: 亮眼 */
    private View eyeBrightButton;
    
    /**
     * Holds the six tab buttons; it slides down by its own height when the seekbar panel opens and
     * back when it closes.
     */
    private View tabLayout;
    
    /*** 美颜资料SeekBar */
    SeekBar editSeekBar;
    
    /**
     * Shows the seekbar value briefly while the user drags; hideProgressTask fades it out.
     */
    TextView progressText;
    
    /**
     * Created on first use in hideProgressTask and reused after that.
     */
    AlphaAnimation fadeOutAnimation;
    
    /**
     * Made visible when a beauty task starts.
     */
    ProgressBar progressBar;
    
    /**
     * Set to true just before a task thread starts. While it is true, back, save, confirm and
     * cancel are ignored and startBeautyTask starts no thread.
     */
    AtomicBoolean processing = new AtomicBoolean(false);
    
    /**
     * Removing the pending hide task first restarts the 300 ms delay on every change, so the
     * number fades only 300 ms after the last change. clearAnimation stops a running fade so the
     * text shows fully opaque again.
     */
    private void showProgressText(int progress) {
        String progressString = String.valueOf(progress);
        TCameraApplication.getHandler().removeCallbacks(hideProgressTask);
        progressText.clearAnimation();
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(progressString);
        TCameraApplication.getHandler().postDelayed(hideProgressTask, 300);
    }
    
    /**
     * Runs on the application handler. It bails out once the activity is finishing, then plays a
     * 500 ms fade from opaque to transparent and marks the text GONE.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (PhotoBeautyActivity.this == null || PhotoBeautyActivity.this.isFinishing() || progressText == null) return;
            if (fadeOutAnimation == null) {
                fadeOutAnimation = new AlphaAnimation(1.0f, 0f);
                fadeOutAnimation.setDuration(500);
            }
            progressText.clearAnimation();
            progressText.startAnimation(fadeOutAnimation);
            progressText.setVisibility(View.GONE);
        }
    };
        
    /**
     * 设置获取外界参数
     * @param savedInstanceState
     */
    private void readFromExtras(Bundle savedInstanceState) {
        
        // After a restart, the bundle stored by onSaveInstanceState takes precedence over the
        // intent extras, which would otherwise be read again.
        if (savedInstanceState != null) {
            
            requestBundle = savedInstanceState.getBundle("request_bundle");
            
        } else {
            
            requestBundle = getIntent().getExtras();           
            
        }
        
        if (requestBundle != null) {
                   
            // A missing key yields null, which is replaced by an empty list below.
            photoInfoList = requestBundle.getParcelableArrayList("photo_info_list");
            
            if (photoInfoList == null) {
                photoInfoList = new ArrayList();
            }
            
            index = requestBundle.getInt("index", 0);
            
            // Precondition: the list must have an entry at index (default 0); an empty list or an
            // out-of-range index throws here.
            PhotoInfoModel model = (PhotoInfoModel) photoInfoList.get(index);
            
            // displayPath is the default source image; photoPath later also serves as the EXIF
            // source in saveResult.
            photoPath = model.displayPath;
            
            // A non-empty editedPath holds the path of an earlier beautified result, so editing
            // continues from that file rather than the original display path.
            if (!TextUtils.isEmpty(model.editedPath)) {
                
                photoPath = model.editedPath;
                
            }
        }     
    }
    
    /**
     * 保存处理后的bitmap
     * @param image
     * @param path
     */
    private boolean saveBitmap(Bitmap image, String path) {
        
        // A null bitmap returns false without creating the file.
        if (image != null) {
            
            OutputStream stream = null;
            
            try {
                // FileOutputStream creates or truncates the file at path; writes go through an 8
                // KB buffer.
                stream = new BufferedOutputStream(new FileOutputStream(path), 8192);

                // JPEG at quality 100. Only this path returns true, and close() here flushes the
                // buffer; an IOException from it falls to the catch below.
                if (image.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                    stream.close();
                    return true;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                
                e.printStackTrace();
                
            }

            // Reached when compress returns false or any exception was caught; the stream is
            // closed and false is returned.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;

    }
    
    /**
     * 加载图片，获取宽高
     * @param path
     * @return
     */
    private Bitmap loadBitmap(String path) {
        
        Bitmap bitmap = null;
        
        // A null or empty path returns null and leaves photoWidth and photoHeight unchanged.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // The thumbnail's dimensions, not those of the file on disk, become photoWidth and
        // photoHeight, so the layout follows the bitmap actually shown.
        bitmap = StampBitmapUtil.loadThumbnail(path);
        
        if (bitmap != null) {
            
            photoWidth = bitmap.getWidth();
            
            photoHeight = bitmap.getHeight();
            
        }
        
        return bitmap;
        
    }
    
    /**
     * 初始化控件
     */
    private void initViews() {
        
        // Must run after setContentView. setListeners and the panel animations depend on these
        // fields being set. The text buttons and title get their labels here.
        backButton = findViewById(R.id.dark_titlebar_left_back);
        
        rightImageButton = findViewById(R.id.dark_titlebar_right_image_btn);
        
        cancelButton = (TextView) findViewById(R.id.dark_titlebar_left_text_btn);
        cancelButton.setText("取消");
        
        confirmButton = (TextView) findViewById(R.id.dark_titlebar_right_text_btn);
        confirmButton.setText("确定");
        
        titleText = (TextView) findViewById(R.id.dark_titlebar_title);
        titleText.setText("美颜");
        
        originPreview = (ImageView) findViewById(R.id.image_origin_preview);
        
        imageLayout = (FrameLayout) findViewById(R.id.image_layout);
        
        progressText = (TextView) findViewById(R.id.beauty_progress_text);
        
        tabLayout = findViewById(R.id.photo_beauty_tab_layout);
        onekeyButton = findViewById(R.id.photo_beauty_onekey_btn);
        faceThinButton = findViewById(R.id.photo_beauty_face_thin_btn);
        whiteButton = findViewById(R.id.photo_beauty_white_btn);
        dermabrasionButton = findViewById(R.id.photo_beauty_dermabrasion_btn);
        bigEyeButton = findViewById(R.id.photo_beauty_big_eye_btn);
        eyeBrightButton = findViewById(R.id.photo_beauty_eye_bright_btn);
        
        editSeekBar = (SeekBar) findViewById(R.id.photo_beauty_edit_seekbar);
        
        progressBar = (ProgressBar) findViewById(R.id.image_preview_progress);
    
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // The activity itself handles every click and seekbar event; onClick tells the views apart
        // by id.
        backButton.setOnClickListener(this);
        rightImageButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        onekeyButton.setOnClickListener(this);
        faceThinButton.setOnClickListener(this);
        whiteButton.setOnClickListener(this);
        dermabrasionButton.setOnClickListener(this);
        bigEyeButton.setOnClickListener(this);
        eyeBrightButton.setOnClickListener(this);
        editSeekBar.setOnSeekBarChangeListener(this);
        
        // Press-and-hold comparison. DOWN shows the original; UP or CANCEL restores the beautified
        // bitmap if there is one, else baseBitmap. Returning true on DOWN lets the view receive
        // the later UP or CANCEL.
        originPreview.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                boolean needHandle = true;
                
                switch (event.getAction()) {
                
                case MotionEvent.ACTION_DOWN:
                    
                    originPreview.setImageBitmap(originalBitmap);
                    
                    break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    
                    if (beautifiedBitmap != null) {
                        originPreview.setImageBitmap(beautifiedBitmap);
                    } else {
                        originPreview.setImageBitmap(baseBitmap);
                    }
                    
                    break;
                    
                default:
                    
                    needHandle = false;
                    
                    break;                    
                }
                
                return needHandle;
            }
        });

    }
    
    /**
     * 调整图片显示
     */
    private void adjustImageLayout() {
        
        // Rebuilds the maximum box every call, even when it returns early below.
        maxImageWidth = DeviceInfo.screenWidth;
        //底部控件需要预留的高度
        int reserveHeight;
        // These device models get a larger reserved bottom area: 269 dp instead of 224 dp.
        if ("M040".equals(android.os.Build.MODEL) || "MX4".equals(android.os.Build.MODEL) || android.os.Build.BRAND.contains("Meizu")) {
            reserveHeight = 269;
        } else {
            reserveHeight = 224;
        }
        // The status bar height is estimated from the intrinsic height of a system status icon.
        int statusBarHeight = this.getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();
        // Example: screen height 1920, dipToPx(224) = 672 and icon height 75 give maxImageHeight =
        // 1920 - 747 = 1173.
        maxImageHeight = DeviceInfo.screenHeight - (AppUtils.dipToPx(reserveHeight) + statusBarHeight);
        
        //如果originalBitmap为空,不再继续往下执行
        if (originalBitmap == null || originalBitmap.isRecycled() || photoWidth == 0 || photoHeight == 0) {
            return;
        }
        
        Log.d(TAG, "resetImageLayout photoWidth = " + photoWidth + " photoHeight = " + photoHeight + " mMaxImageWidth = " + maxImageWidth + " mMaxImageHeight = "
                + maxImageHeight);

        // Compares aspect ratios by cross-multiplying, with no division. Box 1080x1173, photo
        // 600x800: 864000 >= 703800, so the height binds and the display is 1173*600/800 = 879 by
        // 1173. Photo 800x600: 648000 < 938400, so the width binds and the display is 1080 by
        // 1080*600/800 = 810. Division truncates.
        if (photoHeight * maxImageWidth >= photoWidth * maxImageHeight) {

            displayWidth = maxImageHeight * photoWidth / photoHeight;

            displayHeight = maxImageHeight;

        } else {

            displayWidth = maxImageWidth;

            displayHeight = maxImageWidth * photoHeight / photoWidth;
        }

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();

        params1.width = displayWidth;

        params1.height = displayHeight;

        imageLayout.setLayoutParams(params1);

        // The preview gets its own params of exactly the same size, filling imageLayout.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(displayWidth, displayHeight);

        originPreview.setLayoutParams(params2);
        
    }
    
    /**
     * 显示编辑界面
     */
    private void showBeautyPanel() {
        
        // Swaps the title bar to cancel/confirm. Then, in sequence, the tabs slide down by their
        // height over 300 ms and the seekbar rises from 100 dp below over 200 ms. getHeight() is 0
        // before the first layout pass.
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);
        
        ObjectAnimator moveout = ObjectAnimator.ofFloat(tabLayout, "translationY", 0, tabLayout.getHeight());
        moveout.setDuration(300);
        moveout.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator popup = ObjectAnimator.ofFloat(editSeekBar, "translationY", com.meltavex.tcamera.android.utils.AppUtils.dipToPx(100), 0);
        popup.setDuration(200);
        popup.setInterpolator(new DecelerateInterpolator());
        AnimatorSet showAnimation = new AnimatorSet();
        showAnimation.playSequentially(moveout, popup);
        showAnimation.start();
        
    }
    
    /**
     * 隐藏编辑界面
     */
    private void hideBeautyPanel() {

        // Reverses showBeautyPanel: back and save return, the seekbar drops 100 dp in 300 ms, then
        // the tabs slide back up in 200 ms.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.VISIBLE);
        
        ObjectAnimator popdown = ObjectAnimator.ofFloat(editSeekBar, "translationY", 0, com.meltavex.tcamera.android.utils.AppUtils.dipToPx(100));
        popdown.setDuration(300);
        popdown.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator moveup = ObjectAnimator.ofFloat(tabLayout, "translationY", tabLayout.getHeight(), 0);
        moveup.setDuration(200);
        moveup.setInterpolator(new DecelerateInterpolator());
        AnimatorSet showAnimation = new AnimatorSet();
        showAnimation.playSequentially(popdown, moveup);
        showAnimation.start();

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        // Only the request bundle is kept; bitmaps and unconfirmed edits are not, so a restored
        // activity reloads from photoPath.
        if (requestBundle != null) {
            outState.putBundle("request_bundle", requestBundle);
        }
        
        super.onSaveInstanceState(outState);

    }

    /**
     * 保存并返回
     */
    private void saveResult() {
        
        // Ignored while a task runs. With no beautified result the activity closes without calling
        // setResult.
        if (processing.get()) return;
        
        if (beautifiedBitmap == null) {            
            finish();
            return;
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Named beauty_ plus a timestamp to the second. This local photoPath shadows the field,
        // which is still the source image read via this.photoPath.
        String photoPath = ImageCompressor.getJpegPath("beauty_" + sdf.format(new Date()));

        if (saveBitmap(beautifiedBitmap, photoPath)) {
            
            // Bitmap.compress writes no EXIF, so the attributes are copied from the source file to
            // the new JPEG.
            ImageCompressor.copyExifAttributes(this.photoPath, photoPath);
            //临时存放到PhotoInfoModel.editedPath字段中
            ((PhotoInfoModel) photoInfoList.get(index)).editedPath = photoPath;
            // The whole list goes back with this entry's editedPath set, which readFromExtras uses
            // as the source on the next edit. If saving fails, no result is set and the screen
            // stays open.
            Intent data = new Intent();
            data.putParcelableArrayListExtra("photo_info_list", this.photoInfoList);
            setResult(BaseFragmentActivity.RESULT_OK, data);
            finish();
        }
        
    }
    
    /**
     * After super.finish, applies the closing transition for the publisher style, but only when
     * exactly two non-negative animation ids come back.
     */
    @Override
    public void finish() {
         super.finish();

         int[] animArray = ActivityTransition.getAnimations(false, TransitionStyle.PUBLISHER_SHOW);
         
         if (animArray != null && animArray.length == 2) {
             
              if (animArray[0] >= 0 && animArray[1] >= 0) {
                   overridePendingTransition(animArray[0], animArray[1]);
              }
         }
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        
        case R.id.dark_titlebar_left_back:
            
            if (!processing.get()) {
                finish();
            }
                        
            break;
            
        case R.id.dark_titlebar_right_image_btn:
            
            saveResult();
            
            break;
            
        // Confirm: the beautified bitmap becomes baseBitmap, so the next tool stacks on it, and
        // face detection reruns on the new base in a background thread.
        case R.id.dark_titlebar_right_text_btn:
            
            if (!processing.get()) {
                hideBeautyPanel();
                titleText.setText("美颜");                
                if (beautifiedBitmap != null) {
                    baseBitmap = beautifiedBitmap;
                    new Thread(new Runnable() {                        
                        @Override
                        public void run() {
                            faceDetector.detect(baseBitmap);
                        }
                    }).start();
                }
            }
            
            break;
            
        // Cancel: beautifiedBitmap is pointed back at baseBitmap and shown, discarding the last
        // adjustment; a later save then writes the base image.
        case R.id.dark_titlebar_left_text_btn:
            
            if (!processing.get()) {
                hideBeautyPanel();
                titleText.setText("美颜");     
                beautifiedBitmap = baseBitmap;
                originPreview.setImageBitmap(beautifiedBitmap);
            }
            
            break;
            
        // Each tab opens the panel, sets the mode and its applied flag, resets the slider to 50
        // and starts a task. One-key beauty uses FilterMode.DERMABRASION. setProgress calls
        // onProgressChanged only if the value changes, with fromUser false, so no number is shown.
        case R.id.photo_beauty_onekey_btn:
            
            showBeautyPanel();
            titleText.setText("一键美颜");
            beautyType = FilterMode.DERMABRASION;
            beautyParams.oneKeyApplied = true;
            editSeekBar.setProgress(50);
            startBeautyTask();
            break;
            
        case R.id.photo_beauty_face_thin_btn:
            
            showBeautyPanel();
            titleText.setText("瘦脸");
            beautyType = FilterMode.FACELIFT;
            beautyParams.faceThinApplied = true;
            editSeekBar.setProgress(50);
            startBeautyTask();
            break;
            
        case R.id.photo_beauty_white_btn:
            
            showBeautyPanel();
            titleText.setText("美白");
            beautyType = FilterMode.BEAUTYWHITE;
            beautyParams.whiteApplied = true;
            editSeekBar.setProgress(50);
            startBeautyTask();
            break;
            
        case R.id.photo_beauty_dermabrasion_btn:
            
            showBeautyPanel();
            titleText.setText("磨皮");
            beautyType = FilterMode.DERMABRASION_SIMPLIFIED;
            beautyParams.dermabrasionApplied = true;
            editSeekBar.setProgress(50);
            startBeautyTask();
            break;
            
        case R.id.photo_beauty_big_eye_btn:
            
            showBeautyPanel();
            titleText.setText("大眼");
            beautyType = FilterMode.EYEBIGGER;
            beautyParams.bigEyeApplied = true;
            editSeekBar.setProgress(50);
            startBeautyTask();
            break;
            
        case R.id.photo_beauty_eye_bright_btn:
            
            showBeautyPanel();
            titleText.setText("亮眼");
            beautyType = FilterMode.EYESBEAUTY;
            beautyParams.eyeBrightApplied = true;
            editSeekBar.setProgress(50);
            startBeautyTask();
            break;        
        }
    }

    /**
     * Order matters. readFromExtras sets photoPath before loadBitmap. setContentView precedes
     * initViews, which precedes setListeners and adjustImageLayout, since they use the found
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        readFromExtras(savedInstanceState);

        setContentView(R.layout.photo_beauty_activity);
        
        initViews();
        
        setListeners();
                
        originalBitmap = loadBitmap(photoPath);
        baseBitmap = originalBitmap;
        
        // A missing bitmap finishes the activity.
        if (originalBitmap == null) {
            finish();
        }
        
        originPreview.setImageBitmap(originalBitmap);
        
        adjustImageLayout();
        
        // Both are built with the application context, not the activity.
        gpuImage = new BeautyProcessor(TCameraApplication.getContext());
        
        faceDetector = new FaceFeatureDetector(TCameraApplication.getContext());

    }  
    
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        
    }

    /**
     * The level tracks every change, including setProgress from the tab buttons. The number is
     * shown only for user drags, and processing waits for release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
        
        Log.d(TAG, "onProgressChanged progress = " + newProgress + " fromUser = " + fromUser);
        
        beautyParams.setLevel(newProgress, beautyType);

        if (fromUser) {
            showProgressText(newProgress);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }

    /**
     * One task per drag, started when the finger lifts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startBeautyTask();
    }  
    
    /**
     * Syncs the level from the current slider value, then interrupts any previous thread before
     * creating a new one.
     */
    private void startBeautyTask() {
        
        beautyParams.setLevel(editSeekBar.getProgress(), beautyType);
        
        if (processingThread != null) {
            processingThread.interrupt();
        }
        
        processingThread = new BeautyThread(this);
        
        // The flag is set before start(), so a task that ends at once still clears it; the
        // seekbar is disabled so no second drag can begin until the task ends.
        if (!processing.get()) {
            processing.set(true);
            processingThread.start();
            progressBar.setVisibility(View.VISIBLE);
            editSeekBar.setEnabled(false);
        }
        
    }

    /**
     * Face detection on baseBitmap runs off the main thread on every resume. When no faces are
     * found, a toast warns that some tools may have no effect.
     */
    @Override
    protected void onResume() {

        super.onResume();
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                faceDetector.detect(baseBitmap);
                
                if (faceDetector.faces == null || faceDetector.faces.isEmpty()) {
                    
                    AppUtils.showToast("未识别到五官，可能有些操作会没有效果，建议您更换照片后再次尝试", true);
                    
                }
            }
        }).start();
       
    }
}
