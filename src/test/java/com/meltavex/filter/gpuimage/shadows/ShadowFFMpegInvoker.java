/*
 * Replaces FFMpegInvoker's native calls in Robolectric tests by running ffmpeg and ffprobe as
 * child processes. Recording and encoding each keep one process open and push raw frames into its
 * stdin, until the stop call closes it and waits for the exit code. Decoding keeps one Decoder per
 * stream key (mp4, filter, playRes, playBk, saveRes, saveBk), which reads fixed-size BGRA frames
 * from ffmpeg's stdout. WAV audio is written with RandomAccessFile, and its 44-byte header is
 * rewritten once the data length is known. Process and I/O failures come back as -1 or an empty
 * array rather than as exceptions.
 */
package com.meltavex.filter.gpuimage.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native ffmpeg libraries behind FFMpegInvoker ("ffmpeg", "ffmpeg-invoker"),
 * which are not in the tree: command lines go to Debian's ffmpeg (its "aac" encoder standing in
 * for libfdk_aac, which Debian does not build); recording and encoding pipe raw frames into an
 * ffmpeg process; decoding reads raw frames out of one (sizes from ffprobe); the WAV file is
 * written in Java.
 */
@Implements(className = "com.meltavex.videoaudio.sdk.FFMpegInvoker")
public class ShadowFFMpegInvoker {

    /**
     * Each is set by its start method and cleared by its stop; while it is null, writes and stop
     * return -1.
     */
    private Process recorder;
    private Process encoder;
    private RandomAccessFile wav;
    /**
     * Count of PCM bytes written after the 44-byte header; it fills both size fields when the
     * header is rewritten.
     */
    private int wavBytes;
    private String wavPath;
    /**
     * Keyed by stream name, so the MP4, filter and FLV play and save decoders can be open side by
     * side.
     */
    private final Map<String, Decoder> decoders = new HashMap<String, Decoder>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int run(String libraryPath, String[] args) {
        List<String> command = new ArrayList<String>();
        for (String arg : args) {
            // Only the exact argument libfdk_aac becomes aac; everything else passes through, and
            // args[0] must name the program to run, since the list is started as it stands.
            command.add("libfdk_aac".equals(arg) ? "aac" : arg);
        }
        try {
            // Output and errors are merged and discarded, so a full pipe cannot stall the process;
            // the exit code is the result, and a failed start or interrupted wait gives -1.
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Frames come as NV21 of videoH x videoW (the camera's landscape frame) and are turned by
     * videoF degrees (90 or 270) into a videoW x videoH video at 25 frames a second.
     */
    @Implementation
    protected int startRecordMp4(String path, int videoW, int videoH, int videoB, int videoC, int videoQ,
                                 int videoF, int audioBitRate, boolean audio) {
        // A videoF of 270 turns the frame counter-clockwise (transpose=2); any other value turns
        // it clockwise (transpose=1).
        String turn = videoF == 270 ? "transpose=2" : "transpose=1";
        // The input size is given height first, so a 720x1280 video reads 1280x720 camera frames;
        // each NV21 frame must be videoW * videoH * 3 / 2 bytes, or ffmpeg misreads frame
        // boundaries.
        recorder = startPipe("-f", "rawvideo", "-pix_fmt", "nv21", "-s", videoH + "x" + videoW, "-r", "25",
                "-i", "-", "-vf", turn, "-pix_fmt", "yuv420p", path);
        return recorder == null ? -1 : 0;
    }

    @Implementation
    protected int recordingMp4(byte[] yuv) {
        // Bytes go straight into ffmpeg's stdin; a full pipe blocks this call until ffmpeg reads.
        return write(recorder, yuv);
    }

    @Implementation
    protected int stopRecordMp4() {
        // Closing stdin ends ffmpeg's input, so it finishes the file and exits; a non-zero exit
        // gives -1.
        int result = finish(recorder);
        recorder = null;
        return result;
    }

    /**
     * Frames come as ARGB ints of videoW x videoH; the app passes the clip's length in ms (videoB)
     * and its frame count times 1000 (videoC), so the frame rate is videoC / videoB.
     */
    @Implementation
    protected int startEncodeMp4(String path, int videoW, int videoH, int videoB, int videoC, int videoQ,
                                 int videoF, int audioBitRate, boolean audio) {
        // The rate is passed as the fraction videoC/videoB, e.g. a 3 s clip of 75 frames arrives
        // as 75000/3000, 25 frames a second.
        encoder = startPipe("-f", "rawvideo", "-pix_fmt", "bgra", "-s", videoW + "x" + videoH, "-r",
                videoC + "/" + videoB, "-i", "-", "-pix_fmt", "yuv420p", path);
        return encoder == null ? -1 : 0;
    }

    @Implementation
    protected int encodingMp4(int[] argb) {
        byte[] bytes = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Each ARGB int is written low byte first, as B, G, R, A, which is ffmpeg's bgra
            // layout, e.g. 0xFF102030 becomes 0x30, 0x20, 0x10, 0xFF.
            bytes[i * 4] = (byte) c;
            bytes[i * 4 + 1] = (byte) (c >> 8);
            bytes[i * 4 + 2] = (byte) (c >> 16);
            bytes[i * 4 + 3] = (byte) (c >>> 24);
        }
        return write(encoder, bytes);
    }

    @Implementation
    protected int stopEncodeMp4() {
        int result = finish(encoder);
        encoder = null;
        return result;
    }

    @Implementation
    protected int initWavFile(String path, int sampleRate, int channels) {
        try {
            wavPath = path;
            // An existing file is reused and cut to zero length; then 44 bytes reserve the header,
            // which writeWavHeader fills at once with zero data sizes.
            wav = new RandomAccessFile(path, "rw");
            wav.setLength(0);
            wav.write(new byte[44]);
            wavBytes = 0;
            writeWavHeader(sampleRate, channels);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Kept so closeWavFile can rewrite the header with the same format.
     */
    private int wavRate;
    private int wavChannels;

    private void writeWavHeader(int sampleRate, int channels) throws IOException {
        wavRate = sampleRate;
        wavChannels = channels;
        wav.seek(0);
        wav.writeBytes("RIFF");
        // The RIFF size is 36 plus the data bytes, the 44-byte header less its first 8;
        // RandomAccessFile writes big-endian, so each field is byte-reversed for WAV's
        // little-endian layout.
        wav.writeInt(Integer.reverseBytes(36 + wavBytes));
        wav.writeBytes("WAVEfmt ");
        // A 16-byte fmt chunk: format 1 (PCM), 16 bits a sample, a byte rate of sampleRate *
        // channels * 2 (44100 Hz stereo gives 176400), and a block align of channels * 2.
        wav.writeInt(Integer.reverseBytes(16));
        wav.writeShort(Short.reverseBytes((short) 1));
        wav.writeShort(Short.reverseBytes((short) channels));
        wav.writeInt(Integer.reverseBytes(sampleRate));
        wav.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
        wav.writeShort(Short.reverseBytes((short) (channels * 2)));
        wav.writeShort(Short.reverseBytes((short) 16));
        wav.writeBytes("data");
        wav.writeInt(Integer.reverseBytes(wavBytes));
        // Leaves the pointer at the end of the data, so the next addPCMData appends.
        wav.seek(44 + wavBytes);
    }

    @Implementation
    protected int addPCMData(byte[] pcm, int size) {
        if (wav == null) {
            return -1;
        }
        try {
            // Only the first size bytes of pcm are written, and wavBytes grows by the same count
            // for the header.
            wav.write(pcm, 0, size);
            wavBytes += size;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int closeWavFile(boolean success) {
        if (wav == null) {
            return -1;
        }
        try {
            // The header is redone with the final wavBytes before closing; an unsuccessful
            // recording is still closed first and then deleted.
            writeWavHeader(wavRate, wavChannels);
            wav.close();
            if (!success) {
                new File(wavPath).delete();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            // Cleared even when closing throws, so later calls see no open file and return -1.
            wav = null;
        }
    }

    @Implementation
    protected int[] startDecodeMp4(String path) {
        // A width and height of 0 keep the video's own size.
        return startDecoder("mp4", path, 0, 0);
    }

    @Implementation
    protected int[] decodingMp4() {
        return readFrame("mp4");
    }

    @Implementation
    protected int resetDecodeMp4() {
        // Reopens the stream at its first frame.
        return restart("mp4", 0);
    }

    @Implementation
    protected int stopDecodeMp4() {
        return stop("mp4");
    }

    @Implementation
    protected int[] startDecodeFilterMp4(String path, boolean cutAudio) {
        return startDecoder("filter", path, 0, 0);
    }

    @Implementation
    protected int[] decodingFilterMp4() {
        return readFrame("filter");
    }

    /**
     * The next frame as RGBA bytes, scaled to three eighths of the video's size (the size the GIF
     * is made at).
     */
    @Implementation
    protected byte[] decodingFilterMp4TORGB8() {
        Decoder decoder = decoders.get("filter");
        int[] frame = readFrame("filter");
        // A missing decoder or the end of the stream gives an empty array.
        if (decoder == null || frame == null || frame.length == 0) {
            return new byte[0];
        }
        // (w * 3 / 4) / 2 is three eighths in integer steps, e.g. 720 wide gives 540 / 2 = 270.
        int w = (decoder.width * 3 / 4) / 2;
        int h = (decoder.height * 3 / 4) / 2;
        byte[] rgba = new byte[w * h * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Nearest-neighbour sampling: output pixel (x, y) takes source row y * height / h
                // and column x * width / w, both integer-divided.
                int c = frame[(y * decoder.height / h) * decoder.width + x * decoder.width / w];
                int i = (y * w + x) * 4;
                // Each ARGB int is unpacked in R, G, B, A byte order.
                rgba[i] = (byte) (c >> 16);
                rgba[i + 1] = (byte) (c >> 8);
                rgba[i + 2] = (byte) c;
                rgba[i + 3] = (byte) (c >>> 24);
            }
        }
        return rgba;
    }

    @Implementation
    protected int stopDecodeFilterMp4() {
        return stop("filter");
    }

    @Implementation
    protected int uninitResizeYUV420SP() {
        // There is nothing to release here, so it reports success.
        return 0;
    }

    @Implementation
    protected int[] startDecodeFlvPlayRes(String path, int width, int height) {
        // Unlike the MP4 calls, these scale frames to the given width and height when each is
        // above 0.
        return startDecoder("playRes", path, width, height);
    }

    @Implementation
    protected int[] startDecodeFlvPlayBk(String path, int width, int height) {
        return startDecoder("playBk", path, width, height);
    }

    @Implementation
    protected int[] startDecodeFlvSaveRes(String path, int width, int height) {
        return startDecoder("saveRes", path, width, height);
    }

    @Implementation
    protected int[] startDecodeFlvSaveBk(String path, int width, int height) {
        return startDecoder("saveBk", path, width, height);
    }

    @Implementation
    protected int decodingFlvPlayRes(int[] argb) {
        return readInto("playRes", argb);
    }

    @Implementation
    protected int decodingFlvPlayBk(int[] argb) {
        return readInto("playBk", argb);
    }

    @Implementation
    protected int decodingFlvSaveRes(int[] argb) {
        return readInto("saveRes", argb);
    }

    @Implementation
    protected int decodingFlvSaveBk(int[] argb) {
        return readInto("saveBk", argb);
    }

    @Implementation
    protected int resetDecodeFlvPlayRes(int seek) {
        // seek counts frames to skip after reopening, not a time.
        return restart("playRes", seek);
    }

    @Implementation
    protected int resetDecodeFlvPlayBk(int seek) {
        return restart("playBk", seek);
    }

    @Implementation
    protected int resetDecodeFlvSaveRes(int seek) {
        return restart("saveRes", seek);
    }

    @Implementation
    protected int resetDecodeFlvSaveBk(int seek) {
        return restart("saveBk", seek);
    }

    @Implementation
    protected int stopDecodeFlvPlayRes() {
        return stop("playRes");
    }

    @Implementation
    protected int stopDecodeFlvPlayBk() {
        return stop("playBk");
    }

    @Implementation
    protected int stopDecodeFlvSaveRes() {
        return stop("saveRes");
    }

    @Implementation
    protected int stopDecodeFlvSaveBk() {
        return stop("saveBk");
    }

    private static Process startPipe(String... args) {
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        // -y overwrites the output file without asking.
        command.add("-y");
        command.addAll(Arrays.asList(args));
        try {
            // stderr and stdout are discarded, so ffmpeg's logging cannot fill a pipe and stall
            // it; only stdin is used. A failed start gives null, which the callers turn into -1.
            return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            return null;
        }
    }

    private static int write(Process process, byte[] data) {
        // A stream that was never started or is already stopped reports -1 for each frame.
        if (process == null) {
            return -1;
        }
        try {
            process.getOutputStream().write(data);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static int finish(Process process) {
        if (process == null) {
            return -1;
        }
        try {
            process.getOutputStream().close();
            // waitFor blocks until ffmpeg has finished writing the file.
            return process.waitFor() == 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A raw ARGB frame reader over "ffmpeg -i path": width and height as asked (the video's own
     * when 0), frames and duration from ffprobe.
     */
    static class Decoder {
        final String path;
        final int width;
        final int height;
        final int frames;
        final int durationMs;
        /**
         * Both are replaced on each open; in reads the process's stdout.
         */
        Process process;
        DataInputStream in;

        Decoder(String path, int width, int height, int frames, int durationMs) {
            this.path = path;
            this.width = width;
            this.height = height;
            this.frames = frames;
            this.durationMs = durationMs;
        }

        /**
         * Reopening restarts ffmpeg from the start of the file and discards skipFrames whole
         * frames, so a seek costs decoding every frame it skips.
         */
        void open(int skipFrames) throws IOException {
            close();
            // ffmpeg scales to width x height and writes raw bgra to stdout, 4 bytes a pixel.
            process = new ProcessBuilder("ffmpeg", "-i", path, "-s", width + "x" + height, "-f", "rawvideo",
                    "-pix_fmt", "bgra", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            in = new DataInputStream(process.getInputStream());
            // One buffer serves every skipped frame; readFully throws EOFException if the stream
            // ends first, which restart reports as -1.
            byte[] frame = new byte[width * height * 4];
            for (int i = 0; i < skipFrames; i++) {
                in.readFully(frame);
            }
        }

        int[] next() throws IOException {
            byte[] frame = new byte[width * height * 4];
            // readFully waits for a whole frame, so frames never split; at the end of the stream
            // it throws, and readFrame returns an empty array.
            in.readFully(frame);
            int[] argb = new int[width * height];
            for (int i = 0; i < argb.length; i++) {
                // Bytes B, G, R, A are packed back into one ARGB int, the reverse of encodingMp4's
                // split.
                argb[i] = (frame[i * 4] & 0xff) | (frame[i * 4 + 1] & 0xff) << 8
                        | (frame[i * 4 + 2] & 0xff) << 16 | (frame[i * 4 + 3] & 0xff) << 24;
            }
            return argb;
        }

        void close() {
            if (process != null) {
                // A null process means the decoder was never opened or is already closed, so close
                // may be called twice.
                process.destroy();
                process = null;
            }
        }
    }

    /**
     * Returns [status, width, height, frames, duration in ms]; status 0 is success, and an empty
     * array means the file could not be read.
     */
    private int[] startDecoder(String key, String path, int width, int height) {
        // Any earlier decoder under the same key is stopped first, so each key holds at most one.
        stop(key);
        try {
            // ffprobe prints two CSV lines: width, height and packet count for the first video
            // stream, then the container duration in seconds; the packet count is taken as the
            // frame count.
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_packets",
                    "-show_entries", "stream=width,height,nb_read_packets:format=duration", "-of", "csv=p=0", path)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(probe.getInputStream()));
            String stream = reader.readLine();
            String format = reader.readLine();
            probe.waitFor();
            // A file ffprobe cannot read gives fewer lines and ends here.
            if (stream == null || format == null) {
                return new int[0];
            }
            String[] fields = stream.trim().split(",");
            // A size above 0 overrides the probed one, e.g. a 1280x720 file asked at 400x200
            // decodes at 400x200.
            int w = width > 0 ? width : Integer.parseInt(fields[0]);
            int h = height > 0 ? height : Integer.parseInt(fields[1]);
            int frames = Integer.parseInt(fields[2]);
            // Seconds to milliseconds, e.g. 4.2 gives 4200.
            int duration = (int) Math.round(Double.parseDouble(format.trim()) * 1000);
            Decoder decoder = new Decoder(path, w, h, frames, duration);
            decoder.open(0);
            decoders.put(key, decoder);
            return new int[]{0, w, h, frames, duration};
        } catch (Exception e) {
            // A malformed probe line throws, through a bad number or too few fields, and gives an
            // empty array just as an unreadable file does.
            return new int[0];
        }
    }

    private int[] readFrame(String key) {
        Decoder decoder = decoders.get(key);
        if (decoder == null) {
            return new int[0];
        }
        try {
            return decoder.next();
        } catch (IOException e) {
            return new int[0];
        }
    }

    private int readInto(String key, int[] argb) {
        int[] frame = readFrame(key);
        // The frame must fit in the caller's buffer; a smaller frame fills only its first part.
        if (frame.length == 0 || frame.length > argb.length) {
            return -1;
        }
        System.arraycopy(frame, 0, argb, 0, frame.length);
        return 0;
    }

    private int restart(String key, int skipFrames) {
        Decoder decoder = decoders.get(key);
        if (decoder == null) {
            return -1;
        }
        try {
            decoder.open(skipFrames);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private int stop(String key) {
        // Removing first means a stopped key reads as having no decoder, so later reads get an
        // empty array and a second stop returns -1.
        Decoder decoder = decoders.remove(key);
        if (decoder == null) {
            return -1;
        }
        decoder.close();
        return 0;
    }
}
