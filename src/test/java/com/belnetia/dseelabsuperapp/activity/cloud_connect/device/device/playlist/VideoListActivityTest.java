/*
 * Checks the device file list: files seeded into PlaylistApi's state for device 7501 load into the
 * list asynchronously. Deleting one row and then clearing all from the more menu are both
 * confirmed in TipsDialogFragment, and each is checked in the list and again in the device state.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.PlaylistApi;

/** The device's files: listed, one deleted, all cleared. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void listDeleteOneAndClearAll() throws Exception {
        signInWithDevice("pl_files", 7501);
        PlaylistApi.DeviceState state = PlaylistApi.state(7501);
        state.files.addAll(Arrays.asList(item("x.mp4", 1), item("y.mp4", 1), item("z.mp4", 1)));
        // The activity reads the device number from the "id" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("id", 7501);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.recyclerView);
        // The list fills from a request, so the test polls until all three rows show.
        assertTrue(TestUi.later(() -> count(list) == 3));
        assertEquals("y.mp4", ((TextView) row(list, 1).findViewById(R.id.sourceName)).getText().toString());
        assertEquals("1000", ((TextView) row(list, 1).findViewById(R.id.sourceSize)).getText().toString());

        row(list, 1).findViewById(R.id.deleteImg).performClick();
        press(activity, TipsDialogFragment.class, true);
        // The row leaves the list at once after confirming, while the device state is only polled
        // after, since the delete request finishes later.
        assertEquals(2, count(list));
        assertTrue(TestUi.later(() -> state.files.size() == 2));
        assertEquals(Arrays.asList("x.mp4x1", "z.mp4x1"), itemNames(state.files));

        activity.findViewById(R.id.moreBtn).performClick();
        // Clear all is reached through the popup that moreBtn opens, and it needs the same
        // confirmation as a single delete.
        popup().findViewById(R.id.deleteDeviceTv).performClick();
        press(activity, TipsDialogFragment.class, true);
        assertEquals(0, count(list));
        assertTrue(TestUi.later(() -> state.files.isEmpty()));
    }
}
