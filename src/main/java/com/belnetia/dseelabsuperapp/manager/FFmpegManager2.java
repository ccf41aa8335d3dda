/*
 * Wraps an FFmpeg command library for two jobs: reading a video's frame size from ffmpeg's stream
 * info, and transcoding a file to H.264 video with AAC audio in MP4 at a chosen size and bitrate.
 * Transcoding runs on a new thread and reports back on the main thread through the shared Handler.
 * The size probe returns its result directly.
 */
package com.belnetia.dseelabsuperapp.manager;

import android.os.Handler;
import android.os.Looper;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.utils.LogUtils;
import com.ffmpeg.cmd.FFmpegCmd;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频转码: a picked video is transcoded to an H.264 MP4 for the fan before it is uploaded.
 * The work goes through an FFmpeg command library.
 */
public class FFmpegManager2 {
    private static final String TAG = "FFmpegManager2";
    /** Folder of the transcoded files (ends with a separator). */
    public static String mTargetFile = Constant.getCachePath() + "transcode" + File.separator;
    private final static FFmpegManager2 mInstance = new FFmpegManager2();
    /** The size in ffmpeg's stream line, e.g. "Video: h264 ..., yuv420p, 1920x1080 [SAR 1:1 ...]". */
    private static final Pattern VIDEO_SIZE = Pattern.compile("Video:.*?\\b(\\d{2,5})x(\\d{2,5})\\b");
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static FFmpegManager2 getInstance() {
        return mInstance;
    }

    public interface OnTranscodingListener {
        void onEvent(boolean result);
    }

    /**
     * Width and height of the file's first video stream, read from ffmpeg's stream info; {0, 0}
     * when it has none.
     */
    public int[] getVideoResolution(String path) {
        final int[] size = new int[2];
        // Only -i is given and no output, so ffmpeg just prints the input's stream info. The exit
        // code is ignored; only the printed text is searched, and the first match wins.
        FFmpegCmd.execute(new String[]{"-hide_banner", "-i", path}, new FFmpegCmd.OnCmdListener() {
            @Override
            public void onFinish(int exitCode, String output) {
                Matcher m = VIDEO_SIZE.matcher(output);
                if (m.find()) {
                    size[0] = Integer.parseInt(m.group(1));
                    size[1] = Integer.parseInt(m.group(2));
                }
            }
        });
        LogUtils.d(TAG, "resolution " + size[0] + "x" + size[1] + " : " + path);
        return size;
    }

    /**
     * Transcodes inPath to an H.264/AAC MP4 at outPath with the size ("WxH") and video bitrate
     * ("1M") given. It runs on a worker thread; the listener hears on the main thread whether the
     * output was written.
     */
    public void syncTransCode(final String inPath, final String outPath, final String size, final String bitrate,
                              final OnTranscodingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File out = new File(outPath);
                // Creates the output folder, such as mTargetFile, when it is missing; -y in the
                // command lets an older file at outPath be overwritten.
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                String[] cmd = {"-y", "-i", inPath, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-s", size,
                        "-b:v", bitrate, "-c:a", "aac", outPath};
                FFmpegCmd.execute(cmd, new FFmpegCmd.OnCmdListener() {
                    @Override
                    public void onFinish(int exitCode, String output) {
                        // Exit code 0 alone is not enough: the output file must also hold some
                        // bytes, and length() is 0 for a missing file.
                        final boolean result = exitCode == 0 && out.length() > 0;
                        if (!result) {
                            LogUtils.e(TAG, "transcode failed (" + exitCode + "): "
                                    + output.substring(Math.max(0, output.length() - 1000)));
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEvent(result);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
