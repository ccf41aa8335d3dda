/*
 * Part of the cloud server stand-in (see CloudServer): each user's devices with their state, config,
 * play state, timing, Bluetooth list and firmware offers, and the tasks (mp/v3/task) that change them.
 * FACTORY holds the devices made in the factory (SN -> device with its password and whether it is on
 * the cloud); binding one puts it into DEVICES under the user. A device reports its config when the
 * app asks (POST .../config) and it is online; an offline one never does.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceApi {

    public static final int NO_DEVICE = 4041, WRONG_DEVICE_PASSWORD = 4011, BOUND_ELSEWHERE = 4091;

    public static class Device {
        public int id;
        /** the user name of the account the device is bound to */
        public String owner;
        public String sn;
        public String name;
        public String comment = "";
        /** the factory password that binding asks for */
        public String password = "";
        /** 1 = connected to the cloud (online) */
        public int status = 1;
        public long activeTime = System.currentTimeMillis();
        /** power: 1 on, 0 off (deviceInfo.status) */
        public int power = 1;
        /** play state: 0 playing, 1 stopped */
        public int pause = 0;
        public int reboots;
        /** timing: begin/end "HH:mm:ss", timeZone the zone's index, zone its name */
        public int isTiming;
        public String begin = "00:00:00", end = "00:00:00", zone = "";
        public int timeZone;
        public String storage = "8G/16G", ip = "192.168.1.20", version = "1.0.0", fpgaVersion = "F1.0", mcuVersion = "M1.0";
        /** the fields of the app's DeviceConfig as the device reports them */
        public JsonObject config = defaultConfig();
        /** the Bluetooth devices in reach ({name, address}); a scan lists them in btList */
        public List<Map<String, String>> btNearby = new ArrayList<>();
        public List<Map<String, String>> btList;
        /** firmware offers (firmwareId, firmwareName, firmwareVersion, comment) or null; see offer() */
        public Map<String, Object> fpgaOffer, motherboardOffer;
        /** updates started: "firmware:<id>" or "core:<language>" */
        public List<String> updates = new ArrayList<>();
    }

    /** device id -> device */
    public static final Map<Integer, Device> DEVICES = new ConcurrentHashMap<>();
    /** the devices made in the factory: SN -> device (password, status); tests fill it */
    public static final Map<String, Device> FACTORY = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(5000);

    /** A factory-made device that can be bound with its SN and password. */
    public static Device make(String sn, String password, boolean online) {
        Device d = new Device();
        d.sn = sn;
        d.password = password;
        d.status = online ? 1 : 0;
        FACTORY.put(sn, d);
        return d;
    }

    /** A firmware offer as the update checks return it. */
    public static Map<String, Object> offer(int firmwareId, String version, String comment) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("firmwareId", firmwareId);
        f.put("firmwareName", "fw" + firmwareId);
        f.put("firmwareVersion", version);
        f.put("comment", comment);
        f.put("updateState", 0);
        return f;
    }

    static JsonObject defaultConfig() {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"mode", "testmode", "radius", "spreadvalue", "zone1_angle", "zone1_distance",
                "zone2_angle", "zone2_distance", "zone3_angle", "zone3_distance", "zone4_angle", "zone4_distance",
                "breath", "speaker", "startmotor", "rc", "secure", "motorspeed", "switch4G", "adver", "angle"}) {
            c.addProperty(k, 0);
        }
        c.addProperty("horOffset", 128);
        c.addProperty("verOffset", 128);
        c.addProperty("lighten", 50);
        c.addProperty("volume", 50);
        c.addProperty("switchtime", 5);
        c.addProperty("wifi", 0);
        return c;
    }

    public static void register() {
        String mp = "manage-platform/rest/";
        CloudServer.route("GET", mp + "v2/devices", call -> {
            String user = call.requireUser();
            String keys = call.str("keys") == null ? "" : call.str("keys").toLowerCase();
            List<Device> mine = new ArrayList<>();
            for (Device d : DEVICES.values()) {
                if (user.equals(d.owner) && (d.sn.toLowerCase().contains(keys)
                        || (d.name != null && d.name.toLowerCase().contains(keys)))) mine.add(d);
            }
            mine.sort((a, b) -> Integer.compare(a.id, b.id));
            return page(mine, call, true);
        });
        // the SNs made in the factory that start with the typed text and are not bound yet
        CloudServer.route("GET", mp + "v2/devices/{sn}", call -> {
            call.requireUser();
            List<Device> found = new ArrayList<>();
            for (Device d : FACTORY.values()) {
                if (d.owner == null && d.sn.toLowerCase().startsWith(call.vars.get("sn").toLowerCase())) found.add(d);
            }
            found.sort((a, b) -> a.sn.compareTo(b.sn));
            return page(found, call, false);
        });
        CloudServer.route("DELETE", mp + "v2/devices", call -> {
            String user = call.requireUser();
            for (int id : ids(call)) {
                Device d = own(user, id);
                DEVICES.remove(id);
                d.owner = null;
            }
            return null;
        });
        CloudServer.route("POST", mp + "v3/device", call -> {
            String user = call.requireUser();
            Device d = FACTORY.get(String.valueOf(call.str("deviceSn")));
            if (d == null) throw new CloudServer.ApiError(NO_DEVICE, "no such device");
            if (!d.password.equals(call.str("devicePss"))) throw new CloudServer.ApiError(WRONG_DEVICE_PASSWORD, "wrong device password");
            if (d.owner != null && !d.owner.equals(user)) throw new CloudServer.ApiError(BOUND_ELSEWHERE, "bound to another account");
            if (d.owner == null) {
                while (DEVICES.containsKey(d.id = NEXT_ID.incrementAndGet())) ;
                d.activeTime = System.currentTimeMillis();
            }
            d.owner = user;
            d.name = call.str("deviceName");
            d.comment = call.str("comment") == null ? "" : call.str("comment");
            DEVICES.put(d.id, d);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", d.id);
            data.put("status", d.status);
            return data;
        });
        CloudServer.route("PUT", mp + "v3/device/{id}", call -> {
            Device d = own(call);
            if (call.str("deviceName") != null) d.name = call.str("deviceName");
            if (call.str("comment") != null) d.comment = call.str("comment");
            return null;
        });
        // asks the device to report its config: only an online device answers
        CloudServer.route("POST", mp + "v2/device/{id}/config", call -> {
            own(call);
            return null;
        });
        CloudServer.route("GET", mp + "v2/device/{id}/config", call -> {
            Device d = own(call);
            JsonObject data = new JsonObject();
            data.addProperty("deviceId", d.id);
            data.addProperty("deviceSn", d.sn);
            if (d.status == 1) {
                JsonObject c = d.config.deepCopy();
                c.addProperty("deviceSn", d.sn);
                data.add("config", c);
            }
            return data;
        });
        CloudServer.route("GET", mp + "v2/device/{id}/playList", call -> {
            Device d = own(call);
            JsonObject info = new JsonObject();
            info.addProperty("id", d.id);
            info.addProperty("deviceSn", d.sn);
            info.addProperty("deviceName", d.name);
            info.addProperty("status", d.power);
            info.addProperty("pause", d.pause);
            info.addProperty("isTiming", d.isTiming);
            info.addProperty("begin", d.begin);
            info.addProperty("end", d.end);
            info.addProperty("timeZone", d.timeZone);
            info.addProperty("zone", d.zone);
            info.addProperty("storage", d.storage);
            info.addProperty("ip", d.ip);
            info.addProperty("version", d.version);
            info.addProperty("fpgaVersion", d.fpgaVersion);
            info.addProperty("mcuVersion", d.mcuVersion);
            JsonObject data = new JsonObject();
            data.add("deviceInfo", info);
            PlaylistApi.fillPlayList(d, data);
            return data;
        });
        // a scan: the device lists the Bluetooth devices in reach
        CloudServer.route("POST", mp + "v2/device/{id}/btList", call -> {
            Device d = own(call);
            d.btList = new ArrayList<>(d.btNearby);
            return null;
        });
        CloudServer.route("GET", mp + "v2/device/{id}/btList", call -> {
            Device d = own(call);
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("btList", d.btList);
            config.put("currBt", d.config.has("currBt") ? d.config.get("currBt").getAsString() : null);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("config", config);
            return data;
        });
        CloudServer.route("GET", mp + "v3/device/{id}/fpgaUpdate", call -> firmware(own(call).fpgaOffer));
        CloudServer.route("GET", mp + "v3/device/{id}/motherboardUpdate", call -> firmware(own(call).motherboardOffer));
        // starts the offered firmware (body "id") on the listed devices
        CloudServer.route("POST", mp + "v2/firmware/{any}/updateDevices", call -> {
            String user = call.requireUser();
            int firmwareId = call.integer("id", -1);
            for (int id : ids(call)) {
                Device d = own(user, id);
                if (d.fpgaOffer != null && firmwareId == (int) d.fpgaOffer.get("firmwareId")) {
                    d.fpgaVersion = (String) d.fpgaOffer.get("firmwareVersion");
                    d.fpgaOffer = null;
                } else if (d.motherboardOffer != null && firmwareId == (int) d.motherboardOffer.get("firmwareId")) {
                    d.mcuVersion = (String) d.motherboardOffer.get("firmwareVersion");
                    d.motherboardOffer = null;
                } else {
                    throw new CloudServer.ApiError(NO_DEVICE, "no such firmware offered");
                }
                d.updates.add("firmware:" + firmwareId);
            }
            return null;
        });
        // the device's app (core) update to the newest version
        CloudServer.route("POST", mp + "v2/firmware/updateDevice", call -> {
            String user = call.requireUser();
            for (int id : ids(call)) own(user, id).updates.add("core:" + call.integer("language", 0));
            return null;
        });
        CloudServer.route("POST", mp + "v3/task", call -> {
            String user = call.requireUser();
            int operation = call.integer("operation", -1);
            for (int id : ids(call)) apply(own(user, id), operation, call);
            PlaylistApi.onTask(call, operation);
            return null;
        });
    }

    /** What a task changes on the device itself (play-list operations are PlaylistApi's). */
    static void apply(Device d, int operation, CloudServer.Call call) {
        JsonObject c = d.config;
        switch (operation) {
            case 2: d.power = 1; break;
            case 3: d.power = 0; break;
            case 5:
                d.isTiming = 1;
                d.begin = call.str("begin");
                d.end = call.str("end");
                d.timeZone = call.integer("timeZone", 0);
                d.zone = call.str("zone");
                break;
            case 8: d.isTiming = 0; break;
            case 13:
                for (String k : new String[]{"angle", "horOffset", "verOffset", "mode", "testmode", "radius", "spreadvalue",
                        "zone1_angle", "zone1_distance", "zone2_angle", "zone2_distance", "zone3_angle", "zone3_distance",
                        "zone4_angle", "zone4_distance", "speaker", "breath", "startmotor", "volume", "lighten", "secure"}) {
                    // a device without a setting (-1) keeps it so
                    if (call.str(k) != null && !(c.has(k) && c.get(k).getAsInt() == -1)) c.addProperty(k, call.integer(k, 0));
                }
                break;
            case 15: d.pause = call.integer("pause", 0); break;
            case 24: c.addProperty("switchtime", call.integer("switchtime", 0)); break;
            case 25: c.addProperty("motorspeed", call.integer("motorspeed", 0)); break;
            case 26: c.addProperty("rc", call.integer("rc", 0)); break;
            case 30:
                c.addProperty("currBt", call.str("btAddress"));
                c.addProperty("btStatus", call.str("btName"));
                break;
            case 31: d.reboots++; d.power = 1; break;
            case 33: c.addProperty("wifi", call.integer("wifi", 0)); break;
            case 34: c.addProperty("switch4G", call.integer("switch4G", 0)); break;
            default: break;
        }
    }

    static Map<String, Object> firmware(Map<String, Object> offer) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("firmware", offer);
        return data;
    }

    /** the device {id} of the call's path, bound to the signed-in user */
    static Device own(CloudServer.Call call) throws CloudServer.ApiError {
        return own(call.requireUser(), Integer.parseInt(call.vars.get("id")));
    }

    static Device own(String user, int id) throws CloudServer.ApiError {
        Device d = DEVICES.get(id);
        if (d == null || !user.equals(d.owner)) throw new CloudServer.ApiError(NO_DEVICE, "no such device: " + id);
        return d;
    }

    /** deviceIds (a JSON list, or comma-separated) or else deviceId */
    static List<Integer> ids(CloudServer.Call call) {
        List<Integer> ids = new ArrayList<>();
        JsonElement e = call.params.get("deviceIds");
        if (e != null && e.isJsonArray()) {
            for (JsonElement i : (JsonArray) e) ids.add(i.getAsInt());
        } else if (e != null) {
            for (String s : e.getAsString().split(",")) if (!s.trim().isEmpty()) ids.add(Integer.parseInt(s.trim()));
        } else if (call.str("deviceId") != null) {
            ids.add(call.integer("deviceId", -1));
        }
        return ids;
    }

    static Map<String, Object> page(List<Device> all, CloudServer.Call call, boolean full) {
        int pageNo = Math.max(1, call.integer("pageNo", 1));
        int pageSize = Math.max(1, call.integer("pageSize", 15));
        List<Map<String, Object>> devices = new ArrayList<>();
        for (Device d : call.page(all, "pageNo", 15)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceSn", d.sn);
            if (full) {
                m.put("id", d.id);
                m.put("deviceName", d.name);
                m.put("comment", d.comment);
                m.put("status", d.status);
                m.put("activeTime", d.activeTime);
            }
            devices.add(m);
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("pageNo", pageNo);
        p.put("pageSize", pageSize);
        p.put("total", all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("devices", devices);
        data.put("page", p);
        return data;
    }
}
