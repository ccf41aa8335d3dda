/*
 * Checks both exits of the purchase result screen: back to an already running home screen, and on
 * to the purchased materials. Each test starts the result screen directly, with no extras.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.HomeActivity;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.mine.MineMaterialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The purchase result: where the materials are, back home, or on to the purchased materials. */
@RunWith(RobolectricTestRunner.class)
public class TransactionResultActivityTest {

    @Test
    public void backHome() throws Exception {
        // A home screen is started first so the test can show that going back finishes only the
        // result screen and leaves home running.
        HomeActivity home = (HomeActivity) HomeStoreFragmentTest.storeTab("resulthome").getActivity();
        TransactionResultActivity result = Robolectric.buildActivity(TransactionResultActivity.class).setup().get();
        // The tips text must name the purchased-materials place the user is sent to look in.
        assertTrue(TestUi.text(result, R.id.tips3).contains(result.getString(R.string.dl_mine_purchased_materials)));
        result.findViewById(R.id.backHomeView).performClick();
        assertTrue(result.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void onToThePurchasedMaterials() throws Exception {
        TestUi.signIn("resultmaterials");
        TransactionResultActivity result = Robolectric.buildActivity(TransactionResultActivity.class).setup().get();
        result.findViewById(R.id.lookMaterialView).performClick();
        assertTrue(TestUi.next(result) instanceof MineMaterialActivity);
        // The result screen closes itself after starting the materials screen, so pressing back
        // from there does not return to it.
        assertTrue(result.isFinishing());
    }
}
