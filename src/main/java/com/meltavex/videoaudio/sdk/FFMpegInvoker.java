/*
 * Java binding to the native ffmpeg libraries. The static block loads both libraries when the
 * class is initialised, and the native methods take paths, frame arrays and settings and return
 * status codes or int arrays. getLibraryPath builds a path from the Context's package name and
 * caches it, so setContext must run before its first call. Most native methods come in groups of
 * start, per-frame, reset and stop for one encode or decode session.
 */
package com.meltavex.videoaudio.sdk;

import android.content.Context;

/**
 * FFmpeg 本地库调用接口
 */
public class FFMpegInvoker {
    Context context;
    protected String libraryPath = null;

    static {
        // Loads ffmpeg before ffmpeg-invoker. If either load fails, class initialisation throws an
        // UnsatisfiedLinkError, and no FFMpegInvoker can be created.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg-invoker");
    }

    public String getLibraryPath() {

        // Computed once and then cached, so a later setContext does not change it. A package p
        // gives "/data/data/p/lib/libffmpeg-utils.so".
        if( libraryPath == null ) {
            libraryPath = "/data/data/" + context.getApplicationInfo().packageName + "/lib/libffmpeg-utils.so";
        }

        return libraryPath;
    }


    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Receives an argument array such as one from CommandBuilder, along with the library path.
     */
    public native int run(String libraryPath, String[] args);
    public native int startRecordMp4(String outputRecPath, int videoW, int videoH, int videoB, int videoC, int videoQ, int videoF, int audioBitRate, boolean audio);
    public native int recordingMp4(byte[] yuvArray);
    public native int stopRecordMp4();
    public native int startEncodeMp4(String outputRecPath, int videoW, int videoH, int videoB, int videoC, int videoQ, int videoF, int audioBitRate, boolean audio);
    public native int encodingMp4(int[] argbArray);
    public native int stopEncodeMp4();
    public native int initWavFile(String outputRecPath, int wavBitRate, int channels);
    public native int closeWavFile(boolean isSuccess);
    public native int addPCMData(byte[] pcmData, int audiobufferSize);

    public native int[] startDecodeMp4(String inputVideoPath);
    public native int[] decodingMp4();
    public native int resetDecodeMp4();
    public native int stopDecodeMp4();
    public native int[] startDecodeFilterMp4(String inputVideoPath, boolean cutAudio);
    public native int[] decodingFilterMp4();
    public native byte[] decodingFilterMp4TORGB8();
    public native int stopDecodeFilterMp4();

    public native int uninitResizeYUV420SP();

    /**
     * Four separate FLV decoder variants, each with its own start, decoding, reset and stop
     * method. MediaEngine guards each variant with its own lock.
     */
    public native int[] startDecodeFlvPlayRes(String inputVideoPath, int width, int height);
    public native int[] startDecodeFlvPlayBk(String inputVideoPath, int width, int height);
    public native int[] startDecodeFlvSaveRes(String inputVideoPath, int width, int height);
    public native int[] startDecodeFlvSaveBk(String inputVideoPath, int width, int height);

    public native int decodingFlvPlayRes(int[] argbArray);
    public native int decodingFlvPlayBk(int[] argbArray);
    public native int decodingFlvSaveRes(int[] argbArray);
    public native int decodingFlvSaveBk(int[] argbArray);

    public native int resetDecodeFlvPlayRes(int seek);
    public native int resetDecodeFlvPlayBk(int seek);
    public native int resetDecodeFlvSaveRes(int seek);
    public native int resetDecodeFlvSaveBk(int seek);

    public native int stopDecodeFlvPlayRes();
    public native int stopDecodeFlvPlayBk();
    public native int stopDecodeFlvSaveRes();
    public native int stopDecodeFlvSaveBk();
}
