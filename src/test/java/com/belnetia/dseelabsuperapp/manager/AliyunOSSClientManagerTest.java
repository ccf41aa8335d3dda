/*
 * Uploads a small file through the AliyunOSSClientManager singleton against CloudServer, then
 * fetches the stored bytes by the returned id. It repeats the upload with an empty access token to
 * see the failure result. The upload helper registers a callback, starts the upload and polls the
 * main looper until the callback has run. The account and token must be set on HttpManager2 before
 * the upload.
 */
package com.belnetia.dseelabsuperapp.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnetia.dseelabsuperapp.net.HttpManager2;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountApi;
import standin.CloudServer;
import standin.FileObjectApi;

/** The picture upload that the avatar and the feedback pictures rest on, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AliyunOSSClientManagerTest {
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** {success, id} of one upload */
    private static int[] upload(String path) throws InterruptedException {
        List<int[]> results = new ArrayList<>();
        // The singleton holds one callback, so each call replaces the previous test's listener.
        AliyunOSSClientManager.getInstance().setOnUploadFile((success, id) -> results.add(new int[]{success ? 1 : 0, id}));
        AliyunOSSClientManager.getInstance().upLoadFile(path);
        // The helper polls at most 200 rounds of 25 ms, about 5 s. Each round idles the main
        // looper so that callbacks posted to it can run.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback per upload: a second report would fail here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void uploadsAPictureAndHandsBackItsId() throws Exception {
        CloudServer.start();
        AccountApi.addUser("oss-fan", "secret");
        HttpManager2.getInstance().setAccessToken(AccountApi.login("oss-fan"));
        // The file name contains a space, so the upload must cope with such paths.
        File picture = tmp.newFile("my avatar.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);

        int[] result = upload(picture.getPath());
        assertEquals(1, result[0]);
        // The id names the stored object, and FileObjectApi.bytes returns its content for
        // comparison byte for byte.
        assertArrayEquals(bytes, FileObjectApi.bytes(result[1]));

        // logged out, the cloud signs nothing: failure, and no id
        HttpManager2.getInstance().setAccessToken("");
        // A failed upload reports success 0 with id -1.
        assertArrayEquals(new int[]{0, -1}, upload(picture.getPath()));
    }
}
