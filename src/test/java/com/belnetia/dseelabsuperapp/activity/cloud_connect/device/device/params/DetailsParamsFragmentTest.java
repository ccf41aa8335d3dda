/*
 * Checks the parameters page of a device's details screen. It reads storage, IP and version texts
 * from the device record. It shows an update icon only for a part the cloud offers something newer
 * for, and starts that update after a confirmation dialog. An accepted firmware update leaves the
 * offered version on the record and brings up the core update icon, whose offer comes from the
 * shared AccountApi.LATEST_VERSION. A second test makes the page's loads fail by expiring the
 * tokens and checks the refresh spinner still stops.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.params;

import static com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceTabSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.TestUi;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.device.device.DeviceDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AccountApi;
import standin.CloudServer;
import standin.DeviceApi;

/** The parameters page: storage, IP and versions, and the updates the cloud offers, started from there. */
@RunWith(RobolectricTestRunner.class)
public class DetailsParamsFragmentTest {

    @After
    public void close() throws Exception {
        // LATEST_VERSION is a static field shared by every test in the run, so it goes back to 0
        // before closeAll to keep later tests from seeing a core update offer.
        AccountApi.LATEST_VERSION = 0;
        closeAll();
    }

    @Test
    public void showsParametersAndStartsOfferedUpdates() throws Exception {
        TestUi.signIn("dp_params");
        DeviceApi.Device d = device("dp_params", 78001, "BelneTia_PR1", "Params");
        d.storage = "3.2G/16G";
        d.ip = "10.0.0.7";
        d.fpgaVersion = "F2.0";
        // An FPGA offer with id 901 and version F2.1; its id is what the recorded update string
        // carries.
        d.fpgaOffer = DeviceApi.offer(901, "F2.1", "Sharper picture");
        DeviceDetailsActivity details = details();
        // Set after the details screen exists but before the parameters page loads, so the page's
        // version check sees 5.
        AccountApi.LATEST_VERSION = 5; // a newer core than version 1
        details.findViewById(R.id.paramsBtn).performClick();
        View page = fragment(details, DetailsParamsFragment.class).getView();
        assertTrue(TestUi.later(() -> TestUi.text(page, R.id.ipText).equals("10.0.0.7")));
        assertEquals("3.2G/16G", TestUi.text(page, R.id.capacityText));
        assertEquals("F2.0", TestUi.text(page, R.id.fpgaText));
        assertEquals("M1.0", TestUi.text(page, R.id.bottomPlateVersionTv));
        // Only the part with an offer gets its icon: the FPGA's shows and the one below stays
        // GONE.
        assertTrue(TestUi.later(() -> page.findViewById(R.id.upload1Img).getVisibility() == View.VISIBLE));
        assertTrue(TestUi.later(() -> page.findViewById(R.id.upload2Img).getVisibility() == View.GONE));
        page.findViewById(R.id.upload1Img).performClick();
        // answerTips confirms the dialog that the icon's click opens.
        answerTips(details, true);
        assertTrue(TestUi.later(() -> d.updates.contains("firmware:901")));
        assertTrue(TestUi.later(() -> details.getString(R.string.dl_task_status_processing).equals(ShadowToast.getTextOfLatestToast())));
        // After the accepted update the record holds the offered version instead of F2.0.
        assertEquals("F2.1", d.fpgaVersion);
        // The core update icon is awaited only after the firmware one has been handled.
        assertTrue(TestUi.later(() -> page.findViewById(R.id.upload3Img).getVisibility() == View.VISIBLE));
        page.findViewById(R.id.upload3Img).performClick();
        answerTips(details, true);
        assertTrue(TestUi.later(() -> d.updates.contains("core:0")));
    }

    @Test
    public void failedLoadsEndTheSpinner() throws Exception {
        TestUi.signIn("dp_fail");
        device("dp_fail", 78101, "BelneTia_PR2", "Params");
        DeviceDetailsActivity details = details();
        // expireTokens returns the tokens it took away; they are put back at the end so the server
        // accepts this user again.
        Map<String, String> saved = TestUi.expireTokens();
        details.findViewById(R.id.paramsBtn).performClick();
        SwipeRefreshLayout refresh = fragment(details, DetailsParamsFragment.class).getView().findViewById(R.id.refreshLayout);
        // settle lets the failing loads finish before the spinner is checked.
        TestUi.settle();
        assertFalse(refresh.isRefreshing());
        CloudServer.TOKENS.putAll(saved);
    }
}
