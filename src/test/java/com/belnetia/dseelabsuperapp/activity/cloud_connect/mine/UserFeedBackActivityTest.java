/*
 * Tests how UserFeedBackActivity picks pictures and submits feedback. pick taps the grid's add
 * tile and answers the picker intent with a ClipData of small temporary files, recording their
 * text in mPicked. It then waits for the activity's loading dialog to close, which marks the end
 * of the uploads. Submitted feedback is read back from MineApi.FEEDBACK. Each picture id is turned
 * back into bytes through FileObjectApi, so the uploads can be compared with what was picked.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.FileObjectApi;
import standin.MineApi;

/** Feedback: empty text is refused; up to five pictures are uploaded and sent with the text. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedBackActivityTest {
    /**
     * Holds the picked files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Text of every real picture picked so far, in picking order. Its size also numbers the next
     * file, so file names stay unique across calls.
     */
    private final List<String> mPicked = new ArrayList<>();

    /** taps the add tile and picks pictures; true once their uploads ended */
    private boolean pick(UserFeedBackActivity feedback, int count) throws Exception {
        return pick(feedback, count, null);
    }

    /** the same, the picked pictures led by a file that is gone (its upload fails) */
    private boolean pick(UserFeedBackActivity feedback, int count, File gone) throws Exception {
        GridView grid = feedback.findViewById(R.id.pictureGridView);
        // Runs pending main-thread work so the grid has laid out its children before child 0 is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the add tile.
        grid.getChildAt(0).findViewById(R.id.imgContent).performClick();
        Intent picker = shadowOf(feedback).getNextStartedActivity();
        // When given, the missing file leads the clip, so its upload is the one that fails.
        ClipData clip = gone == null ? null : new ClipData("pictures", new String[]{"image/png"}, new ClipData.Item(Uri.fromFile(gone)));
        for (int i = 0; i < count; i++) {
            // Contents run "picture 0", "picture 1" and so on, so each upload can be matched by
            // its bytes.
            String text = "picture " + mPicked.size();
            File file = tmp.newFile("p" + mPicked.size() + ".png");
            Files.write(file.toPath(), text.getBytes());
            mPicked.add(text);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            // ClipData takes its first item when constructed; later items are appended.
            if (clip == null) clip = new ClipData("pictures", new String[]{"image/png"}, item);
            else clip.addItem(item);
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the clip as the OK result of the picker request started by the tap above.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, result);
        // True only if the dialog closes within TestUi.until's wait.
        return TestUi.until(() -> !feedback.mLoadingDialog.isShowing());
    }

    @Test
    public void textWithPicturesIsSubmitted() throws Exception {
        TestUi.signIn("mine-feedback");
        UserFeedBackActivity feedback = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.userFeedbackEdit);
        feedback.findViewById(R.id.commitBtn).performClick();
        // Submitting with no text marks the edit box with the red frame.
        assertEquals(R.drawable.line_block_red_bg, shadowOf(text.getBackground()).getCreatedFromResId());

        assertTrue(pick(feedback, 3));
        assertTrue(pick(feedback, 2));
        GridView grid = feedback.findViewById(R.id.pictureGridView);
        // 3 + 2 pictures make five, and at five the grid holds the pictures with no add tile.
        assertEquals(5, grid.getAdapter().getCount()); // five pictures, no add tile
        // Picking uploads the files but sends no feedback yet.
        assertNull(MineApi.FEEDBACK.get("mine-feedback"));

        text.setText("The fan hums");
        feedback.findViewById(R.id.commitBtn).performClick();
        assertTrue(TestUi.until(() -> feedback.isFinishing()));
        assertEquals(feedback.getString(R.string.dl_submit_success), ShadowToast.getTextOfLatestToast());
        MineApi.Feedback sent = MineApi.FEEDBACK.get("mine-feedback").get(0);
        assertEquals("The fan hums", sent.content);
        List<String> uploaded = new ArrayList<>();
        for (int id : sent.pictureIds) uploaded.add(new String(FileObjectApi.bytes(id)));
        // Upload order may differ from pick order. Sorting puts "picture 0" to "picture 4" back in
        // the order mPicked holds them.
        uploaded.sort(null);
        assertEquals(mPicked, uploaded);
    }

    @Test
    public void removingAPictureWhoseUploadFailedKeepsTheOthers() throws Exception {
        TestUi.signIn("mine-feedback-gone");
        UserFeedBackActivity feedback = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
        // The clip is the missing file followed by one real picture.
        assertTrue(pick(feedback, 1, new File(tmp.getRoot(), "gone.png")));
        GridView grid = feedback.findViewById(R.id.pictureGridView);
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the tile at grid position 1. The feedback sent afterwards must carry exactly the
        // real picture's upload.
        grid.getChildAt(1).findViewById(R.id.imgCancel).performClick();
        ((EditText) feedback.findViewById(R.id.userFeedbackEdit)).setText("One picture");
        feedback.findViewById(R.id.commitBtn).performClick();
        assertTrue(TestUi.until(() -> feedback.isFinishing()));
        List<Integer> sent = MineApi.FEEDBACK.get("mine-feedback-gone").get(0).pictureIds;
        assertEquals(1, sent.size());
        assertEquals(mPicked.get(0), new String(FileObjectApi.bytes(sent.get(0))));
    }
}
