/*
 * Follows one material from the picker to its details screen. The test opens the first template in
 * the picker's first grid and checks its name, ownership text and like count against StoreApi's
 * catalogue. It then likes the material and taps the title bar's right button. Finally it reads
 * the material handed to the maker from UnityPresentHelper.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.help.UnityPresentHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StoreApi;

/** A material's details from the picker: shown, liked, not owned; "use" hands it to the maker. */
@RunWith(RobolectricTestRunner.class)
public class SelectorMaterialDetailsActivityTest {

    @Test
    public void detailsLikeAndUseInTheMaker() throws Exception {
        TestUi.signIn("unity_details");
        // Template mode with type 4 makes the picker's first page start with Template 4, the
        // catalogue's entry 404.
        UnityPresentHelper.getInstance().setCurrentUnityData("template", 4, "");
        SelectorMaterialActivity picker = Robolectric.buildActivity(SelectorMaterialActivity.class).setup().get();
        assertTrue(TestUi.until(() -> SelectorMaterialActivityTest.page(picker, 0).equals("4 Template 4")));
        // Tapping the item's image, not the whole row, opens the details screen.
        SelectorMaterialActivityTest.grid(picker, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.materialImg).performClick();
        SelectorMaterialDetailsActivity details = (SelectorMaterialDetailsActivity) TestUi.next(picker);

        // The like count is read before the screen shows it, so the tap below can be checked as
        // exactly one more.
        int likes = StoreApi.CATALOGUE.get(404).likes;
        assertTrue(TestUi.until(() -> TestUi.text(details, R.id.goodsName).equals("Template 4")));
        assertEquals(details.getString(R.string.dl_not_owned), TestUi.text(details, R.id.belnetiaStatusTv));
        assertEquals(String.valueOf(likes), TestUi.text(details, R.id.likeNumTv));

        details.findViewById(R.id.surportLayout).performClick();
        assertTrue(TestUi.until(() -> TestUi.text(details, R.id.likeNumTv).equals(String.valueOf(likes + 1))));
        // The like is also stored on the account, not just shown on screen.
        assertTrue(StoreApi.account("unity_details").likes.contains(404));

        details.findViewById(R.id.widget_title_right).performClick();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The chosen materials are kept as a JSON array string, which holds only this one
        // material.
        JSONArray chosen = new JSONArray(UnityPresentHelper.getInstance().getSelectorMaterials());
        assertEquals(1, chosen.length());
        assertEquals(404, chosen.getJSONObject(0).getInt("id"));
        assertEquals(4, chosen.getJSONObject(0).getInt("type"));
        // The URL ends in the id folder, then the title with spaces turned into underscores, then
        // .assetbundle.
        assertTrue(chosen.getJSONObject(0).getString("url").endsWith("/404/Template_4.assetbundle"));
        // "use" sets isInitUnity, which the picker's cancel leaves false.
        assertTrue(UnityPresentHelper.getInstance().isInitUnity);
    }
}
