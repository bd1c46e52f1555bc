/*
 * Facade over one FFMpegInvoker and one CommandBuilder. It is reached as a lazily created
 * singleton through getInstance, but its constructor is public. init must run first so that
 * libraryPath is set before runCommand or convertMp3ToWav. Without it, run receives null. Most
 * methods forward straight to a native call. The FLV methods hold a lock per decoder, so calls on
 * one decoder run one at a time while different decoders can run concurrently. The MP4, WAV and
 * filter calls take no lock.
 */
package com.meltavex.videoaudio.sdk;

import android.content.Context;

/**
 * FFMpegInvoker 的单例封装，每路 FLV 解码各用一个锁保护
 */
public class MediaEngine
{
    /**
     * volatile makes another thread see a fully built instance once getInstance's first check
     * finds it non-null.
     */
    private static volatile MediaEngine instance = null;
    private String[] command;
    private String libraryPath;
    private FFMpegInvoker invoker;
    private CommandBuilder commandBuilder;
    /**
     * Holds the last convertMp3ToWav result. Like command, it is shared by every caller of the
     * same instance.
     */
    private int result = 0;
    private boolean initialized = false;
    /**
     * One lock per FLV decoder, shared by that decoder's start, decode, reset and stop.
     */
    private Object playResLock = new Object();
    private Object playBkLock = new Object();
    private Object saveResLock = new Object();
    private Object saveBkLock = new Object();

    public static MediaEngine getInstance()
    {
        // The unlocked check skips synchronisation once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (MediaEngine.class) {
                if (instance == null)
                    instance = new MediaEngine();
            }
        }
        return instance;
    }

    /**
     * Calling this directly creates an instance separate from the singleton, with its own invoker
     * and builder.
     */
    public MediaEngine()
    {
        this.invoker = new FFMpegInvoker();
        this.commandBuilder = new CommandBuilder();
    }



    public int initWavFile(String outputRecPath, int wavBitRate, int channels) {
        return invoker.initWavFile(outputRecPath, wavBitRate, channels);
    }
    /**
     * 开始录制
     * @param outputRecPath 输出路径
     * @param videoW 视频宽度
     * @param videoH 视频高度
     * @param audio 是否有音频流
     */
    public int startRecording(String outputRecPath, int videoW, int videoH, int videoB, int videoC, int videoQ, int videoF, int audioBitRate, boolean audio) {
        return invoker.startRecordMp4(outputRecPath, videoW, videoH, videoB, videoC, videoQ, videoF, audioBitRate, audio);
    }
    /**
     * 录制一帧
     * @param yuvArray yuv
     */
    public int recordFrame(byte[] yuvArray) {
        return invoker.recordingMp4(yuvArray);
    }

    /**
     * 关闭录制
     */
    public int stopRecording() {
        return invoker.stopRecordMp4();
    }

    /**
     * 关闭wav音频输出
     */
    public int closeWav(boolean isSuccess) {
        return invoker.closeWavFile(isSuccess);
    }

    /**
     * 添加音频帧
     */
    public int addAudioData(byte[] pcmData, int audiobufferSize) {
        return invoker.addPCMData(pcmData, audiobufferSize);
    }

    /**
     * 编码一帧
     * @param rgbArray rgb
     */
    public int encodeMp4(int[] rgbArray) {
        return invoker.encodingMp4(rgbArray);
    }

    /**
     * 开始编码
     * @param outputRecPath 输出路径
     * @param videoW 视频宽度
     * @param videoH 视频高度
     * @param audio 是否有音频流
     */
    public int startEncoding(String outputRecPath, int videoW, int videoH, int videoB, int videoC, int videoQuality, int videoF, int audioBitRate, boolean audio) {
        return invoker.startEncodeMp4(outputRecPath, videoW, videoH, videoB, videoC, videoQuality, videoF, audioBitRate, audio);
    }

    /**
     * 结束编码
     */
    public int stopEncoding() {
        return invoker.stopEncodeMp4();
    }

    /**
     * mp3 转 wav，出错时返回 -1
     * @param inputPath
     * @param outputPath
     * @param sampleRate 转换后采样率，0 表示不指定
     */
    public int convertMp3ToWav(String inputPath, String outputPath, int sampleRate) {
        try {
            // Builds the command, then runs it. An exception from either step turns the result
            // into -1, and otherwise the result is the native run's return value.
            this.command = this.commandBuilder.buildMp3ToWavCommand(inputPath, outputPath, sampleRate);
            this.result = runCommand(this.command);
        } catch (Exception e) {
            this.result = -1;
        }
        return this.result;
    }

    public int runCommand(String[] argument ) {
        // Passes the libraryPath set by init, which is null if init was never called.
        return invoker.run(libraryPath, argument);
    }

    public void init(Context ctx) {
        if( invoker != null ) {
            invoker.setContext(ctx);
            // getLibraryPath caches its first value, so a later init with another Context keeps
            // the earlier path.
            this.libraryPath = invoker.getLibraryPath();
        }
    }

    public int[] startDecodeMp4(String inputVideoPath) {
        return invoker.startDecodeMp4(inputVideoPath);
    }

    public int[] decodeMp4() {
        return invoker.decodingMp4();
    }

    public int resetDecodeMp4() {
        return invoker.resetDecodeMp4();
    }

    public int stopDecodeMp4() {
        return invoker.stopDecodeMp4();
    }

    /**
     * 开始视频裁减解码
     * @param inputVideoPath 文件目录
     * @param cutAudio 是否去掉音频
     */
    public int[] startDecodeFilter(String inputVideoPath, boolean cutAudio) {
        return invoker.startDecodeFilterMp4(inputVideoPath, cutAudio);
    }

    /**
     * 解码每一帧
     */
    public int[] decodeFilterMp4() {
        return invoker.decodingFilterMp4();
    }

    /**
     * 获取rgb数据
     */
    public byte[] decodeFilterRgb() {
        return invoker.decodingFilterMp4TORGB8();
    }

    /**
     * 结束裁减解码
     */
    public int stopDecodeFilter() {
        return invoker.stopDecodeFilterMp4();
    }

    public int[] startFlvPlayRes(String inputVideoPath, int width, int height) {
        // Because every PlayRes call locks playResLock, stopFlvPlayRes waits for a
        // decodeFlvPlayRes already in progress, while PlayBk, SaveRes and SaveBk calls can proceed
        // at the same time.
        synchronized (playResLock) {
            return invoker.startDecodeFlvPlayRes(inputVideoPath, width, height);
        }
    }
    public int[] startFlvPlayBk(String inputVideoPath, int width, int height) {
        synchronized (playBkLock) {
            return invoker.startDecodeFlvPlayBk(inputVideoPath, width, height);
        }
    }
    public int[] startFlvSaveRes(String inputVideoPath, int width, int height) {
        synchronized (saveResLock) {
            return invoker.startDecodeFlvSaveRes(inputVideoPath, width, height);
        }
    }
    public int[] startFlvSaveBk(String inputVideoPath, int width, int height) {
        synchronized (saveBkLock) {
            return invoker.startDecodeFlvSaveBk(inputVideoPath, width, height);
        }
    }

    public int decodeFlvPlayRes(int[] argbArray) {
        synchronized (playResLock) {
            return invoker.decodingFlvPlayRes(argbArray);
        }
    }
    public int decodeFlvPlayBk(int[] argbArray) {
        synchronized (playBkLock) {
            return invoker.decodingFlvPlayBk(argbArray);
        }
    }
    public int decodeFlvSaveRes(int[] argbArray) {
        synchronized (saveResLock) {
            return invoker.decodingFlvSaveRes(argbArray);
        }
    }
    public int decodeFlvSaveBk(int[] argbArray) {
        synchronized (saveBkLock) {
            return invoker.decodingFlvSaveBk(argbArray);
        }
    }

    public int resetFlvPlayRes(int seek) {
        synchronized (playResLock) {
            return invoker.resetDecodeFlvPlayRes(seek);
        }
    }
    public int resetFlvPlayBk(int seek) {
        synchronized (playBkLock) {
            return invoker.resetDecodeFlvPlayBk(seek);
        }
    }
    public int resetFlvSaveRes(int seek) {
        synchronized (saveResLock) {
            return invoker.resetDecodeFlvSaveRes(seek);
        }
    }
    public int resetFlvSaveBk(int seek) {
        synchronized (saveBkLock) {
            return invoker.resetDecodeFlvSaveBk(seek);
        }
    }

    public int stopFlvPlayRes() {
        synchronized (playResLock) {
            return invoker.stopDecodeFlvPlayRes();
        }
    }
    public int stopFlvPlayBk() {
        synchronized (playBkLock) {
            return invoker.stopDecodeFlvPlayBk();
        }
    }
    public int stopFlvSaveRes() {
        synchronized (saveResLock) {
            return invoker.stopDecodeFlvSaveRes();
        }
    }
    public int stopFlvSaveBk() {
        synchronized (saveBkLock) {
            return invoker.stopDecodeFlvSaveBk();
        }
    }

    /**
     * Forwards to the native uninitResizeYUV420SP call and returns its status.
     */
    public int releaseResources() {
        return invoker.uninitResizeYUV420SP();
    }
}
