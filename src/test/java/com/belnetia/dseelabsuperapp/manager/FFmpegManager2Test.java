/*
 * Makes a short test video with the ffmpeg command-line tool, so that tool must be on the path of
 * the machine running the tests. It reads the video's resolution with getVideoResolution, then
 * transcodes it with syncTransCode into FFmpegManager2.mTargetFile at that size and the "1M"
 * argument, and checks the output's resolution. A text file is then put through both calls to
 * check their failure results. Constant.init runs before mTargetFile is read.
 */
package com.belnetia.dseelabsuperapp.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnetia.dseelabsuperapp.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transcode that a direct-connect video upload rests on. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegManager2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The result arrives through a callback that runs once the main looper is idled. The loop
     * waits at most 600 rounds of 50 ms, about 30 s. It returns null when no callback came, so a
     * timeout fails differently from a FALSE result.
     */
    private static Boolean transcode(String in, String out, String size) throws InterruptedException {
        List<Boolean> results = new ArrayList<>();
        FFmpegManager2.getInstance().syncTransCode(in, out, size, "1M", results::add);
        for (int i = 0; i < 600 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void transcodesAPickedVideoAtItsOwnSize() throws Exception {
        Constant.init(RuntimeEnvironment.getApplication());
        File in = new File(tmp.getRoot(), "clip.mov");
        // The lavfi testsrc source makes a synthetic 160x120 clip at 10 frames per second for 0.5
        // s. Output goes to a log file so the process cannot stall on a full pipe.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "0.5", "-pix_fmt", "yuv420p", in.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(tmp.getRoot(), "ffmpeg.log")).start();
        // An exit code of 0 means the input video exists before the manager is tried.
        assertEquals(0, p.waitFor());

        int[] size = FFmpegManager2.getInstance().getVideoResolution(in.getPath());
        assertArrayEquals(new int[]{160, 120}, size);
        String out = FFmpegManager2.mTargetFile + "clip.mp4";
        // The size is passed as "160x120", built from the resolution just read.
        assertEquals(Boolean.TRUE, transcode(in.getPath(), out, size[0] + "x" + size[1]));
        assertArrayEquals(new int[]{160, 120}, FFmpegManager2.getInstance().getVideoResolution(out));

        // a file that is no video: no size, and the transcode reports failure
        File text = tmp.newFile("notes.txt");
        // A file that is no video gives {0, 0} as its resolution.
        assertArrayEquals(new int[]{0, 0}, FFmpegManager2.getInstance().getVideoResolution(text.getPath()));
        assertEquals(Boolean.FALSE, transcode(text.getPath(), FFmpegManager2.mTargetFile + "notes.mp4", "0x0"));
    }
}
