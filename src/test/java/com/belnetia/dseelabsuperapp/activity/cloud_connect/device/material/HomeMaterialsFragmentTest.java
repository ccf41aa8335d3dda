/*
 * Drives the materials page of HomeActivity's device tab, opened with type 2. Helpers find the
 * page through two levels of fragment managers, reach its pager's two child pages, and read a
 * child's private package list by reflection. Each test seeds accounts, materials and packages
 * first, then works the UI and polls with TestUi.later, since loads and uploads finish
 * asynchronously. The tests cover storage figures, paging of 20 per load, selecting and renaming,
 * packing and deleting, failed uploads and loads, and the view being created again.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.material;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.adapter.DeviceViewPageAdapter;
import com.belnetia.dseelabsuperapp.dialog.AddSourceDialog;
import com.belnetia.dseelabsuperapp.dialog.EditDialog;
import com.belnetia.dseelabsuperapp.dialog.JoinMaterialPackageDialog;
import com.belnetia.dseelabsuperapp.dialog.TipsDialogFragment;
import com.belnetia.dseelabsuperapp.manager.UploadManager;
import com.belnetia.dseelabsuperapp.net.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.AccountApi;
import standin.CloudServer;
import standin.PlaylistApi;

/** The device tab's materials page: storage, the grid with paging, packing after paging, playing, adding local files; renaming, packing, deleting; failed loads and uploads; its view created again. */
@RunWith(RobolectricTestRunner.class)
public class HomeMaterialsFragmentTest {

    /** the home screen's device tab on its materials page */
    static HomeMaterialsFragment materialsPage(HomeActivity home) {
        // Clicking sourceTv switches the tab to its materials page. The page sits inside a tab
        // fragment, so the tab fragments' child managers are searched.
        home.findViewById(R.id.sourceTv).performClick();
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof HomeMaterialsFragment) return (HomeMaterialsFragment) f;
            }
        }
        throw new AssertionError("no materials page");
    }

    /** page 0 materials, page 1 packages */
    static RecyclerView grid(HomeMaterialsFragment page, int index) {
        ViewPager pager = page.getView().findViewById(R.id.vpViews);
        // Fully qualified because this class's own grid(page, index) shadows the statically
        // imported helper of the same name.
        return com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.grid(
                ((DeviceViewPageAdapter) pager.getAdapter()).getItem(index).getView());
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", 2)).setup().get();
    }

    /** the packages the materials page offers in its join dialog */
    private static List<?> joinable(HomeMaterialsFragment page) throws Exception {
        ViewPager pager = page.getView().findViewById(R.id.vpViews);
        // The field belongs to the materials child on pager page 0, which supplies the join
        // dialog's package list.
        Field packages = HomeMaterialsChildFragment.class.getDeclaredField("mMaterialsPackages");
        packages.setAccessible(true);
        // The list object held at this moment is returned, so later polls on it pass only if
        // reloads fill that same list.
        return (List<?>) packages.get(((DeviceViewPageAdapter) pager.getAdapter()).getItem(0));
    }

    private static String name(RecyclerView grid, int position) {
        return ((TextView) card(grid, position).findViewById(R.id.materialName)).getText().toString();
    }

    @Test
    public void storageGridPagingPackingPlayAndAddLocalFiles() throws Exception {
        signInWithDevice("pl_mats", 7701);
        AccountApi.User account = AccountApi.USERS.get("pl_mats");
        // 256 MB of storage against the 1.00GB total shown gives 25.00% and a seek bar at 25.
        account.storage = 256L * 1024 * 1024;
        // 21 materials plus dup7701.mp4 make 22, more than the first load of 20.
        for (int i = 1; i <= 21; i++) material("pl_mats", 7710 + i, String.format("m%02d.mp4", i));
        material("pl_mats", 7740, "dup7701.mp4");
        PlaylistApi.Package old = new PlaylistApi.Package();
        old.id = 7741;
        old.owner = "pl_mats";
        old.name = "oldpack";
        PlaylistApi.PACKAGES.put(old.id, old);
        HomeActivity home = home();
        HomeMaterialsFragment page = materialsPage(home);
        View root = page.getView();
        assertTrue(TestUi.later(() -> "25.00%".equals(((TextView) root.findViewById(R.id.capacityText)).getText().toString())));
        assertEquals("256.00MB/1.00GB", ((TextView) root.findViewById(R.id.allCapacityText)).getText().toString());
        assertEquals(25, ((SeekBar) root.findViewById(R.id.capacityBar)).getProgress());

        RecyclerView grid = grid(page, 0);
        assertTrue(TestUi.later(() -> count(grid) == 20));
        // dup7701.mp4 was added last and shows first.
        assertEquals("dup7701.mp4", name(grid, 0));
        // Scrolling to the bottom triggers the second load, which adds the remaining 2 cards.
        grid.scrollBy(0, 100000);
        assertTrue(TestUi.later(() -> count(grid) == 22));
        // packing after the second page: the join dialog still lists every package
        card(grid, 21).findViewById(R.id.selectorView).performClick();
        home.findViewById(R.id.addPackageLayout).performClick();
        ((EditText) dialog(home, JoinMaterialPackageDialog.class).getView().findViewById(R.id.dialogs_edit)).setText("fresh");
        press(home, JoinMaterialPackageDialog.class, true);
        assertTrue(TestUi.later(() -> home.getString(R.string.dl_add_success).equals(ShadowToast.getTextOfLatestToast())));
        List<?> joinable = joinable(page);
        // Two packages, oldpack and the new fresh, show that the list was reloaded after packing
        // from a card that came in the second load.
        assertTrue(TestUi.later(() -> joinable.size() == 2));

        // a video material plays
        card(grid, 1).findViewById(R.id.materialImg).performClick();
        Activity player = TestUi.next(home);
        assertEquals(VideoPlayActivity.class, player.getClass());
        // Card 1 is m21, material 7731, and the player receives that material's url.
        assertEquals(PlaylistApi.MATERIALS.get(7731).url, player.getIntent().getStringExtra("url"));
        assertTrue(TestUi.later(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE));

        // local files: one becomes a material, one whose name is taken does not; the grid reloads
        File dir = Files.createTempDirectory("pl").toFile();
        File fresh = new File(dir, "new7701.mp4"), dup = new File(dir, "dup7701.mp4");
        Files.write(fresh.toPath(), new byte[3000]);
        Files.write(dup.toPath(), new byte[10]);
        pick(home, root, fresh, dup);
        assertTrue(TestUi.later(() -> count(grid) == 20 && "new7701.mp4".equals(name(grid, 0))));
        // Storage grows by exactly 3000, the size of new7701.mp4, so the 10-byte duplicate was not
        // counted.
        assertEquals(256L * 1024 * 1024 + 3000, account.storage);
        assertTrue(UploadManager.getInstance().getAllSource().stream().anyMatch(u -> u.name.equals("dup7701.mp4") && u.result == -1));
        // 22 seeded materials plus new7701.mp4 make 23.
        assertEquals(23, PlaylistApi.MATERIALS.values().stream().filter(m -> m.owner.equals("pl_mats")).count());
    }

    private static void pick(HomeActivity home, View page, File... files) {
        page.findViewById(R.id.addMaterialBtn).performClick();
        // The picker opens from the add button's AddSourceDialog, option 2.
        dialog(home, AddSourceDialog.class).getView().findViewById(R.id.dialogs_option_2).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The result goes to HomeActivity, which starts the uploads.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    @Test
    public void renameAddToPackagesAndDeleteSelected() throws Exception {
        signInWithDevice("pl_matsel", 7702);
        material("pl_matsel", 7751, "a.mp4");
        material("pl_matsel", 7752, "b.mp4");
        material("pl_matsel", 7753, "c.mp4");
        PlaylistApi.Package old = new PlaylistApi.Package();
        old.id = 7754;
        old.owner = "pl_matsel";
        old.name = "old";
        PlaylistApi.PACKAGES.put(old.id, old);
        HomeActivity home = home();
        HomeMaterialsFragment page = materialsPage(home);
        RecyclerView grid = grid(page, 0);
        assertTrue(TestUi.later(() -> count(grid) == 3));

        // rename c: the dialog shows it without its extension, which is kept
        card(grid, 0).findViewById(R.id.selectorView).performClick();
        home.findViewById(R.id.editNameLayout).performClick();
        EditText edit = dialog(home, EditDialog.class).getView().findViewById(R.id.dialogs_edit);
        assertEquals("c", edit.getText().toString());
        edit.setText("new c");
        press(home, EditDialog.class, true);
        // The name entered, "new c", is saved with its space turned into an underscore and the
        // kept .mp4 added back.
        assertTrue(TestUi.later(() -> "new_c.mp4".equals(name(grid, 0))));
        assertEquals("new_c.mp4", PlaylistApi.MATERIALS.get(7753).name);

        // b and a into a new package
        card(grid, 1).findViewById(R.id.selectorView).performClick();
        card(grid, 2).findViewById(R.id.selectorView).performClick();
        home.findViewById(R.id.addPackageLayout).performClick();
        ((EditText) dialog(home, JoinMaterialPackageDialog.class).getView().findViewById(R.id.dialogs_edit)).setText("pk");
        press(home, JoinMaterialPackageDialog.class, true);
        assertTrue(TestUi.later(() -> home.getString(R.string.dl_add_success).equals(ShadowToast.getTextOfLatestToast())));
        PlaylistApi.Package pk = PlaylistApi.PACKAGES.values().stream().filter(p -> p.name.equals("pk")).findFirst().get();
        // Package contents keep the order of selection, b (7752) before a (7751).
        assertEquals(Arrays.asList(7752, 7751), new ArrayList<>(pk.counts.keySet()));
        // The packages page, pager index 1, now holds old and pk.
        assertTrue(TestUi.later(() -> count(grid(page, 1)) == 2));
        // the join dialog lists the materials page's own copy, reloaded on the same event by a request of its own
        List<?> joinable = joinable(page);
        assertTrue(TestUi.later(() -> joinable.size() == 2));

        // new_c into the existing package
        ShadowToast.reset();
        card(grid, 0).findViewById(R.id.selectorView).performClick();
        home.findViewById(R.id.addPackageLayout).performClick();
        ListView packages = dialog(home, JoinMaterialPackageDialog.class).getView().findViewById(R.id.dialogs_list);
        // The existing package old is the last entry of the dialog list.
        int oldAt = packages.getAdapter().getCount() - 1;
        assertEquals("old", packages.getAdapter().getItem(oldAt));
        packages.performItemClick(null, oldAt, oldAt);
        assertTrue(TestUi.later(() -> old.counts.containsKey(7753)
                && home.getString(R.string.dl_add_success).equals(ShadowToast.getTextOfLatestToast())));

        // delete a
        card(grid, 2).findViewById(R.id.selectorView).performClick();
        home.findViewById(R.id.deleteLayout).performClick();
        press(home, TipsDialogFragment.class, true);
        assertTrue(TestUi.later(() -> count(grid) == 2));
        assertNull(PlaylistApi.MATERIALS.get(7751));
        // Deleting material 7751 also drops it from pk, leaving only 7752.
        assertEquals(Arrays.asList(7752), new ArrayList<>(pk.counts.keySet()));
    }

    /** the upload state of that file name: 1 uploading, 0 done, -1 failed */
    private static int upload(String name) {
        // get() throws if no upload with that name was ever queued.
        return UploadManager.getInstance().getAllSource().stream().filter(u -> u.name.equals(name)).findFirst().get().result;
    }

    @Test
    public void failedUploadsEndAndLaterOnesGoOn() throws Exception {
        signInWithDevice("pl_upfail", 7704);
        HomeActivity home = home();
        View root = materialsPage(home).getView();
        File dir = Files.createTempDirectory("pl").toFile();
        File a = new File(dir, "a7704.mp4"), b = new File(dir, "b7704.mp4"), c = new File(dir, "c7704.mp4");
        for (File f : new File[]{a, b, c}) Files.write(f.toPath(), new byte[100]);
        // no signed url
        Map<String, String> saved = TestUi.expireTokens();
        pick(home, root, a);
        assertTrue(TestUi.later(() -> upload("a7704.mp4") == -1));
        CloudServer.TOKENS.putAll(saved);
        // the name check does not reach the server
        String host = Url.BASE_USER_HOST_IP;
        // Port 1 on localhost refuses the connection, so b fails at the name check before
        // uploading.
        Url.BASE_USER_HOST_IP = "http://127.0.0.1:1/";
        pick(home, root, b);
        assertTrue(TestUi.later(() -> upload("b7704.mp4") == -1));
        Url.BASE_USER_HOST_IP = host;
        pick(home, root, c);
        // c succeeds once the host is restored, showing that earlier failures do not stop later
        // uploads.
        assertTrue(TestUi.later(() -> upload("c7704.mp4") == 0));
        // Waits for remaining background work so it does not spill into the next test.
        TestUi.settle();
    }

    /** A package of the user on the stand-in. */
    static void pack(String user, int id) {
        PlaylistApi.Package p = new PlaylistApi.Package();
        p.id = id;
        p.owner = user;
        p.name = "p" + id;
        PlaylistApi.PACKAGES.put(id, p);
    }

    /** A load-more that fails ends its loading and is asked again by the next one: the grid of 20 grows to all. */
    static void loadMoreFailsThenAgain(RecyclerView grid, int all) throws Exception {
        assertTrue(TestUi.later(() -> count(grid) == 20));
        TestUi.loadMoreFailsThenRetries(grid);
        assertTrue(TestUi.later(() -> count(grid) == all));
    }

    @Test
    public void failedLoadMoreAndViewCreatedAgain() throws Exception {
        signInWithDevice("pl_matfail", 7703);
        // 21 materials and 21 packages give each grid one full load of 20 plus one card left for
        // load more.
        for (int i = 1; i <= 21; i++) {
            material("pl_matfail", 7760 + i, "f" + i + ".mp4");
            pack("pl_matfail", 7790 + i);
        }
        HomeActivity home = home();
        HomeMaterialsFragment page = materialsPage(home);
        loadMoreFailsThenAgain(grid(page, 0), 21);
        // sourcesBtn switches the pager to the packages page before its load more is tested.
        page.getView().findViewById(R.id.sourcesBtn).performClick();
        loadMoreFailsThenAgain(grid(page, 1), 21);

        // the view created again: still two pages, each list loaded once from page 1
        FragmentManager fm = page.getFragmentManager();
        // Detaching and attaching with commitNow creates the page's view again at once.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        assertEquals(2, ((ViewPager) page.getView().findViewById(R.id.vpViews)).getAdapter().getCount());
        TestUi.settle();
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            // Each child shows 20, only the first load, so lists were neither duplicated nor
            // carried over past page 1.
            assertEquals(20, count(com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.playlist.PlSupport.grid(child.getView())));
        }
    }
}
