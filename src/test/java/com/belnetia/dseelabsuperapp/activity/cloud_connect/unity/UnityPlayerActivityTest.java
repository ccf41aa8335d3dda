/*
 * Tests the maker screen that hosts the Unity player. maker() sets the mode and materials in
 * UnityPresentHelper, clears the messages UnityPlayer has recorded, starts the activity and
 * advances the main looper 100 ms so that its start messages go out. sent() parses each recorded
 * message's third field as JSON. The tests check the order and contents of those start messages
 * and how long the loading dialog stays. They send the engine's save, selectFile, selectMaterial
 * and back requests through ReceiveUnityMessage. They also cover the two other ways into the
 * maker: from the mine tab and from a store item.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belnetia.dseelabsuperapp.Constant;
import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.HomeMineFragment;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.store.StoreListDetailsActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;
import com.belnetia.dseelabsuperapp.manager.InitManager;
import com.belnetia.dseelabsuperapp.utils.SPUtil;
import com.belnetia.dseelabsuperapp.widget.LoadingDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StoreApi;

/** The maker: loading until the engine is ready, the start messages, then the engine's requests. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /** the signed-in user's maker started as startUnityMaker starts it, after the engine said UnityReady */
    static UnityPlayerActivity maker(String mode, String materials) throws Exception {
        // the home screen, which every way into the maker passes, has set up the app's paths
        InitManager.getmInstance().init(RuntimeEnvironment.getApplication());
        // Mode and materials set here come back in the unityStartMode and selectMaterial start
        // messages.
        UnityPresentHelper.getInstance().setCurrentUnityData(mode, -1, materials);
        // Cleared so that sent() returns only this maker's messages.
        UnityPlayer.SENT_MESSAGES.clear();
        UnityPlayerActivity maker = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // 100 ms of simulated time is enough for the start messages to go out while the loading
        // dialog is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return maker;
    }

    static List<JSONObject> sent() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // Copies the list before iterating, so messages added meanwhile do not break the loop.
        // m[2] is the JSON body of each recorded send.
        for (String[] m : new ArrayList<>(UnityPlayer.SENT_MESSAGES)) list.add(new JSONObject(m[2]));
        return list;
    }

    @Test
    public void loadingUntilReadyThenTheStartMessages() throws Exception {
        TestUi.signIn("unity_start");
        UnityPlayerActivity maker = maker("template", "[{\"type\":4,\"id\":401,\"url\":\"u401\"}]");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        List<JSONObject> sent = sent();
        StringBuilder order = new StringBuilder();
        for (JSONObject m : sent) order.append(m.getString("message")).append(' ');
        // Seven messages in a fixed order, which the index reads below rely on: 1 mode, 2 token, 3
        // server, 4 path, 6 materials.
        assertEquals("language unityStartMode token server resourcePath layout selectMaterial ", order.toString());
        assertEquals("template", sent.get(1).getString("mode"));
        assertEquals(SPUtil.getInstance().getString("token_key", ""), sent.get(2).getString("token"));
        assertEquals("http://cn.cloud-host.example", sent.get(3).getString("server"));
        assertEquals(Constant.getCachePath(), sent.get(4).getString("path"));
        assertEquals(401, sent.get(6).getJSONArray("materials").getJSONObject(0).getInt("id"));
        // With the 100 ms already passed in maker(), 3.6 s of simulated time in all is enough for
        // the loading dialog to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(loading.isShowing());
    }

    @Test
    public void theEngineRequests() throws Exception {
        TestUi.signIn("unity_engine");
        // A home screen is running so that "back" from the maker can be shown to leave it open.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UnityPlayerActivity maker = maker("free", "");
        ShadowActivity shadow = shadowOf(maker);

        File video = new File(maker.getCacheDir(), "made.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // The engine asks to save a file it made. The file then appears in the video save folder
        // under the same name with its three bytes.
        maker.ReceiveUnityMessage("{\"message\":\"save\",\"url\":\"" + video.getPath() + "\"}");
        File saved = new File(Constant.getSaveVideoPath() + "made.mp4");
        assertTrue(TestUi.until(() -> maker.getString(R.string.dl_saved_to_album).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, saved.length());

        maker.ReceiveUnityMessage("{\"message\":\"selectFile\"}");
        // selectFile opens a content picker for a result, which the test answers with a small 4x4
        // JPEG.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File photo = new File(maker.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        JSONObject select = sent().get(sent().size() - 1);
        assertEquals("select", select.getString("message"));
        // The engine receives the path of a PNG written to the cache as photo1.png, not the picked
        // JPEG, and that file is not empty.
        assertEquals(new File(maker.getCacheDir(), "photo1.png").getPath(), select.getString("url"));
        assertTrue(new File(select.getString("url")).length() > 0);

        maker.ReceiveUnityMessage("{\"message\":\"selectMaterial\",\"type\":\"2\",\"mode\":\"free\"}");
        // selectMaterial with type "2" in free mode opens the picker with type 2 and style 0.
        assertEquals(SelectorMaterialActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, UnityPresentHelper.getInstance().getCurrentType());
        assertEquals(0, UnityPresentHelper.getInstance().getCurrentStyle());

        maker.ReceiveUnityMessage("{\"message\":\"back\"}");
        // "back" finishes only the maker.
        assertTrue(maker.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void toolFromTheMineTabAndDesignWithAStoreTemplate() throws Exception {
        TestUi.signIn("unity_entry");
        // Template mode with a material is set first, so entering the tool from the mine tab must
        // confirm leaving template mode.
        UnityPresentHelper.getInstance().setCurrentUnityData("template", 4, "[{\"type\":4,\"id\":401,\"url\":\"u401\"}]");
        // The extra type 3 is passed so the home screen holds the mine fragment whose helper3dView
        // is tapped below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", 3)).setup().get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMineFragment) f.getView().findViewById(R.id.helper3dView).performClick();
        }
        assertTrue(CreateDialogTest.confirm(home).contains(home.getString(R.string.dl_unity_mode_name_template)));
        // Cleared after confirming, so only the new maker's messages are counted.
        UnityPlayer.SENT_MESSAGES.clear();
        TestUi.next(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The tool maker has sent two messages by now, and the second carries mode 3dTool.
        assertEquals(2, sent().size());
        assertEquals("3dTool", sent().get(1).getString("mode"));

        StoreListDetailsActivity details = Robolectric.buildActivity(StoreListDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreListDetailsActivity.class).putExtra("id", 402)).setup().get();
        // The look button is visible only once the store item has loaded.
        assertTrue(TestUi.until(() -> details.findViewById(R.id.lookTv).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.lookTv).performClick();
        // The maker last ran in 3dTool mode, so the tip names the tool mode being left.
        assertTrue(CreateDialogTest.confirm(details).contains(home.getString(R.string.dl_unity_mode_name_tool)));
        UnityPlayer.SENT_MESSAGES.clear();
        TestUi.next(details);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("template", sent().get(1).getString("mode"));
        // Index 6 is the selectMaterial message, per the start order checked in the first test.
        JSONObject material = sent().get(6).getJSONArray("materials").getJSONObject(0);
        assertEquals(402, material.getInt("id"));
        // The URL's last segment is the catalogue title with spaces turned into underscores plus
        // .assetbundle; "Template 4" would give Template_4.assetbundle.
        assertEquals(StoreApi.CATALOGUE.get(402).title.replace(' ', '_') + ".assetbundle",
                material.getString("url").substring(material.getString("url").lastIndexOf('/') + 1));
    }
}
