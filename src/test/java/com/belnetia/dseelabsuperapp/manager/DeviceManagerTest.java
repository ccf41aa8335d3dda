package com.belnetia.dseelabsuperapp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.belnetia.dseelabsuperapp.model.info.DCDeviceConfig;
import com.belnetia.dseelabsuperapp.model.info.SsdpDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.FanDevice;

/** DeviceManager against the fan stand-in, called the way the direct-connect screens call it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static final String NAME = "BelneTia_60H_0001";
    private static final String PASSWORD = "12345678";
    private static final int LOCALHOST = 0x0100007F; // 127.0.0.1 as DhcpInfo holds it

    /**
     * getmInstance returns one shared object, so its connection state carries across tests unless
     * tearDown disconnects it.
     */
    private final DeviceManager dm = DeviceManager.getmInstance();
    private FanDevice fan;

    /**
     * Receives the search results posted on EventBus as a List<SsdpDevice>; found stays null until
     * they arrive.
     */
    public static class Search {
        List<SsdpDevice> found;

        @Subscribe
        public void handleEvent(List<SsdpDevice> devices) {
            found = devices;
        }
    }

    @After
    public void tearDown() {
        // Disconnects before stopping the fan so the manager closes its own socket first.
        dm.disConnect();
        fan.stop();
    }

    private void startFan(boolean sta) throws Exception {
        fan = new FanDevice(NAME, PASSWORD, sta);
        fan.start();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOCALHOST;
        dhcp.gateway = LOCALHOST;
        dhcp.netmask = 0x000000FF; // 255.0.0.0: broadcast 127.255.255.255
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /**
     * Idles the main looper every 10 ms until done holds, failing with "no callback" after 10 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no callback", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs one DeviceManager call and returns {result, data} once its listener ran. */
    private static Object[] call(Consumer<DeviceManager.OnDoingListener> request) throws InterruptedException {
        // reply[0] stays null until the listener runs and then holds the boxed result, so it marks
        // completion as well as the outcome.
        Object[] reply = new Object[2];
        request.accept((result, data) -> {
            reply[0] = result;
            reply[1] = data;
        });
        await(() -> reply[0] != null);
        return reply;
    }

    private int connect(String ip, String psw) throws InterruptedException {
        // 99 is a value no connect code takes, so waiting for a change means the callback ran.
        int[] code = {99};
        // A null ip takes the overload with no address or password, which the access-point test
        // uses to reach the gateway.
        if (ip == null) {
            dm.createCmdSocket((e, i, p, c) -> code[0] = c);
        } else {
            dm.createCmdSocket(ip, psw, (e, i, p, c) -> code[0] = c);
        }
        await(() -> code[0] != 99);
        return code[0];
    }

    @Test
    public void staFindsTheFanAndChecksItsPassword() throws Exception {
        startFan(true);
        Search search = new Search();
        EventBus.getDefault().register(search);
        // The search result arrives only through EventBus, caught by the registered Search.
        dm.getDeviceNameLists();
        await(() -> search.found != null);
        EventBus.getDefault().unregister(search);
        assertEquals(1, search.found.size());
        SsdpDevice device = search.found.get(0);
        assertEquals(NAME, device.name);
        // checkConnectDevice accepts the fan's own name in station mode.
        assertTrue(dm.checkConnectDevice(device.name, true));

        // A wrong password gives -2 and leaves the manager disconnected; the right one then
        // connects with 0 on the same manager.
        assertEquals(-2, connect(device.ip, "87654321"));
        assertFalse(dm.isConnectSuccess());
        assertEquals(0, connect(device.ip, PASSWORD));
        assertTrue(dm.isConnectSuccess());
        assertTrue(dm.isStaMode());
        assertEquals("127.0.0.1", dm.getDeviceIPAddr());
    }

    @Test
    public void apConnectsToTheGatewayAndPauses() throws Exception {
        startFan(false);
        // In access-point mode a name that is not the fan's is refused.
        assertFalse(dm.checkConnectDevice("HomeWifi", false));
        assertTrue(dm.checkConnectDevice(NAME, false));
        // Connects with 0 although no IP or password is passed.
        assertEquals(0, connect(null, null));
        assertFalse(dm.isStaMode());

        // The fan reports playerStatus 3 at first; after StopPlay succeeds it reports 0.
        assertEquals(3, ((DCDeviceConfig) call(dm::getDeviceStatus)[1]).playerStatus);
        assertEquals(true, call(l -> dm.sendControlCmd(DeviceManager.CmdEnum.StopPlay, 0, 0, l))[0]);
        assertEquals(0, ((DCDeviceConfig) call(dm::getDeviceStatus)[1]).playerStatus);
    }

    @Test
    public void playListFileIsWrittenAndReadBack() throws Exception {
        startFan(true);
        assertEquals(0, connect("127.0.0.1", PASSWORD));
        // PlayListIndex with argument 2 returns a file name as data, which updateFile then
        // overwrites.
        String name = (String) call(l -> dm.sendControlCmd(DeviceManager.CmdEnum.PlayListIndex, 0, 2, l))[1];
        // Rows end with CRLF and fields end with commas. CurrentVideos must return the text
        // unchanged.
        String text = "a.mp4,1024,2,\r\nb.mp4,2048,0,7,\r\n";

        assertEquals(true, call(l -> dm.updateFile(name, text, l))[0]);
        assertEquals(text, call(l -> dm.sendControlCmd(DeviceManager.CmdEnum.CurrentVideos, 0, 4, l))[1]);
    }

    @Test
    public void uploadReportsProgressAndLandsOnTheFan() throws Exception {
        startFan(true);
        assertEquals(0, connect("127.0.0.1", PASSWORD));
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 300 KB of zeros is large enough for more than two progress reports.
            out.write(new byte[300 * 1024]);
        }
        List<Integer> percents = new ArrayList<>();
        boolean[] failed = {false};
        dm.uploadFile(file.getPath(), (result, percent) -> {
            // failed latches any false result, so a later success cannot hide an earlier failure.
            failed[0] |= !result;
            percents.add(percent);
        });
        // Waits until a failure or a report of 100 percent.
        await(() -> failed[0] || percents.contains(100));
        assertFalse(failed[0]);
        assertTrue(percents.size() > 2);
        // Each reported percent is strictly greater than the one before.
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.get(i) > percents.get(i - 1));

        String videos = (String) call(l -> dm.sendControlCmd(DeviceManager.CmdEnum.AllVideo, 0, 4, l))[1];
        // The AllVideo list must start with the file's name, ';', its size 307200 (300 * 1024) and
        // ';'.
        assertTrue(videos, videos.startsWith(file.getName() + ";" + 300 * 1024 + ";"));
    }

    @Test
    public void aLostFanFailsTheCommandAndDropsTheConnection() throws Exception {
        startFan(true);
        assertEquals(0, connect("127.0.0.1", PASSWORD));
        // The fan is stopped while connected. The next command fails with false, and the manager
        // marks itself disconnected.
        fan.stop();
        assertEquals(false, call(l -> dm.sendControlCmd(DeviceManager.CmdEnum.StopPlay, 0, 0, l))[0]);
        assertFalse(dm.isConnectSuccess());
    }
}
