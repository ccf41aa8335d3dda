/*
 * Edits each field of the profile screen and checks that both the server's user record and a
 * freshly opened profile show the change. open builds MineDataActivity and waits for the cloud
 * profile to fill its rows; row reads a row's text; saved waits until a field of the
 * AccountApi.User record has the expected value. Text fields go through an edit screen, list
 * fields through a list screen, the region through a two-step picker, and the birthday through a
 * date dialog. The avatar is uploaded and compared byte for byte with what FileObjectApi stored. A
 * further test shows that a birthday picked before the profile loaded is not sent.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.widget.UserItem;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountApi;
import standin.CloudServer;
import standin.FileObjectApi;

/** The profile: each field edited on its screen is saved to the cloud and shows when the profile is opened again. */
@RunWith(RobolectricTestRunner.class)
public class MineDataActivityTest {
    /**
     * Holds the picture file for the avatar test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the profile screen, once the cloud's profile is shown */
    static MineDataActivity open() {
        MineDataActivity data = Robolectric.buildActivity(MineDataActivity.class).setup().get();
        // The birthday row is used as the sign that the profile has arrived, so every user opened
        // this way must already have a birthday text.
        assertTrue(TestUi.until(() -> !row(data, R.id.birthdayLayout).isEmpty()));
        return data;
    }

    static String row(Activity activity, int id) {
        // Reads the text a profile row shows, as opposed to its label.
        return ((UserItem) activity.findViewById(id)).getContent();
    }

    private static void saved(BooleanSupplier condition) {
        assertTrue(TestUi.until(condition));
    }

    @Test
    public void nicknameJobAndSignature() throws Exception {
        AccountApi.User user = TestUi.signIn("mine-data-text");
        MineDataActivity data = open();
        // rows, texts and the user fields read in the check below are parallel arrays with the
        // same index.
        int[] rows = {R.id.nameLayout, R.id.occupationLayout, R.id.signatureLayout};
        String[] texts = {"Nova", "Pilot", "Hello fans"};
        for (int i = 0; i < rows.length; i++) {
            data.findViewById(rows[i]).performClick();
            Activity edit = TestUi.next(data);
            ((EditText) edit.findViewById(R.id.editTv)).setText(texts[i]);
            edit.findViewById(R.id.completeBtn).performClick();
            assertTrue(edit.isFinishing());
            // i is copied into an effectively final variable so that the lambda can use it.
            int field = i;
            // The array picks the server field matching row i: nickname, job, then signature.
            saved(() -> texts[field].equals(new String[]{user.nickname, user.job, user.signature}[field]));
        }
        MineDataActivity reload = open();
        for (int i = 0; i < rows.length; i++) assertEquals(texts[i], row(reload, rows[i]));
    }

    @Test
    public void genderIndustryAndEducation() throws Exception {
        AccountApi.User user = TestUi.signIn("mine-data-list");
        MineDataActivity data = open();
        int[] rows = {R.id.genderLayout, R.id.industryLayout, R.id.educationLayout};
        int[] picks = {0, 2, 1};
        String[] texts = {data.getString(R.string.dl_gender_male), data.getString(R.string.dl_finance), data.getString(R.string.dl_graduate)};
        // The server keeps the gender as "1" for the male pick at position 0, but keeps the
        // industry and the education as the labels shown.
        String[] server = {"1", texts[1], texts[2]};
        for (int i = 0; i < rows.length; i++) {
            data.findViewById(rows[i]).performClick();
            Activity list = TestUi.next(data);
            ((ListView) list.findViewById(R.id.dataListView)).performItemClick(null, picks[i], picks[i]);
            assertTrue(list.isFinishing());
            int field = i;
            // The gender is turned into a string so that all three fields compare as text.
            saved(() -> server[field].equals(new String[]{String.valueOf(user.gender), user.trade, user.educationBackground}[field]));
        }
        MineDataActivity reload = open();
        for (int i = 0; i < rows.length; i++) assertEquals(texts[i], row(reload, rows[i]));
    }

    @Test
    public void regionIsProvinceThenCity() throws Exception {
        AccountApi.User user = TestUi.signIn("mine-data-region");
        MineDataActivity data = open();
        data.findViewById(R.id.areaLayout).performClick();
        Intent start = shadowOf(data).getNextStartedActivity();
        ActivityController<MineDataProvinceCityActivity> picker = Robolectric.buildActivity(MineDataProvinceCityActivity.class, start).setup();
        ListView list = picker.get().findViewById(R.id.dataListView);
        // The picker first lists 6 provinces, loaded asynchronously, hence the wait.
        assertTrue(TestUi.until(() -> list.getAdapter().getCount() == 6));
        String province = (String) list.getAdapter().getItem(2);
        list.performItemClick(null, 2, 2);
        // the screen starts itself again; being singleTop, it gets the intent and lists the cities
        picker.newIntent(shadowOf(picker.get()).getNextStartedActivity());
        // After the province is chosen, the same list shows that province's 4 cities.
        assertTrue(TestUi.until(() -> list.getAdapter().getCount() == 4));
        String city = (String) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertTrue(picker.get().isFinishing());
        // The region is the province and city names joined without a separator, and the server
        // keeps that same string.
        assertEquals("Guangdong" + "Shenzhen", province + city);
        saved(() -> (province + city).equals(user.place));
        assertEquals(province + city, row(open(), R.id.areaLayout));
    }

    @Test
    public void birthdayFromThePicker() throws Exception {
        AccountApi.User user = TestUi.signIn("mine-data-birthday");
        MineDataActivity data = open();
        pickBirthday(data);
        // The birthday is stored as a number, and any positive value shows that it was sent.
        saved(() -> user.birthday > 0);
        // A reopened profile formats the stored birthday back into the picked date.
        assertEquals("1990-05-17", row(open(), R.id.birthdayLayout));
    }

    @Test
    public void unsetGenderStaysUnsetWhenTheNicknameIsSaved() throws Exception {
        AccountApi.User user = TestUi.signIn("mine-data-nogender");
        MineDataActivity data = open();
        // A user without a gender shows an empty gender row.
        assertEquals("", row(data, R.id.genderLayout));
        data.findViewById(R.id.nameLayout).performClick();
        Activity edit = TestUi.next(data);
        ((EditText) edit.findViewById(R.id.editTv)).setText("Nova");
        edit.findViewById(R.id.completeBtn).performClick();
        saved(() -> "Nova".equals(user.nickname));
        // Saving only the nickname must leave the gender at 0 and not set it to a default.
        assertEquals(0, user.gender);
    }

    @Test
    public void birthdayPickedBeforeTheProfileLoadedIsNotSaved() throws Exception {
        AccountApi.User user = TestUi.signIn("mine-data-notloaded");
        // Taking the tokens away makes the profile request fail, so the screen never gets its
        // profile.
        java.util.Map<String, String> saved = TestUi.expireTokens();
        MineDataActivity data = Robolectric.buildActivity(MineDataActivity.class).setup().get();
        TestUi.settle();
        // The tokens are put back before picking, so any refusal comes from the screen not holding
        // a loaded profile, not from the server.
        CloudServer.TOKENS.putAll(saved);
        pickBirthday(data);
        TestUi.settle();
        // The birthday stays 0, because nothing was sent.
        assertEquals(0, user.birthday);
    }

    @Test
    public void avatarIsPickedAndUploaded() throws Exception {
        AccountApi.User user = TestUi.signIn("mine-data-avatar");
        MineDataActivity data = open();
        data.findViewById(R.id.headIcon).performClick();
        Intent pick = shadowOf(data).getNextStartedActivity();
        // The avatar picker asks for any image type.
        assertEquals("image/*", pick.getType());
        File picture = tmp.newFile("face.png");
        // A real image from the app's resources is used, read relative to the module's directory,
        // so the upload gets valid bytes.
        byte[] bytes = Files.readAllBytes(new File("src/main/res/drawable/pic_headsculpture.png").toPath());
        Files.write(picture.toPath(), bytes);
        // Hands the screen the picked file as if the picker had returned it.
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        saved(() -> user.avatar != null);
        // The avatar address ends with the numeric file id after its last slash, which is used to
        // fetch the stored bytes.
        int id = Integer.parseInt(user.avatar.substring(user.avatar.lastIndexOf('/') + 1));
        assertArrayEquals(bytes, FileObjectApi.bytes(id));
    }

    /** picks 17 May 1990 in the birthday picker */
    private static void pickBirthday(MineDataActivity data) {
        data.findViewById(R.id.birthdayLayout).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) find(picker, DatePicker.class)).updateDate(1990, 4, 17);
        // The dialog's buttons share one parent; the one at index 1 confirms the date, as the
        // assertion below shows.
        ViewGroup buttons = (ViewGroup) find(picker, Button.class).getParent();
        buttons.getChildAt(1).performClick();
        assertEquals("1990-05-17", row(data, R.id.birthdayLayout));
    }

    /**
     * Depth-first search in pre-order: returns the first view of the given type, starting with the
     * view itself, or null if no view matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
