/*
 * Stand-in for an FFmpeg command library (none that runs here is served): hands one ffmpeg command
 * line to Debian's ffmpeg program (package ffmpeg) and reports how it ended. The arguments are
 * ffmpeg's own, without the program name.
 */
package com.ffmpeg.cmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpegCmd {

    public interface OnCmdListener {
        /** exitCode 0 is success; output is what ffmpeg printed (its log and stream info) */
        void onFinish(int exitCode, String output);
    }

    private FFmpegCmd() {
    }

    /** Runs on the calling thread until ffmpeg exits; -1 when ffmpeg could not be started. */
    public static void execute(String[] cmd, OnCmdListener listener) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        int exitCode;
        String output;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            output = readAll(process.getInputStream());
            exitCode = process.waitFor();
        } catch (IOException e) {
            exitCode = -1;
            output = String.valueOf(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exitCode = -1;
            output = "interrupted";
        }
        listener.onFinish(exitCode, output);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
