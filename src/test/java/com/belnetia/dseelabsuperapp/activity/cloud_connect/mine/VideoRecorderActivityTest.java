/*
 * Runs VideoRecorderActivity on a device given one camera and the camera permission. hold presses
 * the record button for a span of virtual time. A 500 ms press only gives the time_short toast,
 * while a 1500 ms press ends with the SendView shown. The test saves one clip, which must be
 * announced in a media-scanner broadcast for a file in Constant.getSaveVideoPath(). It then shares
 * a second clip through an ACTION_SEND chooser and discards it, checking that only that file is
 * deleted.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.manager.InitManager;
import com.belnetia.dseelabsuperapp.utils.PermissionUtils;
import com.belnetia.dseelabsuperapp.widget.camera.SendView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Recording a clip on a phone with a back camera: hold to record, too short is dropped, then save, share or discard. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderActivityTest {

    /**
     * Down and up share the down time t, and the up is stamped t + millis. The main looper
     * advances exactly that span in between, so timed work posted by the press runs as while a
     * finger is held.
     */
    private static void hold(View button, long millis) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs what the release posted, such as showing the SendView or a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void holdToRecordThenSaveShareOrDiscard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.CAMERA_PERMISSION);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // InitManager.init is run before the activity is built.
        InitManager.getmInstance().init(app); // as the home screen did
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class).setup().get();
        View button = recorder.findViewById(R.id.main_press_control);
        SendView sent = recorder.findViewById(R.id.view_send);

        hold(button, 500);
        assertEquals(recorder.getString(R.string.time_short), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sent.getVisibility());

        hold(button, 1500);
        assertEquals(View.VISIBLE, sent.getVisibility());
        sent.selectLayout.performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The save is announced by the newest broadcast.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File clip = new File(scan.getData().getPath());
        assertEquals(new File(Constant.getSaveVideoPath()), clip.getParentFile());
        assertEquals(recorder.getString(R.string.dl_saved_to_album), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sent.getVisibility());

        hold(button, 1500);
        sent.shareLayout.performClick();
        // The share starts a chooser, and its EXTRA_INTENT is the send itself.
        Intent send = shadowOf(recorder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the second clip is a file of its own, next to the one saved to the album
        File second = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(clip.getParentFile(), second.getParentFile());
        assertNotEquals(clip, second);

        // Both files are created here, so that exists() afterwards tells the discarded clip from
        // the kept one.
        Files.write(clip.toPath(), new byte[]{1, 2, 3}); // what the phone's recorder wrote
        Files.write(second.toPath(), new byte[]{1, 2, 3});
        // Back deletes only the shared clip, keeps the one saved to the album, hides the SendView
        // and shows the record controls again.
        sent.backLayout.performClick();
        assertFalse(second.exists());
        assertTrue(clip.exists());
        assertEquals(View.GONE, sent.getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.record_layout).getVisibility());
    }
}
