/*
 * Builds argument arrays for the native command runner, most of them ffmpeg command lines, one
 * layout per CommandType. Each layout reads its inputs from instance fields rather than from
 * parameters, so those fields must be set before buildCommand runs. buildMp3ToWavCommand, the
 * class's only public method, stores its three arguments in the MP3-to-WAV fields and then asks
 * buildCommand for that layout. The fields keep their values after a build, so one instance
 * carries state from call to call.
 */
package com.meltavex.videoaudio.sdk;

import java.util.LinkedList;

/**
 * 拼装 ffmpeg 命令行参数
 */
public class CommandBuilder {

    /**
     * Raw list read only by CONCATAUDIO, which casts it to LinkedList<String>; its size becomes
     * the concat filter's n.
     */
    private LinkedList concatInputs;

    private String frameRate;
    private String reverseArg;
    /**
     * Read only by H264MP4CPU, where it is turned into decimal text right after the set_reverse
     * token.
     */
    private int reverseFlag;
    private String cropDuration;
    private String cropInputPath;
    private String cropOutputPath;

    private String splitInputPath;
    private String splitOutputPrefix;
    private String splitStart;
    private String splitDuration;

    private String mp3InputPath;
    private String wavOutputPath;
    /**
     * Read only by MP3TOWAV; its decimal text becomes the -ar value unless it is 0.
     */
    private int sampleRate;

    private String mp4InputPath;
    private String pcmOutputPath;

    private String h264InputPath;
    private String mp4OutputPath;

    private String h264CpuInputPath;
    private String h264CpuOutputPath;
    private String concatOutputPath;
    private String mixInputPath1;
    private String mixInputPath2;
    private String mixOutputPath;
    private String reverseInputPath;
    private String reverseOutputPath;
    private String aacInputPath;
    private String aacOutputPath;
    private String videoAudioInputPath;
    private String videoAudioOutputPath;
    private String videoInputPath;
    private String copyInputPath;
    private String copyOutputPath;

    /**
     * Each call returns a new array that holds the current field values as they are, so a null
     * path becomes a null element. Each of the twelve CommandType constants has its own case here.
     */
    private String[] buildCommand(CommandType command)
    {
        switch (command)
        {
            case SPLITEAUDIO:
            {
                // The list grows one token at a time and is then copied into an array of exactly
                // its size, so toArray fills that array in place.
                LinkedList cmdList = new LinkedList();
                cmdList.add("ffmpeg");
                cmdList.add("-i");
                cmdList.add(this.splitInputPath);
                // -ss and -t come after -i, so ffmpeg applies them to the output and trims from
                // the decoded stream.
                cmdList.add("-ss");
                cmdList.add(this.splitStart);
                cmdList.add("-t");
                cmdList.add(this.splitDuration);
                cmdList.add( "-ar");
                cmdList.add("44100");
                cmdList.add("-ac");
                cmdList.add("2");
                cmdList.add("-acodec");
                cmdList.add("pcm_s16le");
                cmdList.add("-vn");
                cmdList.add("-y");
                // The output name is the prefix plus a fixed "0.wav", so the prefix "/sdcard/part"
                // gives "/sdcard/part0.wav".
                cmdList.add(this.splitOutputPrefix + "0.wav");
                String[] arrayOfString = new String[cmdList.size()];
                cmdList.toArray(arrayOfString);

                return arrayOfString;
            }
            case MP4TOPCM:
                // -y comes before -i, so an existing output file is overwritten. -f wav with
                // pcm_s16le writes 16-bit little-endian samples inside a WAV container.
                return new String[]{
                        "ffmpeg",
                        "-y",
                        "-i",
                        this.mp4InputPath,
                        "-f",
                        "wav",
                        "-acodec",
                        "pcm_s16le",
                        this.pcmOutputPath
                };
            case AUDIOREVERSE:
                // The first token is audio_reverse, not ffmpeg, so the runner gets four positional
                // values: input, reverseArg, output.
                return new String[]{
                        "audio_reverse",
                        this.reverseInputPath,
                        this.reverseArg,
                        this.reverseOutputPath
                };
            case AAC:
                // Re-encodes the audio with the libfdk_aac encoder at a fixed 32k bitrate.
                return new String[]{
                        "ffmpeg",
                        "-y",
                        "-i",
                        this.aacInputPath,
                        "-c:a",
                        "libfdk_aac",
                        "-b:a",
                        "32k",
                        this.aacOutputPath
                };
            case CONCATAUDIO:
            {
                LinkedList cmdList = new LinkedList();
                cmdList.add("ffmpeg");
                cmdList.add("-y");

                // Each input adds an "-i path" pair in list order, so inputs a, b and c give "-i a
                // -i b -i c" and are joined in that order.
                for (String input : (LinkedList<String>) this.concatInputs) {
                    cmdList.add("-i");
                    cmdList.add(input);
                }
                cmdList.add("-filter_complex");
                // With three inputs this gives "concat=n=3:v=0:a=1 [out]": audio only, no video,
                // and the labelled result is picked by -map. An empty list gives n=0 and no -i at
                // all.
                cmdList.add("concat=n=" + this.concatInputs.size() + ":v=0:a=1 [out]");
                cmdList.add("-map");
                cmdList.add("[out]");
                cmdList.add(this.concatOutputPath);
                String[] arrayOfString = new String[cmdList.size()];
                cmdList.toArray(arrayOfString);

                return arrayOfString;
            }
            case MIXAUDIO:
                // amix joins the two inputs. duration=first makes the output as long as the first
                // input, and dropout_transition=2 spreads the volume renormalisation over 2
                // seconds when an input ends.
                return new String[]{"ffmpeg",
                        "-i",
                        this.mixInputPath1,
                        "-i",
                        this.mixInputPath2,
                        "-filter_complex",
                        "amix=inputs=2:duration=first:dropout_transition=2",
                        "-ar",
                        "44100",
                        "-y",
                        "-f",
                        "wav",
                        this.mixOutputPath
                };
            case MP3TOWAV:
                // 采样率为 0 时不指定 -ar
                if (this.sampleRate == 0) {
                    return new String[]{
                            "ffmpeg",
                            "-i",
                            this.mp3InputPath,
                            "-y",
                            "-f",
                            "wav",
                            this.wavOutputPath
                    };
                } else {
                    // Concatenating "" with the int gives its decimal text, so 22050 becomes
                    // "22050". A negative rate is passed through unchanged.
                    return new String[]{
                            "ffmpeg",
                            "-i",
                            this.mp3InputPath,
                            "-ar",
                            "" + this.sampleRate,
                            "-y",
                            "-f",
                            "wav",
                            this.wavOutputPath
                    };
                }
            case CROPAUDIO:
                // Always starts at 0.0 and keeps cropDuration seconds. Unlike most layouts it has
                // no -y.
                return new String[] {
                        "ffmpeg",
                        "-i",
                        this.cropInputPath,
                        "-ss",
                        "0.0",
                        "-t",
                        this.cropDuration,
                        this.cropOutputPath
                };
            case H264MP4:
            {
                // frameRate appears twice: before -i it sets the rate at which the raw H.264 input
                // is read, and after it sets the output rate. -c:v copy keeps the video bitstream
                // without re-encoding.
                LinkedList list = new LinkedList();
                list.add("ffmpeg");
                list.add("-y");
                list.add("-r");
                list.add(this.frameRate);
                list.add("-i");
                list.add(this.h264InputPath);

                list.add("-r");
                list.add( this.frameRate);
                list.add("-c:v");
                list.add("copy");
                list.add(this.mp4OutputPath);
                String[] arrayOfString = new String[list.size()];
                list.toArray(arrayOfString);
                return arrayOfString;
            }
            case H264MP4CPU:
            {
                LinkedList cmdList = new LinkedList();
                // The list starts with set_reverse and the flag's text ahead of the ffmpeg tokens,
                // so the runner gets those two values first.
                cmdList.add("set_reverse");
                cmdList.add(reverseFlag + "");
                cmdList.add("ffmpeg");
                cmdList.add("-y");
                cmdList.add("-r");
                // String concatenation turns a null frameRate into the text "null", whereas
                // H264MP4 stores the null itself.
                cmdList.add(this.frameRate + "");
                cmdList.add("-i");
                cmdList.add(this.h264CpuInputPath);
                // Re-encodes with libx264 using the ultrafast preset, a keyframe every 3 frames,
                // CRF 32 and -coder 1.
                cmdList.add("-preset");
                cmdList.add("ultrafast");
                cmdList.add("-g");
                cmdList.add("3");
                cmdList.add("-crf");
                cmdList.add("32");
                cmdList.add("-c:v");
                cmdList.add("libx264");
                cmdList.add("-coder");
                cmdList.add("1");
                cmdList.add("-r");
                cmdList.add(this.frameRate + "");
                cmdList.add(this.h264CpuOutputPath);
                String[] arrayOfString = new String[cmdList.size()];
                cmdList.toArray(arrayOfString);

                return arrayOfString;
            }
            case VIDEOAUDIOTOMP4:
            {
                // Takes video from the first input and audio from the second, and copies both
                // codecs without re-encoding.
                return new String[]{
                    "ffmpeg",
                    "-y",
                    "-i",
                    this.videoInputPath,
                    "-i",
                    this.videoAudioInputPath,
                    "-c:v",
                    "copy",
                    "-c:a",
                    "copy",
                    this.videoAudioOutputPath
                };
            }
            case COPYMP4: {
                // Only the video codec is set to copy. Any other streams follow ffmpeg's default
                // handling.
                return new String[] {
                        "ffmpeg",
                        "-y",
                        "-i",
                        this.copyInputPath,
                        "-c:v",
                        "copy",
                        this.copyOutputPath
                };
            }

        }
        return null;
    }

    /**
     * The three arguments overwrite the MP3-to-WAV fields and stay stored after return. A
     * sampleRate of 0 drops -ar from the result.
     */
    public String[] buildMp3ToWavCommand(String mp3inputFileName, String wavOutPath, int sampleRate)
    {
        this.mp3InputPath = mp3inputFileName;
        this.wavOutputPath = wavOutPath;
        this.sampleRate = sampleRate;

        return buildCommand(CommandType.MP3TOWAV);
    }

}
