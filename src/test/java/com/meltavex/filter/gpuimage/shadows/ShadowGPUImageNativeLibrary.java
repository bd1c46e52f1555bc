/*
 * Replaces the native methods of GPUImageNativeLibrary under Robolectric with Java code or fixed
 * answers. Camera frames in NV21 are turned into ARGB pixels by nv21ToArgb, which both YUV entry
 * points share. GIF output goes through a handle table: gifInit opens a GifWriter and returns its
 * handle, gifAddImage appends one frame per call, and gifRelease writes the trailer and closes the
 * file, so calls for a handle must come in that order. GifWriter reduces each pixel to a 6x6x6
 * colour cube and packs the codes with BitWriter.
 */
package com.meltavex.filter.gpuimage.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native libraries behind GPUImageNativeLibrary (gpuimage-library,
 * Encrypt_Picture, beauty, giflossy, filter-library, FaceAligment), which are not in the tree:
 * nothing is loaded; the YUV conversion, the average brightness and the GIF encoding are done in
 * Java; the face tracker finds no face; the asset decryption decodes nothing; the histogram, the
 * eraser brush and the face colour report nothing.
 */
@Implements(className = "com.meltavex.filter.gpuimage.GPUImageNativeLibrary")
public class ShadowGPUImageNativeLibrary {

    /**
     * Open GIF writers by handle; every read and write of this map, and of nextHandle, happens
     * while holding the map's lock.
     */
    private static final Map<Long, GifWriter> gifs = new HashMap<Long, GifWriter>();
    /**
     * Starts at 1 and only grows, so 0 stays free as gifInit's failure value and a released handle
     * is never handed out again.
     */
    private static long nextHandle = 1;

    /**
     * Replaces the class's static initializer with nothing.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out) {
        nv21ToArgb(yuv, width, height, out);
    }

    @Implementation
    protected static void YUV2RGBA2(byte[] yuv, int width, int height, int[] out) {
        nv21ToArgb(yuv, width, height, out);
    }

    /**
     * NV21 (a Y plane, then interleaved V and U at half resolution) to ARGB.
     */
    static void nv21ToArgb(byte[] yuv, int width, int height, int[] out) {
        // Size of the Y plane; the chroma bytes start right after it.
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            // One chroma row serves two picture rows: for a 4x4 frame (frame 16), rows 2 and 3
            // both read chroma from offset 16 + 1*4 = 20.
            int uvRow = frame + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (yuv[j * width + i] & 0xff) - 16;
                // (i & ~1) rounds the column down to even, so columns 2 and 3 share the V byte at
                // uvRow+2 and the U byte at uvRow+3; for even sizes the array must hold
                // width*height*3/2 bytes.
                int v = (yuv[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (yuv[uvRow + (i & ~1) + 1] & 0xff) - 128;
                // Luma under 16 gives the same result as 16.
                if (y < 0) {
                    y = 0;
                }
                // The products are scaled up by 1024 and the shift by 10 scales them back: for
                // Y=235 with U=V=128, y is 219, 1192*219 = 261048, and 261048>>10 = 254 for all
                // three channels.
                int y1192 = 1192 * y;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                // Alpha is always opaque; clamp keeps each channel in 0..255 so none spills into
                // its neighbour's bits.
                out[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Implementation
    protected static int GetHist(Bitmap src, int c, float scale, float[] out) {
        return 0;
    }

    @Implementation
    protected static int EraserBrush(Bitmap back, Bitmap mask, int width, int height, int x, int y,
                                     float radius, int speed) {
        return 0;
    }

    /**
     * The assets are not encrypted here: nothing is decoded.
     */
    @Implementation
    protected static int DecryptFile(byte[] data, int decryptFlag) {
        return 0;
    }

    @Implementation
    protected static long faInit(String trackModel, String initShape, String geoData) {
        return 1;
    }

    @Implementation
    protected static void faRelease(long handle) {
    }

    @Implementation
    protected static void faGetShape2(long handle, Bitmap img, int[] posx, int[] posy, int[] status, float[] angle) {
        // Only the first status entry is written, so status needs at least one element; the
        // coordinate and angle arrays are left as they were passed in.
        status[0] = 0;
    }

    @Implementation
    protected static int[] processMultiFaces3(long handle, int[] srcImg, int width, int height, int stride,
                                              int[] posx, int[] posy, int[] status, int statusPtr, float[] result) {
        // Same status convention as faGetShape2; the returned array is empty, not null.
        status[0] = 0;
        return new int[0];
    }

    @Implementation
    protected static long gifInit(String file, int width, int height, int delay) {
        try {
            // The file is opened inside the lock after the handle number is taken, so if opening
            // fails that number is used up and 0 is returned.
            synchronized (gifs) {
                long handle = nextHandle++;
                gifs.put(handle, new GifWriter(file, width, height, delay));
                return handle;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static void gifAddImage(long handle, byte[] rgba) {
        GifWriter writer;
        // Only the lookup is locked and the frame is written outside it; an unknown or already
        // released handle is skipped without notice.
        synchronized (gifs) {
            writer = gifs.get(handle);
        }
        if (writer != null) {
            try {
                writer.addFrame(rgba);
            } catch (IOException e) {
                // A write error is printed, not passed on, and the frame in the file may then be
                // cut short.
                e.printStackTrace();
            }
        }
    }

    @Implementation
    protected static void gifRelease(long handle) {
        GifWriter writer;
        synchronized (gifs) {
            // Removing before closing makes a second release of the same handle do nothing.
            writer = gifs.remove(handle);
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Implementation
    protected static int GetFaceColorAndLight(Bitmap src, int x, int y, int w, int h, int[] rgba, int[] result) {
        return 0;
    }

    /**
     * The mean luminance of the bitmap, 0..255.
     */
    @Implementation
    protected static float GetAvgBrightness(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        // An empty bitmap returns 0 instead of dividing by zero.
        if (w == 0 || h == 0) {
            return 0f;
        }
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        double sum = 0;
        for (int c : pixels) {
            // Alpha is ignored; an opaque pure red pixel adds 0.299*255 = 76.245.
            sum += 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
        }
        return (float) (sum / pixels.length);
    }

    /**
     * An animated GIF (looping, one delay for every frame) on a fixed 6x6x6 colour cube. The image
     * data is LZW coded with a clear code after every 254 pixels, so all codes stay 9 bits wide.
     */
    static class GifWriter {
        private final FileOutputStream out;
        private final int width;
        private final int height;
        private final int delay;

        GifWriter(String file, int width, int height, int delay) throws IOException {
            this.out = new FileOutputStream(file);
            this.width = width;
            this.height = height;
            this.delay = delay;
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(width);
            writeShort(height);
            // Packed byte 0xf7 declares a global colour table of 2^(7+1) = 256 entries; background
            // index and pixel aspect ratio follow as 0.
            out.write(0xf7);
            out.write(0);
            out.write(0);
            // Entries 0..215 are the cube, with red from index/36, green from index/6%6 and blue
            // from index%6, each step worth 51 so level 5 is 255: entry 100 is (2,4,4), which
            // gives (102,204,204); entries 216..255 repeat entry 215, white.
            for (int i = 0; i < 256; i++) {
                int index = Math.min(i, 215);
                out.write((index / 36) * 51);
                out.write((index / 6 % 6) * 51);
                out.write((index % 6) * 51);
            }
            // Netscape application extension with loop count 0, which viewers take as looping
            // forever.
            out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
        }

        void addFrame(byte[] rgba) throws IOException {
            // Graphic control extension with no disposal or transparency flags, the delay in
            // hundredths of a second, and an unused transparent index of 0.
            out.write(new byte[]{0x21, (byte) 0xf9, 0x04, 0x00});
            writeShort(delay);
            out.write(new byte[]{0x00, 0x00});
            // Image descriptor at 0,0 covering the whole screen with no local colour table; the 8
            // that follows is the LZW minimum code size, which makes 256 the clear code and 257
            // the end code.
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            out.write(8);
            BitWriter bits = new BitWriter();
            int run = 0;
            bits.write(256);
            for (int p = 0; p < width * height; p++) {
                int i = p * 4;
                int index = 0;
                // Pixels past the end of rgba become index 0, black, and the fourth byte of each
                // pixel is never read; each channel maps to 0..5 by *6/256, so (255,128,0) gives
                // 5*36 + 3*6 + 0 = 198.
                if (i + 2 < rgba.length) {
                    index = ((rgba[i] & 0xff) * 6 / 256) * 36 + ((rgba[i + 1] & 0xff) * 6 / 256) * 6
                            + (rgba[i + 2] & 0xff) * 6 / 256;
                }
                // run counts codes since the last clear, so at most 254 codes ever follow one
                // clear.
                if (run == 254) {
                    bits.write(256);
                    run = 0;
                }
                bits.write(index);
                run++;
            }
            bits.write(257);
            byte[] data = bits.toByteArray();
            // Data goes out in sub-blocks of at most 255 bytes, each led by its length: 600 bytes
            // become blocks of 255, 255 and 90, and the 0 after the loop ends the image.
            for (int off = 0; off < data.length; off += 255) {
                int len = Math.min(255, data.length - off);
                out.write(len);
                out.write(data, off, len);
            }
            out.write(0);
        }

        void close() throws IOException {
            // 0x3b is the GIF trailer.
            out.write(0x3b);
            out.close();
        }

        /**
         * Little-endian, as GIF stores 16-bit values; bits above 16 are dropped.
         */
        private void writeShort(int value) throws IOException {
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        }
    }

    /**
     * Packs 9-bit codes, least significant bit first.
     */
    static class BitWriter {
        private final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        /**
         * Bits not yet written out, and how many of them there are; count is below 8 after every
         * write, so code << count never needs more than 16 bits.
         */
        private int buffer;
        private int count;

        void write(int code) {
            // Each code is taken as 9 bits, and a larger value would overlap the next code's bits;
            // writing 256 to an empty writer emits 0x00 and leaves buffer 1 with count 1.
            buffer |= code << count;
            count += 9;
            while (count >= 8) {
                bytes.write(buffer & 0xff);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            // The last partial byte is padded with zero bits; the byte stream is not reset, so a
            // later call returns the same bytes plus any written since.
            if (count > 0) {
                bytes.write(buffer & 0xff);
                buffer = 0;
                count = 0;
            }
            return bytes.toByteArray();
        }
    }
}
