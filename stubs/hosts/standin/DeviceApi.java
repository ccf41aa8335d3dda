/*
 * Part of the cloud server stand-in (see CloudServer): each user's devices with their state, config,
 * play state, timing, Bluetooth list and firmware offers, and the tasks (mp/v3/task) that change them.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceApi {

    public static class Device {
        public int id;
        /** the user name of the account the device is bound to */
        public String owner;
        public String sn;
        public String name;
    }

    /** device id -> device */
    public static final Map<Integer, Device> DEVICES = new ConcurrentHashMap<>();

    public static void register() {
    }
}
