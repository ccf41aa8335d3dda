/*
 * Checks the upload list that picking local files on a play list opens: each upload's name and
 * state, and the floating button shown while uploads run. The pick helper routes the picker result
 * back into PlayListActivity and returns the intent it starts next, which builds
 * UploadListActivity. The test holds UploadManager's private upload lock by reflection, so uploads
 * stay in the uploading state while it checks rows and the floating button. After the lock is
 * released it polls until the states settle.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.manager.UploadManager;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.PlaylistApi;

/** The upload list: each upload's name and state as it goes; the floating button while uploads run. */
@RunWith(RobolectricTestRunner.class)
public class UploadListActivityTest {

    /** Picks local files for the play list; returns the upload list it opens. */
    private static Intent pick(PlayListActivity activity, File... files) {
        PlayListActivityTest.addFrom(activity, 2);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first file builds the ClipData and the rest are appended as items, so the clip lists
        // files in the order given and row positions follow that order.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // If the first started intent has no component, the list's intent is the next one started.
        return next.getComponent() == null ? shadowOf(activity).getNextStartedActivity() : next;
    }

    private static String state(ListView list, int position) {
        // The state column reuses the sourcePlayNum view, so its text is compared against the
        // dl_uploading, dl_uploaded and dl_upload_failed strings.
        return ((TextView) row(list, position).findViewById(R.id.sourcePlayNum)).getText().toString();
    }

    @Test
    public void namesAndStatesKeptUpToDateAndFloatingButton() throws Exception {
        signInWithDevice("pl_upload", 7601);
        PlaylistApi.state(7601).playlists.put("show.txt", new ArrayList<>());
        PlaylistApi.state(7601).enabled = "show.txt";
        // A material named dup7601.mp4 already exists on the account, so uploading the local
        // dup7601.mp4 ends as failed at the check further down.
        material("pl_upload", 7611, "dup7601.mp4");
        File dir = Files.createTempDirectory("pl").toFile();
        File fresh = new File(dir, "new7601.mp4"), dup = new File(dir, "dup7601.mp4"), third = new File(dir, "third7601.png");
        for (File f : new File[]{fresh, dup, third}) Files.write(f.toPath(), new byte[500]);
        // Clearing earlier uploads makes the two new ones rows 0 and 1.
        UploadManager.getInstance().clearAllSource();
        // Overlay permission is granted so pausing can show the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        PlayListActivity activity = PlayListActivityTest.open(7601, "show.txt", true);

        // the test holds the upload manager's upload lock, so the uploads wait (as a slow network makes them)
        Field lockField = UploadManager.class.getDeclaredField("mUploadObj");
        lockField.setAccessible(true);
        ActivityController<UploadListActivity> controller;
        ListView list;
        // Every upload must take this lock first, so holding it keeps row 0 at dl_uploading until
        // the block ends.
        synchronized (lockField.get(UploadManager.getInstance())) {
            controller = Robolectric.buildActivity(UploadListActivity.class, pick(activity, fresh, dup)).setup();
            list = controller.get().findViewById(R.id.recyclerView);
            assertEquals(2, count(list));
            assertEquals("new7601.mp4", ((TextView) row(list, 0).findViewById(R.id.sourceName)).getText().toString());
            assertEquals(activity.getString(R.string.dl_uploading), state(list, 0));
            // leaving while they run leaves the floating button, which reopens the list
            controller.pause();
            assertTrue(FloatWindow.get().isShowing());
            Field button = FloatWindow.class.getDeclaredField("mView");
            button.setAccessible(true);
            ((View) button.get(FloatWindow.get())).performClick();
            assertEquals(UploadListActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            // Resuming before the lock is released keeps the list on screen while the uploads
            // finish.
            controller.resume();
        }

        String uploaded = activity.getString(R.string.dl_uploaded), failed = activity.getString(R.string.dl_upload_failed);
        assertTrue(TestUi.later(() -> uploaded.equals(state(list, 0)) && failed.equals(state(list, 1))));
        // A third pick adds its upload to the list already open, giving 3 rows instead of a new
        // list.
        pick(activity, third);
        assertEquals(3, count(list));
        assertTrue(TestUi.later(() -> uploaded.equals(state(list, 2))));
        controller.pause();
        // With nothing left uploading, pausing shows no floating window and FloatWindow.get()
        // returns null.
        assertNull(FloatWindow.get());
    }
}
