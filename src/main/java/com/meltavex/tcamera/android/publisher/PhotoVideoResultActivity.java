/*
 * Plays back a just-recorded clip and lets the user share it as a video or a GIF. readIntentExtras
 * takes the frame MP4, the raw PCM audio, and the sticker and face data from the Intent. It then
 * opens the MP4 decoder and configures the static StickerFilter. onResume starts two worker
 * threads through runLater: an audio loop that streams the PCM into an AudioTrack and sets
 * audioReady, and a video loop that waits for that flag, renders each decoded frame with its
 * recorded sticker data into the GPUImageView, and paces frames from the same start time.
 * startComposing has VideoProductManager build the share MP4 and PNG, picking the GIF format
 * starts GifProductManager, and both report back through this activity's listener callbacks.
 * dispatchShare routes the user to login or upload first, and onLoginSucceeded, onUploadComplete
 * and the GIF upload callback call it again until the share can start; onDestroy stops composing
 * and deletes intermediate files and any output not saved.
 */
package com.meltavex.tcamera.android.publisher;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltavex.filter.gpuimage.FilterFactory;
import com.meltavex.filter.gpuimage.FilterMode;
import com.meltavex.filter.gpuimage.GPUImageView;
import com.meltavex.filter.gpuimage.Layer;
import com.meltavex.filter.gpuimage.StickerFilter;
import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.filter.gpuimage.util.DyStickersParam;
import com.meltavex.filter.gpuimage.util.StickerState;
import com.meltavex.ketcamera.android.R;
import com.meltavex.networkdetection.util.FileUtils;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.oplog.OpLog;
import com.meltavex.tcamera.android.profile.ThirdPartLoginActivity;
import com.meltavex.tcamera.android.publisher.dysticker.DystickerChirdInfo;
import com.meltavex.tcamera.android.thirdPart.share.ThirdShareActivity;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboManager;
import com.meltavex.tcamera.android.ui.animator.RewardHelper;
import com.meltavex.tcamera.android.upload.UploadListener;
import com.meltavex.tcamera.android.upload.VideoQueue;
import com.meltavex.tcamera.android.upload.VideoUploadManager;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.videoaudio.sdk.MediaEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import android.graphics.Bitmap;
import com.meltavex.filter.gpuimage.util.FaceInfo;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

public class PhotoVideoResultActivity extends ThirdPartLoginActivity implements View.OnClickListener, UploadListener, ActionCallback, ProductCallback {

    /**
     * Read from the "mType" extra; it sets the StickerFilter mode and is also passed to the filter
     * factory in findViews, so the preview and the sticker layer use the same mode.
     */
    private FilterMode filterType;
    private FilterFactory filterFactory;
    /**
     * Mirror flag from the "flip" extra, applied both to StickerFilter and to the filter built in
     * findViews.
     */
    private boolean flipped;

    private ImageView cancelButton;                         // 顶部取消按钮
    private ImageView musicCloseButton;                     // 顶部关闭音乐按钮
    private ImageView pauseButton;                          // 暂停/播放按钮
    private ImageView shareButton;                          // 分享按钮
    private SeekBar playSeekBar;                            // 播放进度条

    RelativeLayout shareFormatLayout;                       // 选择分享格式界面
    private TextView videoFormatText;                       // 选择分享视频格式“视频”按钮
    private TextView gifFormatText;                         // 选择分享视频格式“GIF”按钮

    RelativeLayout loadingLayout;                           // 视频正在合成时的界面

    private RelativeLayout videoShareLayout;                // 选择分享视频格式到目标界面
    private ImageView videoWeiboIcon;                       // 分享视频到“微博”按钮
    private ImageView videoQqIcon;                          // 分享视频到“QQ”按钮
    private ImageView videoWeixinIcon;                      // 分享视频到“微信”按钮
    private ImageView videoPengyouquanIcon;                 // 分享视频到“朋友圈”按钮
    private ImageView videoQqzoneIcon;                      // 分享视频到“QQ空间”按钮
    private ImageView videoLocalSaveIcon;                   // 分享视频到“保存本地”按钮
    private ImageView videoMeipaiIcon;                      // 分享视频到“美拍”按钮

    private RelativeLayout gifShareLayout;                  // 选择分享GIF图片到目标界面
    private ImageView gifWeiboIcon;                         // 分享GIF图片到“微博”按钮
    private ImageView gifQqIcon;                            // 分享GIF图片到“QQ”按钮
    private ImageView gifWeixinIcon;                        // 分享GIF图片到“微信”按钮
    private ImageView gifPengyouquanIcon;                   // 分享GIF图片到“朋友圈”按钮
    private ImageView gifQqzoneIcon;                        // 分享GIF图片到“QQ空间”按钮
    private ImageView gifLocalSaveIcon;                     // 分享GIF图片到“保存本地”按钮

    /**
     * Source of the share text and of stampName, which is attached to every share action sent to
     * OpLog.
     */
    private DystickerChirdInfo dystickerInfo;

    /**
     * Each playback loop compares its own thread with the matching field below; once stopPlayback
     * nulls a field or a new start replaces it, the old loop exits at its next check.
     */
    Thread playbackThread; // 播放视频的线程
    Thread audioThread;

    GPUImageView gpuImageView;
    Layer gpuFilter;

    /**
     * Handshake between the loops: the audio thread sets it after its first write of each pass
     * over the file, and the video thread waits for it before each pass and then clears it.
     */
    boolean audioReady;

    /**
     * Read by both loops; while it is set each loop sleeps in 200 ms steps instead of decoding or
     * writing.
     */
    boolean paused = false;
    boolean stopped = false;
    AudioTrack audioTrack = null;
    /**
     * Each chunk of the PCM file is read into this buffer and written to the track while music is
     * on.
     */
    byte[] audioBufferA = null;
    /**
     * Allocated but never filled, so it keeps Java's zero bytes; writing it instead of buffer A
     * plays silence while the audio loop keeps its timing and progress.
     */
    byte[] audioBufferB = null;
    /**
     * Twice AudioTrack's minimum size for 44100 Hz 16-bit stereo; it is both the track's buffer
     * size and the size of each file read.
     */
    int audioBufferSize = 0;

    /**
     * Set to true only when the decoder reports valid parameters in readIntentExtras.
     */
    private boolean doShare = false;

    int videoWidth = 0;  // 拍出视频图像宽
    int videoHeight = 0; // 拍出视频图像高
    int frameCount = 0;  // 拍出视频图像帧数
    /**
     * Recording length from the Intent, passed to VideoProductManager in startComposing.
     */
    private long duration = 0;  // 录制视频总时长 ms
    /**
     * Worked out from the PCM file size in readIntentExtras; it is the seek bar maximum and the
     * basis for frameDurationMs.
     */
    private long voiceDuration = 0; // 音频长度 ms
    /**
     * Target time per video frame, used by the video loop to sleep between frames.
     */
    long frameDurationMs = 0;    // 每帧持续播放多长时间

    /**
     * Toggled by the music button; the audio loop picks buffer A or the silent buffer B on each
     * write, so the change takes effect with the next chunk.
     */
    boolean musicOn = true; // 是否播放音乐

    private String photoVideoPath = ""; // 拍摄的视频图像文件路径
    String voicePath = ""; // 拍摄的视频声音文件路径
    /**
     * This path and the two below share one timestamp, so the MP4, GIF and PNG produced for a
     * recording have matching names.
     */
    private String videoSharePath = "";  // 最终合成的分享视频文件路径
    private String pngPath = "";
    private String gifPath = "";
    /**
     * The larger of the sticker's resource count and background resource count; passed to
     * GifProductManager when the GIF format is chosen.
     */
    private int stickerFrames = 0;

    /**
     * Set by the local-save buttons; onDestroy keeps the matching output file only when its flag
     * is true.
     */
    private boolean videoSaved = false;
    private boolean gifSaved = false;

    /**
     * Video upload finished (set in onUploadComplete); shareUploaded is the same for the GIF
     * upload in uploadPhoto.
     */
    public boolean uploaded = false;
    public boolean shareUploaded = false;

    /**
     * URL returned for the uploaded video, used in the share links of the video branch of
     * dispatchShare.
     */
    private String uploadUrl = "";

    /**
     * URL from the GIF upload response; the GIF branch of dispatchShare shares it.
     */
    String shareUrl = "";

    private int shareType = 0; // 分享格式，8-图片，5-视频
    private int shareTarget = 0; // 分享目标，1-qq chat，2-qqZone，3-weixinFrd，4-weixinFriendCircle，5-weibo，6-美拍


    /**
     * Becomes true in onCancelled when the composed MP4 exists; the share button shows the format
     * chooser only then and otherwise shows the loading view.
     */
    private boolean videoReady = false;

    String stampName = "";
    /**
     * Built from the "getStickers" parameters and handed to StickerFilter as its frame source;
     * onDestroy resets it.
     */
    StickerState faceTracker = null;

    private String shareTitle = "";
    private String shareDesc = "";

    private StickerType stickerType = StickerType.NO_STICKER;
    /**
     * Replaced by the Intent's "faceInfo" list; the video loop casts each element to FaceInfo and
     * walks them in order, so they are expected sorted by video frame.
     */
    public ArrayList faceInfos = new ArrayList();

    /**
     * readIntentExtras must run before findViews, because findViews uses voiceDuration for the
     * seek bar and filterType and flipped for the filter; startComposing then needs the paths and
     * frameCount it set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterFactory = new FilterFactory(this);
        setContentView(R.layout.activity_photo_video_result);
        // One timestamp for all three output names, so the MP4, GIF and PNG of this session go
        // together.
        long timeline = System.currentTimeMillis();
        videoSharePath = AppUtils.getSaveDir() + "/shortVideo_" + timeline + ".mp4";
        gifPath = AppUtils.getSaveDir() + "/shortVideo_" + timeline + ".gif";
        pngPath = AppUtils.getSaveDir() + "/shortVideo_" + timeline + ".png";

        readIntentExtras();

        findViews();

        bindClickListeners();
        // Clears any listener left from before; uploadVideo registers this activity again when an
        // upload is started here.
        VideoUploadManager.setUploadListener(null);

        startComposing(); // 启动视频合成

        VideoQueue.getInstance().removeAll2(true);
    }

    /**
     * 读取Intent传递过来的数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            duration = bundle.getLong("duration");
            photoVideoPath = bundle.getString("mPhotoVideoPath"); // 拍视频生成的图像MP4文件
            voicePath = bundle.getString("mVoicePath"); // 合成MP4文件所需音频文件
            File audioFile = new File(voicePath);
            if (audioFile.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(audioFile);
                    // 44100 samples per second, 2 bytes per sample, 2 channels: 176400 bytes per
                    // second, so a 1,764,000-byte file gives 1,764,000 × 1000 / 176400 = 10,000
                    // ms.
                    voiceDuration = (fis.available() * 1000L / 44100 / 2 / 2); // 声音长度，ms
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dystickerInfo = bundle.getParcelable("mCurrentUseDysticker");
            // When no dysticker was passed, shareDesc and stampName stay empty, and shareDesc
            // falls back to the default string below.
            if (null != dystickerInfo) {
                shareDesc = dystickerInfo.shareText;
                if (null != dystickerInfo) {
                    stampName=dystickerInfo.chartName;
                }
            }
            if (TextUtils.isEmpty(shareDesc)) {
                shareDesc = activity.getString(R.string.share_videogif_default_des);
            }
            // shareTitle is never set before this point, so the default title resource is always
            // used.
            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = activity.getString(R.string.share_videogif_default_title);
            }
            filterType = FilterMode.fromString(bundle.getString("mType"));
            stickerType = StickerType.fromString(bundle.getString("sticker"));
            flipped = bundle.getBoolean("flip");
            // These static settings must be in place before the video loop calls applySticker on
            // the shared filter.
            StickerFilter.setFilterMode(filterType);
            StickerFilter.setStickerType(stickerType);
            StickerFilter.setMirrored(flipped);
            StickerFilter.setFaceTracking(true);
            DyStickersParam dyStickersParam = bundle.getParcelable("getStickers");
            faceTracker = new StickerState(getApplicationContext(), false);
            faceTracker.load(dyStickersParam);
            // Keeps the larger frame count, e.g. 12 sticker frames and 20 background frames give
            // stickerFrames = 20.
            if (faceTracker.resNum >= faceTracker.backgroundResNum) {
                stickerFrames = faceTracker.resNum;
            } else {
                stickerFrames = faceTracker.backgroundResNum;
            }
            StickerFilter.setFrameSource(faceTracker);
            // No sticker parameters means no mask layer; otherwise the parameters' background flag
            // decides.
            if (dyStickersParam == null) {
                StickerFilter.setHasMaskLayer(false);
            } else {
                StickerFilter.setHasMaskLayer(dyStickersParam.ifHasBackground);
            }

            faceInfos = bundle.getParcelableArrayList("faceInfo");
        }

        if (photoVideoPath != null) {
            // Opens the decoder that the video loop later resets and reads frame by frame;
            // onDestroy closes it with stopDecodeMp4.
            int[] param = MediaEngine.getInstance().startDecodeMp4(photoVideoPath); // 初始化MP4文件，并返回视频文件的各个参数
            // param[0] must be 0 and width, height, frame count and duration must all be positive;
            // on failure the video fields stay 0 and doShare stays false.
            if (param.length == 0 || param[0] != 0 || param[1] <= 0 || param[2] <= 0 || param[3] <= 0 || param[4] <= 0) {
                Log.e("PhotoVideoResultActivity", "init video failed");
            } else {
                Log.e("PhotoVideoResultActivity", "Video width = " + param[1] + "  height = " + param[2] + "  frames = " + param[3] + "  duration(ms) = " + param[4]);
                videoWidth = param[1];
                videoHeight = param[2];
                frameCount = param[3];
                // Spreads the audio length over frameCount + 5 slots, e.g. 10,000 ms of audio and
                // 245 frames give 10000 / 250 = 40 ms per frame (integer division).
                frameDurationMs = voiceDuration / (frameCount + 5);
                doShare = true;
            }
        }

        // Stereo 16-bit at 44100 Hz matches the track in createAudioTrack and the
        // 4-bytes-per-frame math in the audio loop.
        audioBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;
    }

    /**
     * 集中定位各个需要使用的Views
     */
    private void findViews() {
        cancelButton = (ImageView) findViewById(R.id.video_cancel_btn);
        musicCloseButton = (ImageView) findViewById(R.id.video_music_close);
        pauseButton = (ImageView) findViewById(R.id.video_pause);
        shareButton = (ImageView) findViewById(R.id.video_share);
        playSeekBar = (SeekBar) findViewById(R.id.video_play_seekbar);
        // The maximum is in milliseconds, the same unit the audio loop reports through
        // updateAudioProgress; the bar is disabled, so it shows progress but cannot seek.
        playSeekBar.setMax((int) voiceDuration);
        Log.e("PhotoVideoResultActivity", "setMax = " + (int) voiceDuration);
        playSeekBar.setEnabled(false);

        shareFormatLayout = (RelativeLayout) findViewById(R.id.video_select_share_format);
        videoFormatText = (TextView) findViewById(R.id.video_select_share_format_video);
        gifFormatText = (TextView) findViewById(R.id.video_select_share_format_gif);

        loadingLayout = (RelativeLayout) findViewById(R.id.video_loading_layout);

        videoShareLayout = (RelativeLayout) findViewById(R.id.video_select_share_to);
        videoWeiboIcon = (ImageView) findViewById(R.id.video_select_share_to_weibo);
        videoQqIcon = (ImageView) findViewById(R.id.video_select_share_to_qq);
        videoWeixinIcon = (ImageView) findViewById(R.id.video_select_share_to_weixin);
        videoPengyouquanIcon = (ImageView) findViewById(R.id.video_select_share_to_pengyouquan);
        videoQqzoneIcon = (ImageView) findViewById(R.id.video_select_share_to_qqzone);
        videoMeipaiIcon = (ImageView) findViewById(R.id.video_select_share_to_meipai);
        videoLocalSaveIcon = (ImageView) findViewById(R.id.video_select_share_to_bendi);

        gifShareLayout = (RelativeLayout) findViewById(R.id.gif_select_share_to);
        gifWeiboIcon = (ImageView) findViewById(R.id.gif_select_share_to_weibo);
        gifQqIcon = (ImageView) findViewById(R.id.gif_select_share_to_qq);
        gifWeixinIcon = (ImageView) findViewById(R.id.gif_select_share_to_weixin);
        gifPengyouquanIcon = (ImageView) findViewById(R.id.gif_select_share_to_pengyouquan);
        gifQqzoneIcon = (ImageView) findViewById(R.id.gif_select_share_to_qqzone);
        gifLocalSaveIcon = (ImageView) findViewById(R.id.gif_select_share_to_bendi);

        // This filter object is shared with the video loop, which updates its stickers through
        // StickerFilter.applySticker before each render.
        gpuFilter = filterFactory.createFilter(filterType, null, 0, false, flipped, false, false);
        gpuImageView = (GPUImageView) findViewById(R.id.img_photo_video_result);
        gpuImageView.setFilter(gpuFilter);
    }

    /**
     * 集中绑定各个Views的点击监听器
     */
    private void bindClickListeners() {
        // Every view goes to the single onClick, which branches on the view id.
        cancelButton.setOnClickListener(this);
        musicCloseButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The overlay containers are clickable too, so a tap outside their buttons hides them.
        shareFormatLayout.setOnClickListener(this);
        videoFormatText.setOnClickListener(this);
        gifFormatText.setOnClickListener(this);

        videoShareLayout.setOnClickListener(this);
        videoWeiboIcon.setOnClickListener(this);
        videoQqIcon.setOnClickListener(this);
        videoWeixinIcon.setOnClickListener(this);
        videoPengyouquanIcon.setOnClickListener(this);
        videoQqzoneIcon.setOnClickListener(this);
        videoMeipaiIcon.setOnClickListener(this);
        videoLocalSaveIcon.setOnClickListener(this);

        gifShareLayout.setOnClickListener(this);
        gifWeiboIcon.setOnClickListener(this);
        gifQqIcon.setOnClickListener(this);
        gifWeixinIcon.setOnClickListener(this);
        gifPengyouquanIcon.setOnClickListener(this);
        gifQqzoneIcon.setOnClickListener(this);
        gifLocalSaveIcon.setOnClickListener(this);
    }

    /**
     * 开始播放视频和音频
     */
    private void startPlayback() {
        // Both start on new threads after 100 ms; the video loop also waits for audioReady, so the
        // audio side sets the start time.
        startVideoPlayback(100);
        startAudioPlayback(100);
    }

    /**
     * 停止播放视频和音频
     */
    private void stopPlayback() {
        // Interrupting wakes a sleeping loop, and nulling the field makes each loop's
        // current-thread check fail so it returns.
        try {
            if (playbackThread != null) {
                playbackThread.interrupt();
                playbackThread = null;
            }
        } catch (Exception e) {
        }
        try {
            if (audioThread != null) {
                audioThread.interrupt();
                audioThread = null;
            }
        } catch (Exception e) {
        }
        // The audio thread may still be running; it writes to audioTrack only while holding this
        // activity's lock, which the release takes too.
        releaseAudioTrack();
    }

    /**
     * 新建一个AudioTrack实例，使用音频流，是Android中实现播放PCM的类
     */
    private void createAudioTrack() {
        // Releasing first means repeated calls from startAudioPlayback never leave an older track
        // alive.
        releaseAudioTrack();
        // Stream mode: the audio loop feeds the track chunk by chunk with write, and the buffer
        // matches the size of each file read.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                audioBufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * 释放AudioTrack实例
     */
    private synchronized void releaseAudioTrack() {
        if (audioTrack != null) {
            // Flushing drops queued data, stop halts output, and release frees the native track;
            // the field is then nulled so the audio loop's null checks skip writing.
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Routes one share request from shareType (8 GIF, 5 video, 0 means no format picked yet, which
     * does nothing) and shareTarget. A branch that is missing login or upload starts that step and
     * returns; the login and upload callbacks call this method again, so it ends up starting the
     * share on a later call.
     */
    final void dispatchShare() {
        // GIF branch: every target needs a login and a finished GIF upload (shareUploaded); Meipai
        // (6) is not handled here.
        if (shareType == 8) {
            switch (shareTarget) {
                case 1:
                    // Only the QQ targets (1 and 2) test the network first and stop with a toast
                    // when it is down.
                    if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                        AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                    } else {
                        if (AppUtils.isLoggedIn(activity)) {
                            // After uploadPhoto succeeds it sets shareUploaded and calls this
                            // method again, which then takes this branch.
                            if (shareUploaded) {
                                ThirdShareActivity.startShareActivity(activity, 1, 4, false, gifPath, shareTitle, shareDesc, "", 2, shareUrl);
                            } else {
                                uploadPhoto();
                            }

                        } else {
                            // A successful login calls onLoginSucceeded, which runs dispatchShare
                            // again with the same shareType and shareTarget.
                            loginWithQQ();
                        }
                    }
                    break;
                case 2:
                    if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                        AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                    } else {
                        if (AppUtils.isLoggedIn(activity)) {
                            if (shareUploaded) {
                                ThirdShareActivity.startShareActivity(activity, 2, 4, false, gifPath, shareTitle, shareDesc, shareUrl, 2, shareUrl);
                            } else {
                                uploadPhoto();
                            }

                        } else {
                            loginWithQQ();
                        }
                    }
                    break;
                case 3:
                    if (AppUtils.isLoggedIn(activity)) {
                        if (shareUploaded) {
                            ThirdShareActivity.startShareActivity(activity, 3, 4, false, gifPath, shareTitle, shareDesc, "", 8, "");
                        } else {
                            uploadPhoto();
                        }
                    } else {
                        loginWithWechat();
                    }
                    break;
                case 4:
                    if (AppUtils.isLoggedIn(activity)) {
                        if (shareUploaded) {
                            // The friend-circle and Weibo targets share the PNG still instead of
                            // the GIF, with the GIF's share URL.
                            ThirdShareActivity.startShareActivity(activity, 4, 4, false, pngPath, shareDesc, shareDesc, "", 5, shareUrl);
                        } else {
                            uploadPhoto();
                        }
                    } else {
                        loginWithWechat();
                    }
                    break;
                case 5:
                    if (AppUtils.isLoggedIn(activity)) {
                        if (shareUploaded) {
                            // For Weibo the link is appended to the description text rather than
                            // passed separately.
                            WeiboManager.getInstance(activity).shareContent(activity, pngPath, shareDesc + shareUrl, shareTitle);
                        } else {
                            uploadPhoto();
                        }
                    } else {
                        loginWithWeibo();
                    }
                    break;
                default:
                    break;
            }
        } else if (shareType == 5) {
            if (AppUtils.isLoggedIn(activity)) {
                if ((shareType == 5) && !uploaded) {
                    // Stops a second upload from being queued while the queue reports one in
                    // progress.
                    if (isVideoUploading()) {
                        AppUtils.showToast("视频正在上传，成功后才能分享", false);
                    } else {
                        uploadVideo();
                    }
                } else {
                    switch (shareTarget) {
                        case 1:
                            if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                                AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                            } else {
                                // QQ chat shares the composed MP4 and passes the uploaded URL as
                                // the link.
                                ThirdShareActivity.startShareActivity(activity, 1, 4, false, videoSharePath, shareTitle, shareDesc, uploadUrl, 5, uploadUrl);
                            }
                            break;
                        case 2:
                            if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                                AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                                // With no network, choosing QQ Zone closes this activity after the
                                // toast.
                                finish();
                            } else {
                                ThirdShareActivity.startShareActivity(activity, 2, 4, false, pngPath, shareTitle, shareDesc, uploadUrl, 5, uploadUrl);
                            }
                            break;
                        case 3:
                            ThirdShareActivity.startShareActivity(activity, 3, 4, false, videoSharePath, shareTitle, shareDesc, "", 5, uploadUrl);
                            break;
                        case 4:
                            ThirdShareActivity.startShareActivity(activity, 4, 4, false, pngPath, shareDesc, shareDesc, "", 5, uploadUrl);
                            break;
                        case 5:
                            WeiboManager.getInstance(activity).shareContent(activity, pngPath, shareDesc + uploadUrl, shareTitle);
                            break;
                        case 6:
                            // 分享到美拍
                            ThirdShareActivity.startShareActivity(activity, 6, 4, false, videoSharePath, shareTitle, shareDesc, "", 5, uploadUrl);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Not logged in: each target starts the login for its platform, and the share
                // itself waits for onLoginSucceeded.
                switch (shareTarget) {
                    case 1:
                        if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                            AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                        } else {
                            loginWithQQ();
                        }
                        break;
                    case 2:
                        if (!AppUtils.isNetworkAvailable(TCameraApplication.getContext(), false)) {
                            AppUtils.showToast(TCameraApplication.getContext().getString(R.string.check_the_internet), false);
                            finish();
                        } else {
                            loginWithQQ();
                        }
                        break;
                    case 3:
                        loginWithWechat();
                        break;
                    case 4:
                        loginWithWechat();
                        break;
                    case 5:
                        loginWithWeibo();
                        break;
                    case 6:
                        // Meipai is the only target shared without a login, using the local MP4
                        // and the current uploadUrl.
                        ThirdShareActivity.startShareActivity(activity, 6, 4, false, videoSharePath, shareTitle, shareDesc, "", 5, uploadUrl);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * 判断队列里是否有要上传的视频
     */
    private boolean isVideoUploading() {
        // Both conditions must hold: the static uploading flag is set and the queue still has
        // items.
        return VideoQueue.isUploading && (VideoQueue.getInstance().size() > 0);
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {
        // Does nothing when logged out; dispatchShare only calls it after confirming a login.
        if (AppUtils.isLoggedIn(this)) {
            // Registers this activity so onUploadComplete comes back here; onCreate cleared the
            // listener.
            VideoUploadManager.setUploadListener(this);
            AppUtils.showToast("上传视频中...", false);
            // Queues the composed MP4 at videoSharePath; the result arrives through
            // UploadListener, not a return value.
            VideoQueue.getInstance().enqueueUpload(
                    System.currentTimeMillis(), "", null, "", "", "y", 0,
                    videoSharePath, null, "", true,
                    "", "");
        }
    }

    private void uploadPhoto() {
        // Without a positive DeviceInfo.startTime nothing is uploaded and no toast is shown.
        if (DeviceInfo.startTime > 0) {
            AppUtils.showToast("上传图片中...", false);
            // Uploads the GIF file; the callback decides whether sharing continues.
            ApiClient.uploadImage(gifPath, System.currentTimeMillis(), 1,
                    gifPath,
                    1, new ResultCallback() {
                        final PhotoVideoResultActivity activity = PhotoVideoResultActivity.this;

                        public void onResult(RequestContext requestcontext, JsonValue jsonvalue) {
                            // Any reply that is not a JSON object counts as a failure.
                            if (!(jsonvalue instanceof JsonObject)) {
                                AppUtils.showToast("上传Gif失败", false);
                            } else {
                                JsonObject jsonobject = (JsonObject) jsonvalue;
                                if (AppUtils.isResponseSuccess(requestcontext, jsonobject)) {
                                    // The flag is set before the URL check, so a success without
                                    // "shareUrl" marks the GIF uploaded but does not re-dispatch;
                                    // the next tap shares with the shareUrl already stored.
                                    activity.shareUploaded = true;
                                    if (jsonobject.containsKey("shareUrl")) {
                                        activity.shareUrl = jsonobject.getString("shareUrl");
                                        activity.dispatchShare();
                                    }
                                } else {
                                    AppUtils.showToast("上传Gif失败", false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 在指定延迟后执行任务
     */
    public Thread runLater(final Runnable task, final long delayMillis, final Handler handler) {
        if (delayMillis == -1) {
            task.run();
            return null;
        } else {
            Thread t = new Thread(new Runnable() {
                final PhotoVideoResultActivity activity = PhotoVideoResultActivity.this;

                public void run() {
                    try {
                        // An interrupt during this sleep is caught by the catch below and logged,
                        // so the task never runs.
                        Thread.sleep(delayMillis);
                        // With no handler the task runs on this worker thread; both playback
                        // callers pass null, so their loops run here.
                        if (handler == null) {
                            if (task != null) {
                                Runnable runnable = task;
                                runnable.run();
                            }
                        } else if (task != null) {
                            Handler handler1 = handler;
                            Runnable runnable1 = task;
                            handler1.post(runnable1);
                        }
                    } catch (Exception exception) {
                        Log.e("PhotoVideoResultActivity", "runLater error", exception);
                    }
                }
            });
            t.start();
            return t;
        }
    }

    /**
     * 更新播放进度条
     *
     * @param progress ms
     */
    public void updateProgress(long progress) {
        // Progress is in milliseconds, matching the maximum set from voiceDuration.
        playSeekBar.setProgress((int) progress);
    }

    @Override
    public void onLoginSucceeded(boolean success) {
        // Once the login a share asked for has succeeded, the share is retried on the UI thread;
        // the reward dialog is requested whether success is true or false.
        runOnUiThread(new Runnable() {
            final PhotoVideoResultActivity activity = PhotoVideoResultActivity.this;

            public void run() {
                activity.dispatchShare();
            }
        });

        RewardHelper.requestRewardDialog(activity, 0, "");
    }

    /**
     * Called when the GIF is produced: it shows a toast and asks the media scanner to index the
     * GIF file.
     */
    @Override
    public void onStart2() {
        Log.e("PhotoVideoResultActivity", "合成GIF文件成功");
        AppUtils.showToast("合成GIF文件成功", false);
        TCameraApplication.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + gifPath )));
    }

    /**
     * Called when GIF production fails; it only logs and shows a toast.
     */
    @Override
    public void onStop2() {
        Log.e("PhotoVideoResultActivity", "合成GIF文件失败");
        AppUtils.showToast("合成GIF文件失败", false);
    }

    @Override
    public void onStartFailed() {
        Log.e("PhotoVideoResultActivity", "合成视频文件失败");
    }

    @Override
    public void onFinish() {
        Log.e("PhotoVideoResultActivity", "停止合成GIF视频文件");
        AppUtils.showToast("停止合成GIF视频文件", false);
    }

    /**
     * Called when the share video has been composed; the existence of the file on disk decides
     * videoReady, and only then is it sent to the media scanner.
     */
    @Override
    public void onCancelled() {
        Log.e("PhotoVideoResultActivity", "合成视频文件成功");
        File mpFile = new File(videoSharePath);
        if (mpFile.exists()) {
            videoReady = true;
            TCameraApplication.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + videoSharePath )));
        } else {
            videoReady = false;
        }

        // If the user pressed share while it was loading, the loading view is swapped for the
        // format chooser.
        // Runs on the UI thread when composing ends; it moves on to the format chooser only if the loading
        // view is showing.
        runOnUiThread(new Runnable() {
            final PhotoVideoResultActivity activity = PhotoVideoResultActivity.this;

            public void run() {
                if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
                    activity.loadingLayout.setVisibility(View.GONE);
                    activity.shareFormatLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onFinished() {
        Log.e("PhotoVideoResultActivity", "停止合成视频文件");
    }

    @Override
    protected void onLoginSuccess() {

    }

    @Override
    protected void onLoginFailed() {

    }

    /**
     * Any child activity that returns RESULT_CANCELED also closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {
           finish();
        }
    }

    /**
     * All clicks come here; share-format and target buttons set shareType and shareTarget before
     * calling dispatchShare, so those fields always hold the latest choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.video_music_close:
                // Only flips the flag and icon; the audio loop reads musicOn on each write.
                if (musicOn) {
                    musicCloseButton.setImageResource(R.drawable.photo_vedio_btn_music_close);
                    musicOn = false;
                } else {
                    musicCloseButton.setImageResource(R.drawable.photo_vedio_btn_music);
                    musicOn = true;
                }
                break;
            case R.id.video_pause:
                // Both playback loops read paused; resuming makes the video loop re-anchor its
                // timing.
                if (!paused) {
                    pauseButton.setImageResource(R.drawable.photo_vedio_btn_play);
                    paused = true;
                } else {
                    pauseButton.setImageResource(R.drawable.photo_vedio_btn_pause);
                    paused = false;
                }
                break;
            case R.id.video_share:
                OpLog.forKey("Th").action("Ba").submit();
                // Sharing pauses playback and switches the icon to "play" to match.
                paused = true;
                pauseButton.setImageResource(R.drawable.photo_vedio_btn_play);
                // Until composition has produced the MP4 the loading view is shown instead;
                // onCancelled swaps it for the chooser when the file is ready.
                if (videoReady) {
                    shareFormatLayout.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_select_share_format:
                shareFormatLayout.setVisibility(View.GONE);
                break;
            case R.id.video_select_share_format_video:
                OpLog.forKey("Th").action("Aa").submit();
                // Format code 5 selects the video branch of dispatchShare.
                shareType = 5;
                shareFormatLayout.setVisibility(View.GONE);
                videoShareLayout.setVisibility(View.VISIBLE);
                gifShareLayout.setVisibility(View.GONE);
                break;
            case R.id.video_select_share_format_gif:
                OpLog.forKey("Th").action("Ab").submit();
                // Format code 8 selects the GIF branch of dispatchShare.
                shareType = 8;
                shareFormatLayout.setVisibility(View.GONE);
                gifShareLayout.setVisibility(View.VISIBLE);
                videoShareLayout.setVisibility(View.GONE);
                // The GIF is made from the composed MP4, starting again each time the GIF format
                // is picked; onStart2 or onStop2 reports the result.
                GifProductManager.getInstance().start(videoSharePath, gifPath, stickerFrames);
                break;
            case R.id.gif_select_share_to:
                gifShareLayout.setVisibility(View.GONE);
                break;
            case R.id.gif_select_share_to_weixin:
                OpLog.forKey("Th").action("gif").target("wx").submit();
                OpLog.forKey("Th").action("Ca").target("gif").extra("stampname:" + stampName).submit();
                // Target codes follow the shareTarget field: 1 QQ chat, 2 QQ Zone, 3 WeChat
                // friend, 4 friend circle, 5 Weibo, 6 Meipai.
                shareTarget = 3;
                dispatchShare();
                break;
            case R.id.gif_select_share_to_pengyouquan:
                OpLog.forKey("Th").action("gif").target("py").submit();
                OpLog.forKey("Th").action("Ca").target("gif").extra("stampname:" + stampName).submit();
                shareTarget = 4;
                dispatchShare();
                break;
            case R.id.gif_select_share_to_weibo:
                OpLog.forKey("Th").action("gif").target("wb").submit();
                OpLog.forKey("Th").action("Ca").target("gif").extra("stampname:" + stampName).submit();
                shareTarget = 5;
                dispatchShare();
                break;
            case R.id.gif_select_share_to_qq:
                OpLog.forKey("Th").action("gif").target("qq").submit();
                OpLog.forKey("Th").action("Ca").target("gif").extra("stampname:" + stampName).submit();
                shareTarget = 1;
                dispatchShare();
                break;
            case R.id.gif_select_share_to_qqzone:
                OpLog.forKey("Th").action("gif").target("qz").submit();
                OpLog.forKey("Th").action("Ca").target("gif").extra("stampname:" + stampName).submit();
                shareTarget = 2;
                dispatchShare();
                break;
            case R.id.gif_select_share_to_bendi:
                OpLog.forKey("Th").action("gif").target("save").submit();
                // Only marks the GIF as kept, so onDestroy does not delete it.
                gifSaved = true;
                AppUtils.showToast("已保存Gif图片", false);
                break;
            case R.id.video_select_share_to:
                videoShareLayout.setVisibility(View.GONE);
                break;
            case R.id.video_select_share_to_meipai:
                OpLog.forKey("Th").action("video").target("mp").submit();
                OpLog.forKey("Th").action("Ca").target("video").extra("stampname:" + stampName).submit();
                shareTarget = 6;
                dispatchShare();
                break;
            case R.id.video_select_share_to_weixin:
                OpLog.forKey("Th").action("video").target("wx").submit();
                OpLog.forKey("Th").action("Ca").target("video").extra("stampname:" + stampName).submit();
                shareTarget = 3;
                dispatchShare();
                break;
            case R.id.video_select_share_to_pengyouquan:
                OpLog.forKey("Th").action("video").target("py").submit();
                OpLog.forKey("Th").action("Ca").target("video").extra("stampname:" + stampName).submit();
                shareTarget = 4;
                dispatchShare();
                break;
            case R.id.video_select_share_to_weibo:
                OpLog.forKey("Th").action("video").target("wb").submit();
                OpLog.forKey("Th").action("Ca").target("video").extra("stampname:" + stampName).submit();
                shareTarget = 5;
                dispatchShare();
                break;
            case R.id.video_select_share_to_qq:
                OpLog.forKey("Th").action("video").target("qq").submit();
                OpLog.forKey("Th").action("Ca").target("video").extra("stampname:" + stampName).submit();
                shareTarget = 1;
                dispatchShare();
                break;
            case R.id.video_select_share_to_qqzone:
                OpLog.forKey("Th").action("video").target("qz").submit();
                OpLog.forKey("Th").action("Ca").target("video").extra("stampname:" + stampName).submit();
                shareTarget = 2;
                dispatchShare();
                break;
            case R.id.video_select_share_to_bendi:
                OpLog.forKey("Th").action("video").target("save").submit();
                // Only marks the MP4 as kept, so onDestroy does not delete it.
                videoSaved = true;
                AppUtils.showToast("已保存视频", false);
                break;
            case R.id.video_loading_layout:
                // Hiding the loading view also stops onCancelled from opening the format chooser,
                // since it checks this view's visibility.
                loadingLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Leaving the screen stops both playback threads and releases the audio track.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    /**
     * Each resume starts both loops from the beginning of the clip with a new AudioTrack.
     */
    @Override
    public void onResume() {
        super.onResume();
        startPlayback();
    }

    /**
     * Teardown order: composition and the decoder are stopped before the files they read or write
     * are deleted.
     */
    @Override
    public void onDestroy() {
        stopComposing();

        if (faceTracker != null) {
            faceTracker.reset();
        }

        // The upload queue gets the same removeAll2(true) call here as in onCreate.
        VideoQueue.getInstance().removeAll2(true);

        MediaEngine.getInstance().stopDecodeMp4();
        // The raw recording files are always deleted; they are only inputs to playback and
        // composition.
        if (!TextUtils.isEmpty(photoVideoPath)) {
            FileUtils.deleteFile(photoVideoPath, "");
        }
        if (!TextUtils.isEmpty(voicePath)) {
            FileUtils.deleteFile(voicePath, "");
        }
        // Outputs are kept only when the user chose local save; the PNG is always deleted.
        if (!videoSaved && !TextUtils.isEmpty(videoSharePath)) {
            FileUtils.deleteFile(videoSharePath, "");
        }
        if (!gifSaved && !TextUtils.isEmpty(gifPath)) {
            FileUtils.deleteFile(gifPath, "");
        }
        if (!TextUtils.isEmpty(pngPath)) {
            FileUtils.deleteFile(pngPath, "");
        }
        // Asks the media scanner to recheck both output paths, whether they were kept or deleted.
        TCameraApplication.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + gifPath)));
        TCameraApplication.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + videoSharePath)));

        super.onDestroy();
    }

    /**
     * Stores the upload URL and marks the video uploaded, so the next dispatchShare takes the
     * share branch for the stored target.
     */
    @Override
    public void onUploadComplete(String key, String url) {
        uploadUrl = url;
        uploaded = true;

        dispatchShare();
    }

    /**
     * Leaves uploaded false, so the next video share tap calls uploadVideo again unless the queue
     * reports an upload in progress.
     */
    @Override
    public void onUploadError(String key) {

    }

    /**
     * delayMillis goes straight to runLater; -1 would run the whole loop on the calling thread.
     */
    public void startVideoPlayback(final long delayMillis) {
        // The new thread is stored before it runs, so the loop's current-thread check passes; the
        // sleep in runLater gives time for this assignment.
        // Video loop. It decodes frames, applies the recorded sticker data, and paces each frame against
        // the wall clock from when the audio started.
        playbackThread = runLater(new Runnable() {
            final PhotoVideoResultActivity activity = PhotoVideoResultActivity.this;

            public void run() {
                try {
                    // Cleared at start so the loop only proceeds once the new audio thread has
                    // written its first chunk.
                    activity.audioReady = false;
                    int faceIndex = 0;
                    boolean needReset = true;
                    int syncFrame = 0;
                    long syncTime = 0L;
                    int frameIndex = 0;
                    while (true) {
                        // Ends the loop once stopPlayback has nulled playbackThread or a newer
                        // start has replaced it.
                        if (activity.stopped || !Thread.currentThread().equals(activity.playbackThread)) {
                            return;
                        }
                        if (activity.paused) {
                            try {
                                Thread.sleep(200L);
                                // After a resume, timing is measured from now and from the current
                                // frame, so the loop does not rush through the frames missed while
                                // paused.
                                if (!activity.paused) {
                                    syncTime = System.currentTimeMillis();
                                    syncFrame = frameIndex;
                                }
                            } catch (InterruptedException interruptedexception) {
                                return;
                            } catch (Exception exception) {
                                return;
                            }
                            continue;
                        }
                        if (needReset) {
                            // 从头开始解码，并等待音频开始播放
                            if (MediaEngine.getInstance().resetDecodeMp4() < 0) {
                                return;
                            }
                            // Waits until the audio thread has started its pass over the file; an
                            // interrupt leaves the wait and the loop goes on.
                            while (!activity.audioReady) {
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException interruptedexception1) {
                                    break;
                                }
                            }
                            syncTime = System.currentTimeMillis();
                            // Sticker data is replayed from the first face entry on each pass.
                            if (!activity.faceInfos.isEmpty()) {
                                faceIndex = 0;
                            }
                            // Clearing the flag here makes the next pass wait for the audio
                            // thread's next pass over the file.
                            activity.audioReady = false;
                            needReset = false;
                            syncFrame = 0;
                            frameIndex = 0;
                        }
                        int[] pixels = MediaEngine.getInstance().decodeMp4();
                        frameIndex++;
                        // Past the last frame, the next iteration resets the decoder and syncs to
                        // the audio again, so video and audio loop together.
                        if (frameIndex > activity.frameCount) {
                            needReset = true;
                        }
                        // An empty decode still counts as a frame, so frameIndex keeps advancing
                        // toward the reset.
                        if (pixels == null || pixels.length == 0) {
                            continue;
                        }
                        // Pixels are ARGB in videoWidth × videoHeight, the size reported when the
                        // decoder was opened.
                        Bitmap bitmap = Bitmap.createBitmap(pixels, activity.videoWidth, activity.videoHeight, Bitmap.Config.ARGB_8888);
                        if (bitmap == null || bitmap.isRecycled()) {
                            continue;
                        }
                        // Checked again after the decode, which can take time, so a stopped loop
                        // does not render one more frame.
                        if (!Thread.currentThread().equals(activity.playbackThread)) {
                            return;
                        }
                        if (!activity.faceInfos.isEmpty()) {
                            // The index wraps with the list size, so after the last entry the next
                            // pass starts again from the first, with firstFace true.
                            FaceInfo faceinfo = (FaceInfo) activity.faceInfos.get(faceIndex % activity.faceInfos.size());
                            boolean firstFace = faceIndex % activity.faceInfos.size() == 0;
                            // An entry is applied only on its recorded frame (frameIndex is
                            // already 1-based here); frames without an entry keep the previous
                            // sticker state.
                            if (frameIndex - 1 == faceinfo.getVideoFrame()) {
                                StickerFilter.setScreenSize(activity.videoWidth, activity.videoHeight);
                                StickerFilter.setHiddenState(faceinfo.getSequence());
                                StickerFilter.applySticker(activity.gpuFilter, faceinfo.getFaceRects(), faceinfo.getParams(), faceinfo.getLandmarks(), faceinfo.getStickerFrame(), firstFace);
                                faceIndex++;
                            }
                        }
                        activity.gpuImageView.setImage(bitmap);
                        activity.gpuImageView.requestRender();
                        // 按照每帧的播放时长同步视频播放
                        int delay = (int) ((frameIndex - syncFrame) * activity.frameDurationMs - (System.currentTimeMillis() - syncTime));
                        if (delay <= 0) {
                            continue;
                        }
                        if (!activity.stopped) {
                            try {
                                // An interrupt only cuts this sleep short; the thread check at the
                                // top of the loop then ends the loop.
                                Thread.sleep(delay);
                            } catch (InterruptedException interruptedexception2) {
                            }
                        }
                    }
                } catch (Exception exception3) {
                    Log.e("PhotoVideoResultActivity", "播放过程遇到错误", exception3);
                }
            }
        }, delayMillis, null);
    }

    public void updateAudioProgress(final long progress) {
        // Called from the audio thread; the seek bar may only be touched on the UI thread.
        // Carries one progress value, in ms, to the UI thread.
        runOnUiThread(new Runnable() {
            final PhotoVideoResultActivity activity = PhotoVideoResultActivity.this;

            public void run() {
                activity.updateProgress(progress);
            }
        });
    }

    File voiceFile;

    public void startAudioPlayback(long delayIfNeeded) {
        createAudioTrack();

        // The track is created before the thread starts so the first write has somewhere to go.
        // Audio loop. It streams the PCM file into the AudioTrack, sets audioReady for the video loop, and
        // paces writes so the file plays in real time.
        audioThread = runLater(new Runnable() {
            final PhotoVideoResultActivity activity = PhotoVideoResultActivity.this;

            public void run() {
                FileInputStream fis = null;
                // Each pass of this outer loop plays the PCM file once from the start, so the
                // audio repeats until the thread is stopped.
                while (!activity.stopped) {
                    // Stops when stopPlayback has nulled or replaced audioThread or interrupted
                    // this thread, closing any open stream first.
                    if (!(Thread.currentThread().equals(activity.audioThread)) || Thread.currentThread().isInterrupted()) {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ioexception3) {
                                ioexception3.printStackTrace();
                            }
                        }
                        break;
                    }
                    // The file is reopened on each pass; if it is missing the loop ends and
                    // audioReady is never set.
                    activity.voiceFile = new File(activity.voicePath);
                    if (!activity.voiceFile.exists()) {
                        break;
                    }
                    try {
                        fis = new FileInputStream(activity.voiceFile);
                    } catch (FileNotFoundException filenotfoundexception) {
                        filenotfoundexception.printStackTrace();
                        return;
                    }

                    // Both buffers are made once and reused by later passes and later starts.
                    if (activity.audioBufferA == null) {
                        activity.audioBufferA = new byte[activity.audioBufferSize];
                    }
                    if (activity.audioBufferB == null) {
                        activity.audioBufferB = new byte[activity.audioBufferSize];
                    }
                    int reads = 0;
                    try {
                        reads = fis.read(activity.audioBufferA);
                    } catch (NullPointerException nullpointerexception) {
                        nullpointerexception.printStackTrace();
                    } catch (IOException ioexception4) {
                        ioexception4.printStackTrace();
                        return;
                    }
                    // Wall-clock anchor for pacing this pass; index below is the playback time in
                    // ms written so far.
                    long playbackPts = System.currentTimeMillis();
                    // Bytes to milliseconds at 4 bytes per stereo frame, e.g. a 14,112-byte read
                    // is 14112 × 1000 / 4 / 44100 = 80 ms; the skipped header bytes are counted
                    // too.
                    long index = 0L + 1000L * reads / 4L / 44100L;
                    activity.updateAudioProgress(index);

                    // 第一段数据跳过开头80字节
                    synchronized (activity) {
                        if (activity.audioTrack != null) {
                            if (activity.musicOn) {
                                activity.audioTrack.write(activity.audioBufferA, 80, reads - 80);
                            } else {
                                activity.audioTrack.write(activity.audioBufferB, 80, reads - 80);
                            }
                        }
                        if (activity.audioTrack != null) {
                            // play() is called after the first write of each pass so the track has
                            // data queued when output starts.
                            activity.audioTrack.play();
                        }
                    }
                    if (!Thread.currentThread().equals(activity.audioThread) || Thread.currentThread().isInterrupted()) {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ioexception2) {
                                ioexception2.printStackTrace();
                            }
                            fis = null;
                        }
                        break;
                    }
                    // Releases the video loop, which sets its own start time once it sees this
                    // flag.
                    activity.audioReady = true;

                    boolean gcTime = true;
                    while (gcTime) {
                        // While paused nothing is written, so the track drains and goes quiet; an
                        // interrupt during the sleep closes the file and leaves this inner loop.
                        if (activity.paused) {
                            try {
                                Thread.sleep(200L);
                                continue;
                            } catch (InterruptedException interruptedexception3) {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException ioexception6) {
                                        ioexception6.printStackTrace();
                                    }
                                    fis = null;
                                }
                                break;
                            }
                        }
                        if (!Thread.currentThread().equals(activity.audioThread) || Thread.currentThread().isInterrupted()) {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException ioexception7) {
                                    ioexception7.printStackTrace();
                                }
                                fis = null;
                            }
                            break;
                        }
                        reads = 0;
                        try {
                            // A read error or a null stream leaves reads at 0 and nothing is
                            // written for this step.
                            reads = fis.read(activity.audioBufferA);
                        } catch (NullPointerException nullpointerexception1) {
                            nullpointerexception1.printStackTrace();
                        } catch (IOException ioexception15) {
                            ioexception15.printStackTrace();
                        }

                        synchronized (activity) {
                            // At end of file read returns -1, which this check keeps from being
                            // written.
                            if (reads > 0 && activity.audioTrack != null) {
                                if (activity.musicOn) {
                                    activity.audioTrack.write(activity.audioBufferA, 0, reads);
                                } else {
                                    activity.audioTrack.write(activity.audioBufferB, 0, reads);
                                }
                            }
                        }

                        // At end of file the -1 adds nothing: −1000 / 4 / 44100 is 0 in long
                        // division.
                        index += 1000L * reads / 4L / 44100L;
                        // End of file ends this pass; the outer loop then reopens the file and
                        // sets audioReady again for the video loop.
                        if (reads == -1) {
                            gcTime = false;
                            try {
                                fis.close();
                            } catch (IOException ioexception16) {
                                ioexception16.printStackTrace();
                            }
                            fis = null;
                        } else {
                            activity.updateAudioProgress(index);
                        }
                        // Sleeps while the audio written is ahead of real time, e.g. 480 ms
                        // written after 400 ms elapsed sleeps 80 ms, so the file is fed at its
                        // real-time rate.
                        long total = System.currentTimeMillis() - playbackPts;
                        long skip = index - total;
                        if (skip > 0L) {
                            try {
                                Thread.sleep(skip);
                            } catch (InterruptedException interruptedexception9) {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException ioexception14) {
                                        ioexception14.printStackTrace();
                                    }
                                    fis = null;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }, delayIfNeeded, null);
    }

    /**
     * The listeners are set to this activity so composition and GIF results reach its callbacks.
     */
    public void startComposing() {
        VideoProductManager.getInstance(getApplicationContext())
                .setListener(this);
        VideoProductManager.getInstance(getApplicationContext()).setFaceInfos(faceInfos);
        // Passes the two recording files, the three output paths, the duration and frameCount ×
        // 1000; frameCount is 0 when the decoder failed to open.
        VideoProductManager.getInstance(getApplicationContext()).start(photoVideoPath, voicePath, videoSharePath, pngPath, (int) duration, frameCount * 1000);
        GifProductManager.getInstance().setListener(this);
    }

    /**
     * Called from onDestroy so neither manager keeps working on files that are about to be
     * deleted.
     */
    public void stopComposing() {
        VideoProductManager.getInstance(getApplicationContext()).stop();
        GifProductManager.getInstance().stop();
    }
}
