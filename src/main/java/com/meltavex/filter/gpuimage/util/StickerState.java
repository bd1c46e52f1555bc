package com.meltavex.filter.gpuimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.meltavex.filter.gpuimage.StickerType;
import com.meltavex.videoaudio.sdk.MediaEngine;

public class StickerState {

    public PointF[] points;
    public Bitmap bitmap;
    public Bitmap backgroundBitmap;

    /**
     * Per-pixel buffers that load sizes to width*height and bkWidth*bkHeight; null while nothing
     * is loaded or after reset.
     */
    public int[] pixels = null;
    public int[] backgroundPixels = null;
    private Context context;

    public int width = 0;
    public int height = 0;

    boolean hasBackground = false;
    public int bkWidth = 0;
    public int bkHeight = 0;
    public StickerType type;

    /**
     * Accepts either the one-letter code or the enum name, e.g. "C" and "EYES_C" both give EYES_C,
     * so the names written by toParam map back. Any other code gives NO_STICKER, and the code must
     * not be null.
     */
    public StickerType typeFromCode(String code) {
        StickerType t = StickerType.NO_STICKER;
        if (code.equals("A") || code.equals("FACE_NOSE_A")) {
            t = StickerType.FACE_NOSE_A;
        }
        if (code.equals("B") || code.equals("EYEBROWS_B")) {
            t = StickerType.EYEBROWS_B;
        }
        if (code.equals("C") || code.equals("EYES_C")) {
            t = StickerType.EYES_C;
        }
        if (code.equals("D") || code.equals("EARS_D")) {
            t = StickerType.EARS_D;
        }
        if (code.equals("E") || code.equals("CHEEK_E")) {
            t = StickerType.CHEEK_E;
        }
        if (code.equals("F") || code.equals("MOUTH_F")) {
            t = StickerType.MOUTH_F;
        }
        if (code.equals("G") || code.equals("CHIN_G")) {
            t = StickerType.CHIN_G;
        }
        if (code.equals("H") || code.equals("HAIR_H")) {
            t = StickerType.HAIR_H;
        }
        if (code.equals("J") || code.equals("HEAD_J")) {
            t = StickerType.HEAD_J;
        }
        if (code.equals("K") || code.equals("UNDER_CHIN_K")) {
            t = StickerType.UNDER_CHIN_K;
        }
        if (code.equals("L") || code.equals("LEFT_CHEEK_L")) {
            t = StickerType.LEFT_CHEEK_L;
        }
        if (code.equals("M") || code.equals("RIGHT_CHEEK_M")) {
            t = StickerType.RIGHT_CHEEK_M;
        }
        if (code.equals("N") || code.equals("BACK_GROUND_N")) {
            t = StickerType.BACK_GROUND_N;
        }
        return t;
    }

    public int resNum = 0;
    public int backgroundResNum = 0;
    public String resName;
    public String bkName;

    private boolean useAltSdk;

    /**
     * Starts with no sticker and three zero points, the count toParam reads.
     */
    public StickerState(Context context, boolean useAltSdk) {
        this.type = StickerType.NO_STICKER;
        this.context = context;
        this.points = new PointF[3];
        points[0] = new PointF(0, 0);
        points[1] = new PointF(0, 0);
        points[2] = new PointF(0, 0);
        this.useAltSdk = useAltSdk;
    }

    public void load(DyStickersParam today) {
        // A null param is treated as NO_STICKER, whose branch returns before the param is read.
        if (null == today) {
            this.type = StickerType.NO_STICKER;
        } else {
            this.type = this.typeFromCode(today.type);
        }
        // Both streams are stopped and the pixel buffers dropped before any new ones start, so no
        // stream of the previous sticker keeps running unless it is started again below.
        if (!useAltSdk) {
            MediaEngine.getInstance().stopFlvPlayRes();
            MediaEngine.getInstance().stopFlvPlayBk();
        } else {
            MediaEngine.getInstance().stopFlvSaveRes();
            MediaEngine.getInstance().stopFlvSaveBk();
        }
        this.pixels = null;
        this.backgroundPixels = null;
        // Clears all sticker and background fields and returns without starting any stream.
        if (this.type == StickerType.NO_STICKER) {
            this.resNum = 0;

            this.points[0] = new PointF(0, 0);
            this.points[1] = new PointF(0, 0);
            this.points[2] = new PointF(0, 0);
            this.resName = "";
            this.width = 0;
            this.height = 0;
            this.hasBackground = false;
            this.backgroundResNum = 0;
            this.bkName = "";
            this.bkWidth = 0;
            this.bkHeight = 0;
            return;
        } else if (this.type == StickerType.BACK_GROUND_N) {
            this.resNum = 0;
            this.points[0] = new PointF(0, 0);
            this.points[1] = new PointF(0, 0);
            this.points[2] = new PointF(0, 0);
            this.resName = "";
            this.width = 0;
            this.height = 0;
            if (today.ifHasBackground) {
                this.backgroundResNum = today.backgroundResNum;
                this.bkName = today.bkName;
                this.backgroundBitmap = Bitmap.createBitmap(today.bkResWidth, today.bkResHeight, Bitmap.Config.ARGB_8888);
                this.bkWidth = today.bkResWidth;
                this.bkHeight = today.bkResHeight;
                this.hasBackground = true;

                if (!useAltSdk) {
                    MediaEngine.getInstance().startFlvPlayBk(this.bkName, this.bkWidth, this.bkHeight);
                } else {
                    MediaEngine.getInstance().startFlvSaveBk(this.bkName, this.bkWidth, this.bkHeight);
                }
                this.backgroundPixels = new int[this.bkWidth * this.bkHeight];
            } else {
                // backgroundResNum, bkName and the background sizes keep their earlier values
                // here; only hasBackground is set false.
                this.hasBackground = false;
            }
        } else {
            this.resNum = today.resNum;
            this.bitmap = Bitmap.createBitmap(today.resWidth,
                    today.resHeight, Bitmap.Config.ARGB_8888);
            this.width = today.resWidth;
            this.height = today.resHeight;
            this.resName = today.resName;
            // Point i comes from refPointsArray[2i] and [2i+1], e.g. ptsNum 3 reads indices 0 to
            // 5, so the array must hold 2 * ptsNum floats.
            this.points = new PointF[today.ptsNum];
            for (int pos = 0; pos < today.ptsNum; ++pos) {
                this.points[pos] = new PointF(today.refPointsArray[pos
                        * 2], today.refPointsArray[pos * 2 + 1]);
            }

            if (!useAltSdk) {
                MediaEngine.getInstance().startFlvPlayRes(this.resName, this.width, this.height);
            } else {
                MediaEngine.getInstance().startFlvSaveRes(this.resName, this.width, this.height);
            }
            // One int per pixel of the sticker, e.g. 200 by 100 gives 20000 entries.
            this.pixels = new int[this.width * this.height];
            if (today.ifHasBackground) {
                this.backgroundResNum = today.backgroundResNum;
                this.bkName = today.bkName;
                this.backgroundBitmap = Bitmap.createBitmap(today.bkResWidth, today.bkResHeight, Bitmap.Config.ARGB_8888);
                this.bkWidth = today.bkResWidth;
                this.bkHeight = today.bkResHeight;
                this.hasBackground = true;

                if (!useAltSdk) {
                    MediaEngine.getInstance().startFlvPlayBk(this.bkName, this.bkWidth, this.bkHeight);
                } else {
                    MediaEngine.getInstance().startFlvSaveBk(this.bkName, this.bkWidth, this.bkHeight);
                }
                this.backgroundPixels = new int[this.bkWidth * this.bkHeight];
            } else {
                this.hasBackground = false;
            }
        }
    }

    public PointF[] getPoints() {
        return points;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int[] getBackgroundPixels() {
        return backgroundPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getBkWidth() {
        return bkWidth;
    }

    public int getHeight() {
        return height;
    }

    public int getBkHeight() {
        return bkHeight;
    }

    public int getResNum() {
        return resNum;
    }

    public int getBackgroundResNum() {
        return backgroundResNum;
    }

    /**
     * Always emits three points (six floats), reading points[0] to points[2]; a null points array
     * gives all zeros. type.toString() yields the enum name, which typeFromCode accepts, and the
     * music file is left empty.
     */
    public DyStickersParam toParam() {
        float[] pointsParam = new float[3 * 2];
        if (this.points != null) {
            for (int i = 0; i < pointsParam.length; ++i) {
                if (i % 2 == 0) {
                    pointsParam[i] = this.points[i / 2].x;
                } else {
                    pointsParam[i] = this.points[i / 2].y;
                }
            }
        }
        return new DyStickersParam(this.type.toString(), this.resNum, this.width, this.height, this.resName,
                pointsParam, 3, this.hasBackground, backgroundResNum, this.bkWidth, this.bkHeight, this.bkName,
                "");
    }

    /**
     * Stops the streams and drops the pixel buffers but keeps type, points and sizes, so toParam
     * still describes the last loaded sticker.
     */
    public void reset() {
        if (!useAltSdk) {
            MediaEngine.getInstance().stopFlvPlayRes();
            MediaEngine.getInstance().stopFlvPlayBk();
        } else {
            MediaEngine.getInstance().stopFlvSaveRes();
            MediaEngine.getInstance().stopFlvSaveBk();
        }
        this.pixels = null;
        this.backgroundPixels = null;
    }
}
