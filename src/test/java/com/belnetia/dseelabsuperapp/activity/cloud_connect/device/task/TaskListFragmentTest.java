/*
 * Tests the tasks tab of the home screen against PlaylistApi.TASKS. task seeds tasks that each
 * name one device, page opens the tab and finds the TaskListFragment nested in a tab fragment, and
 * list lays out its RecyclerView so rows exist to read. One test checks that a failed load-more is
 * asked for again, giving 21 rows. The other checks a row's type, status and time text, paging to
 * 22 rows, filtering by type and by status through popup lists, and the details screen of a task
 * with two materials.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.task;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.PlaylistApi;

/** The tasks page: tasks with type, status and time, filtered by type and status, paged; a task's details. */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest {

    /**
     * Each task finishes 1000 ms after it was added and lists one device; the details screen shows
     * that device's name and serial number.
     */
    private static PlaylistApi.Task task(String user, int type, int status, long time) {
        PlaylistApi.Task t = new PlaylistApi.Task();
        t.owner = user;
        t.taskType = type;
        t.taskStatus = status;
        t.addTime = time;
        t.completeTime = time + 1000;
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("id", 7901);
        device.put("deviceSn", "SN7901");
        device.put("deviceName", "Fan 7901");
        t.devices.add(device);
        // The add holds the lock on the TASKS list itself.
        synchronized (PlaylistApi.TASKS) {
            PlaylistApi.TASKS.add(t);
        }
        return t;
    }

    /**
     * Opens the filter's popup and clicks the entry at this position; the clicked view is passed
     * as null and the row id equals the position.
     */
    private static void choose(View page, int layout, int position) {
        page.findViewById(layout).performClick();
        ListView items = popup().findViewById(R.id.listView);
        items.performItemClick(null, position, position);
    }

    /** the tasks page of the home screen, opened by its tab */
    private static View page(HomeActivity home) {
        // The tab click creates the tab's fragments, and TaskListFragment sits one level down, in
        // a tab fragment's child manager; if several match, the last one wins.
        home.findViewById(R.id.taskTv).performClick();
        View page = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof TaskListFragment) page = f.getView();
            }
        }
        return page;
    }

    /** the page's list, laid out */
    private static RecyclerView list(View page) {
        // taskList is a container, and its inner RecyclerView is the one with rows; the 480x800
        // layout makes those rows exist for card and count.
        RecyclerView list = page.findViewById(R.id.taskList).findViewById(R.id.widget_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void aFailedLoadMoreEndsAndItsPageIsAskedForAgain() throws Exception {
        signInWithDevice("pl_taskfail", 7902);
        // 21 tasks one millisecond apart are one more than the first page of 20, so the last needs
        // a load-more.
        for (int i = 0; i < 21; i++) task("pl_taskfail", 2, 3, 1700000000000L + i);
        View page = page(Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", 2)).setup().get());
        RecyclerView list = list(page);
        assertTrue(TestUi.later(() -> count(list) == 20));
        // After the failed load-more is asked for again, the 21st row arrives.
        TestUi.loadMoreFailsThenRetries(list);
        assertTrue(TestUi.later(() -> count(list) == 21));
    }

    @Test
    public void listFilterPageAndDetails() throws Exception {
        signInWithDevice("pl_tasks", 7901);
        for (int i = 0; i < 21; i++) task("pl_tasks", 2, 3, 1700000000000L + i);
        // This task's addTime is later than all the others. The first row shows its download type,
        // failed status and time, so it is listed first and type 1 with status 4 map to those
        // texts.
        PlaylistApi.Task download = task("pl_tasks", 1, 4, 1700000100000L);
        for (int id = 7911; id <= 7912; id++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", "m" + id + ".mp4");
            download.materials.add(m);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", 2)).setup().get();
        View page = page(home);
        RecyclerView list = list(page);
        assertTrue(TestUi.later(() -> count(list) == 20));
        View first = card(list, 0);
        assertEquals(home.getString(R.string.dl_task_type_download_material), TestUi.text(first, R.id.typeName));
        assertEquals(home.getString(R.string.dl_task_status_failed), TestUi.text(first, R.id.statusTv));
        assertEquals(TimeUtils.millis2String(1700000100000L, TimeUtils.DEFAULT_FORMAT), TestUi.text(first, R.id.typeTime));
        // Scrolling far past the end triggers the load-more: 21 + 1 = 22 rows.
        list.scrollBy(0, 100000);
        assertTrue(TestUi.later(() -> count(list) == 22));

        // filtered by type "download material", then any type, then by status "failed"
        choose(page, R.id.allTypeLayout, 5);
        assertTrue(TestUi.later(() -> count(list) == 1));
        assertEquals(home.getString(R.string.dl_task_type_download_material), TestUi.text(page, R.id.allTypeTv));
        // Position 0 clears the type filter, which reloads the first page of 20.
        choose(page, R.id.allTypeLayout, 0);
        assertTrue(TestUi.later(() -> count(list) == 20));
        // Position 4 of the status list is failed; only the download task has that status.
        choose(page, R.id.allStatusLayout, 4);
        assertTrue(TestUi.later(() -> count(list) == 1));
        assertEquals(home.getString(R.string.dl_task_status_failed), TestUi.text(page, R.id.allStatusTv));

        // its details
        card(list, 0).findViewById(R.id.bgLayout).performClick();
        // The card's background opens the details of the only task left, the download task.
        TaskDetailsActivity details = (TaskDetailsActivity) TestUi.next(home);
        assertEquals("Fan 7901", TestUi.text(details.getWindow().getDecorView(), R.id.deviceName));
        assertEquals("SN7901", TestUi.text(details.getWindow().getDecorView(), R.id.deviceNo));
        assertEquals(home.getString(R.string.dl_task_status_failed), TestUi.text(details.getWindow().getDecorView(), R.id.taskStatusTv));
        // The materials heading puts the count in full-width parentheses.
        assertEquals(home.getString(R.string.dl_material_particulars) + "（2）", TestUi.text(details.getWindow().getDecorView(), R.id.taskDetails));
        assertEquals(2, count((ListView) details.findViewById(R.id.taskListView)));
    }
}
