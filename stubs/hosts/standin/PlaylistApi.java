/*
 * Part of the cloud server stand-in (see CloudServer): each device's play lists and files, the user's
 * materials and packages with the storage they use, and the list of tasks sent.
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

/**
 * Keeps each device's play lists and files, each user's materials and packages, and the sent tasks
 * in static in-memory collections, and registers the routes that read and change them. Most routes
 * first resolve their target through device(), material() or pack(), which answer 404 when the
 * entry is absent or belongs to another user. Per-device changes lock the DeviceState, package
 * reordering locks the package's counts map, and storage accounting locks the AccountApi user. A
 * delivery (a package's deliver route, or onTask with operation 1) records a Task through newTask,
 * then download() puts every material into each named device's files and its enabled play list,
 * replacing any entry with the same name. Creating a material refuses it with 413 when it would
 * push storage past storageUpper. Deleting a material gives its size back and removes it from all
 * packages.
 */
public class PlaylistApi {

    private static final String MP = "manage-platform/rest/";

    /** One file on a device, or one entry of a play list (SourceList's fields). */
    public static class Item {
        public String name;
        public String contentLength;
        public int times;
        public String id;
        public String playPeriod;
    }

    /** What a device holds: its files, its play lists (name -> entries) with the one enabled, the entry playing. */
    public static class DeviceState {
        public final List<Item> files = new ArrayList<>();
        public final Map<String, List<Item>> playlists = new LinkedHashMap<>();
        public String enabled;
        public int playIndex;
    }

    public static class Material {
        public int id;
        public String owner;
        public String name;
        public String url;
        public String imageUrl;
        public long size;
    }

    public static class Package {
        public int id;
        public String owner;
        public String name;
        /** material id -> play count, in the package's order (requests for one package come in parallel) */
        public final Map<Integer, Integer> counts = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    }

    /** a task as the task list returns it (id and owner stay on the stand-in) */
    public static class Task {
        public transient String owner;
        public int taskType;
        public int taskStatus;
        public long addTime;
        public long completeTime;
        public List<Map<String, Object>> devices = new ArrayList<>();
        public List<Map<String, Object>> materials = new ArrayList<>();
    }

    /** device id -> its play lists and files (a new device holds one empty list, enabled) */
    public static final Map<Integer, DeviceState> STATES = new ConcurrentHashMap<>();
    public static final Map<Integer, Material> MATERIALS = new ConcurrentHashMap<>();
    public static final Map<Integer, Package> PACKAGES = new ConcurrentHashMap<>();
    /** every task sent, oldest first */
    public static final List<Task> TASKS = new ArrayList<>();
    /** ids the stand-in gives (tests put entries of their own with ids below this) */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(100000);

    public static DeviceState state(int deviceId) {
        return STATES.computeIfAbsent(deviceId, id -> {
            DeviceState s = new DeviceState();
            s.playlists.put("default.txt", new ArrayList<>());
            s.enabled = "default.txt";
            return s;
        });
    }

    public static void register() {
        CloudServer.route("PUT", MP + "v3/device/{id}/playlists", call -> {
            device(call);
            return null;
        });
        CloudServer.route("GET", MP + "v3/device/{id}/playlists", call -> {
            DeviceState s = device(call);
            List<Map<String, Object>> lists = new ArrayList<>();
            synchronized (s) {
                for (String name : s.playlists.keySet()) {
                    Map<String, Object> list = new LinkedHashMap<>();
                    list.put("name", name);
                    list.put("enable", name.equals(s.enabled));
                    lists.add(list);
                }
            }
            return one("playlists", lists);
        });
        CloudServer.route("PUT", MP + "v3/device/{id}/playlist", call -> {
            list(device(call), call.str("playlistName"));
            return null;
        });
        CloudServer.route("GET", MP + "v3/device/{id}/playlist", call -> one("detail", list(device(call), call.str("playlistName"))));
        // type 2 makes the list current, type 1 deletes it
        CloudServer.route("PATCH", MP + "v3/device/{id}/playlist", call -> {
            DeviceState s = device(call);
            String name = call.str("playlistName");
            synchronized (s) {
                list(s, name);
                if (call.integer("type", 0) == 1) {
                    if (name.equals(s.enabled)) throw new CloudServer.ApiError(400, "the current play list can't be deleted");
                    s.playlists.remove(name);
                } else {
                    s.enabled = name;
                    s.playIndex = 0;
                }
            }
            return null;
        });
        // creates the list or replaces its entries with "list"
        CloudServer.route("POST", MP + "v3/device/{id}/playlist", call -> {
            DeviceState s = device(call);
            String name = call.str("playlistName");
            if (name == null || name.isEmpty()) throw new CloudServer.ApiError(400, "playlistName missing");
            List<Item> items = new ArrayList<>();
            JsonElement list = call.params.get("list");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) items.add(CloudServer.GSON.fromJson(e, Item.class));
            }
            synchronized (s) {
                s.playlists.put(name, items);
            }
            return null;
        });
        CloudServer.route("GET", MP + "v3/device/{id}/files", call -> {
            DeviceState s = device(call);
            synchronized (s) {
                return one("files", new ArrayList<>(s.files));
            }
        });
        // the named files leave the device and its play lists
        CloudServer.route("PUT", MP + "v3/device/{id}/files", call -> {
            DeviceState s = device(call);
            List<String> names = strings(call.params.get("deleteFiles"));
            synchronized (s) {
                s.files.removeIf(f -> names.contains(f.name));
                for (List<Item> items : s.playlists.values()) items.removeIf(f -> names.contains(f.name));
            }
            return null;
        });

        CloudServer.route("POST", MP + "v2/material/name", call -> {
            if (materialNamed(call.requireUser(), call.str("name")) != null) {
                throw new CloudServer.ApiError(-201, "already exists");
            }
            return null;
        });
        // a material from an uploaded file object; its bytes count toward the user's storage
        CloudServer.route("POST", MP + "v3/material", call -> {
            String user = call.requireUser();
            int objectId = call.integer("fileObjectId", -1);
            byte[] bytes = FileObjectApi.bytes(objectId);
            String objectName = FileObjectApi.name(objectId);
            if (bytes == null || objectName == null) throw new CloudServer.ApiError(404, "no such file object");
            AccountApi.User account = AccountApi.USERS.get(user);
            synchronized (account) {
                if (account.storage + bytes.length > account.storageUpper) throw new CloudServer.ApiError(413, "storage full");
                account.storage += bytes.length;
            }
            Material m = new Material();
            m.id = NEXT_ID.getAndIncrement();
            m.owner = user;
            m.name = objectName;
            m.size = bytes.length;
            m.url = FileObjectApi.url(objectId);
            m.imageUrl = objectName.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)") ? m.url : null;
            MATERIALS.put(m.id, m);
            return one("id", m.id);
        });
        CloudServer.route("GET", MP + "v3/materials", call -> {
            String user = call.requireUser();
            List<Map<String, Object>> page = new ArrayList<>();
            for (Material m : call.page(mine(MATERIALS, user), "pageNo", 20)) page.add(material(m));
            return one("materials", page);
        });
        CloudServer.route("PUT", MP + "v3/material/{mid}", call -> {
            Material m = material(call, Integer.parseInt(call.vars.get("mid")));
            String name = call.str("name");
            Material other = materialNamed(m.owner, name);
            if (name == null || name.isEmpty() || other != null && other != m) throw new CloudServer.ApiError(-201, "name exists");
            m.name = name;
            return null;
        });
        CloudServer.route("DELETE", MP + "v3/materials", call -> {
            for (String id : strings(call.params.get("materialIds"))) {
                Material m = material(call, (int) Double.parseDouble(id));
                MATERIALS.remove(m.id);
                AccountApi.User account = AccountApi.USERS.get(m.owner);
                synchronized (account) {
                    account.storage -= m.size;
                }
                for (Package p : PACKAGES.values()) p.counts.remove(m.id);
            }
            return null;
        });

        CloudServer.route("GET", MP + "v2/materialPackages", call -> {
            List<Map<String, Object>> page = new ArrayList<>();
            for (Package p : call.page(mine(PACKAGES, call.requireUser()), "pageNo", 20)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", p.id);
                row.put("name", p.name);
                page.add(row);
            }
            return one("materials", page);
        });
        CloudServer.route("POST", MP + "v2/materialPackage", call -> {
            Package p = new Package();
            p.owner = call.requireUser();
            p.name = call.str("name");
            if (p.name == null || p.name.isEmpty()) throw new CloudServer.ApiError(400, "name missing");
            for (Package other : mine(PACKAGES, p.owner)) {
                if (other.name.equals(p.name)) throw new CloudServer.ApiError(-201, "name exists");
            }
            for (String id : strings(call.params.get("materialIds"))) {
                p.counts.put(material(call, Integer.parseInt(id)).id, 1);
            }
            p.id = NEXT_ID.getAndIncrement();
            PACKAGES.put(p.id, p);
            return one("id", p.id);
        });
        CloudServer.route("POST", MP + "v2/materialPackage/{pid}/material", call -> {
            Package p = pack(call);
            p.counts.putIfAbsent(material(call, call.integer("materialId", -1)).id, 1);
            return null;
        });
        CloudServer.route("GET", MP + "v2/materialPackage/{pid}/materials", call -> {
            Package p = pack(call);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : copy(p).entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", e.getKey());
                row.put("name", MATERIALS.get(e.getKey()).name);
                row.put("counts", e.getValue());
                rows.add(row);
            }
            return one("materials", rows);
        });
        CloudServer.route("DELETE", MP + "v2/materialPackage/{pid}", call -> {
            PACKAGES.remove(pack(call).id);
            return null;
        });
        CloudServer.route("DELETE", MP + "v2/materialPackage/{pid}/material/{mid}", call -> {
            if (pack(call).counts.remove(Integer.valueOf(call.vars.get("mid"))) == null) {
                throw new CloudServer.ApiError(404, "not in the package");
            }
            return null;
        });
        CloudServer.route("PUT", MP + "v2/materialPackage/{pid}/material/{mid}", call -> {
            Package p = pack(call);
            Integer mid = Integer.valueOf(call.vars.get("mid"));
            if (!p.counts.containsKey(mid)) throw new CloudServer.ApiError(404, "not in the package");
            p.counts.put(mid, call.integer("counts", 1));
            return null;
        });
        // the package's new order (and name)
        CloudServer.route("PUT", MP + "v2_1/materialPackage/{pid}", call -> {
            Package p = pack(call);
            Map<Integer, Integer> ordered = new LinkedHashMap<>();
            synchronized (p.counts) {
                for (String id : strings(call.params.get("materialIds"))) {
                    Integer mid = (int) Double.parseDouble(id);
                    if (p.counts.containsKey(mid)) ordered.put(mid, p.counts.get(mid));
                }
                p.counts.forEach(ordered::putIfAbsent);
                p.counts.clear();
                p.counts.putAll(ordered);
            }
            if (call.str("name") != null) p.name = call.str("name");
            return null;
        });
        CloudServer.route("POST", MP + "v3/materialPackage/{pid}/deliver", call -> {
            Package p = pack(call);
            Task task = newTask(call.requireUser(), 1, call);
            download(task, copy(p));
            return null;
        });

        CloudServer.route("GET", MP + "v3/tasks", call -> {
            String user = call.requireUser();
            String types = call.str("taskTypes");
            String statuses = call.str("taskStatuses");
            List<Task> mine = new ArrayList<>();
            synchronized (TASKS) {
                for (int i = TASKS.size() - 1; i >= 0; i--) {
                    Task t = TASKS.get(i);
                    if (!t.owner.equals(user)) continue;
                    if (types != null && !types.isEmpty() && !strings(types).contains(String.valueOf(t.taskType))) continue;
                    if (statuses != null && !statuses.isEmpty() && !strings(statuses).contains(String.valueOf(t.taskStatus))) continue;
                    mine.add(t);
                }
            }
            return one("tasks", call.page(mine, "pageNo", 20));
        });
    }

    /** Called by DeviceApi for every task posted (mp/v3/task), after it applied what concerns the device itself. */
    static void onTask(CloudServer.Call call, int operation) throws CloudServer.ApiError {
        Task task = newTask(call.requireUser(), operation, call);
        if (operation == 1) {
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            JsonElement materials = call.params.get("materials");
            if (materials != null && materials.isJsonArray()) {
                for (JsonElement e : materials.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    counts.put(o.get("materialId").getAsInt(), o.has("times") ? o.get("times").getAsInt() : 1);
                }
            } else {
                for (String id : strings(call.params.get("materialIds"))) counts.put((int) Double.parseDouble(id), 1);
            }
            download(task, counts);
        } else if (operation == 14) {
            DeviceState s = state(call.integer("deviceId", -1));
            synchronized (s) {
                s.playIndex = call.integer("index", 0);
            }
        }
    }

    /** Called by DeviceApi's mp/v2/device/{id}/playList reply: adds the device's play list part to it. */
    static void fillPlayList(DeviceApi.Device device, JsonObject data) {
        DeviceState s = state(device.id);
        JsonObject info = data.has("deviceInfo") && data.get("deviceInfo").isJsonObject()
                ? data.getAsJsonObject("deviceInfo") : new JsonObject();
        synchronized (s) {
            info.addProperty("playIndex", s.playIndex);
        }
        data.add("deviceInfo", info);
    }

    /** Records a task for the devices named by deviceIds or deviceId; it is done at once. */
    private static Task newTask(String user, int type, CloudServer.Call call) throws CloudServer.ApiError {
        Task task = new Task();
        task.owner = user;
        task.taskType = type;
        task.taskStatus = 3;
        task.addTime = System.currentTimeMillis();
        task.completeTime = task.addTime;
        List<String> ids = strings(call.params.get("deviceIds"));
        if (ids.isEmpty() && call.str("deviceId") != null) ids.add(call.str("deviceId"));
        for (String id : ids) {
            DeviceApi.Device d = DeviceApi.DEVICES.get((int) Double.parseDouble(id));
            if (d == null || !user.equals(d.owner)) throw new CloudServer.ApiError(404, "no such device: " + id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", d.id);
            row.put("deviceSn", d.sn);
            row.put("deviceName", d.name);
            task.devices.add(row);
        }
        synchronized (TASKS) {
            TASKS.add(task);
        }
        return task;
    }

    /** The task's devices get the materials as files, added to their current play list with their counts. */
    private static void download(Task task, Map<Integer, Integer> counts) throws CloudServer.ApiError {
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            Material m = MATERIALS.get(e.getKey());
            if (m == null || !m.owner.equals(task.owner)) throw new CloudServer.ApiError(404, "no such material: " + e.getKey());
            task.materials.add(material(m));
        }
        for (Map<String, Object> d : task.devices) {
            DeviceState s = state((Integer) d.get("id"));
            synchronized (s) {
                List<Item> current = s.playlists.computeIfAbsent(s.enabled, k -> new ArrayList<>());
                for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                    Material m = MATERIALS.get(e.getKey());
                    s.files.removeIf(f -> f.name.equals(m.name));
                    s.files.add(item(m, 1));
                    current.removeIf(f -> f.name.equals(m.name));
                    current.add(item(m, e.getValue()));
                }
            }
        }
    }

    private static Map<Integer, Integer> copy(Package p) {
        synchronized (p.counts) {
            return new LinkedHashMap<>(p.counts);
        }
    }

    private static Item item(Material m, int times) {
        Item item = new Item();
        item.name = m.name;
        item.contentLength = String.valueOf(m.size);
        item.times = times;
        item.id = String.valueOf(m.id);
        return item;
    }

    private static Map<String, Object> material(Material m) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", m.id);
        row.put("name", m.name);
        row.put("url", m.url);
        row.put("imageUrl", m.imageUrl);
        return row;
    }

    /** the device of the path, which must be the user's */
    private static DeviceState device(CloudServer.Call call) throws CloudServer.ApiError {
        String user = call.requireUser();
        DeviceApi.Device d = DeviceApi.DEVICES.get(Integer.valueOf(call.vars.get("id")));
        if (d == null || !user.equals(d.owner)) throw new CloudServer.ApiError(404, "no such device");
        return state(d.id);
    }

    private static List<Item> list(DeviceState s, String name) throws CloudServer.ApiError {
        synchronized (s) {
            List<Item> items = name == null ? null : s.playlists.get(name);
            if (items == null) throw new CloudServer.ApiError(404, "no such play list: " + name);
            return new ArrayList<>(items);
        }
    }

    private static Material material(CloudServer.Call call, int id) throws CloudServer.ApiError {
        Material m = MATERIALS.get(id);
        if (m == null || !m.owner.equals(call.requireUser())) throw new CloudServer.ApiError(404, "no such material: " + id);
        return m;
    }

    private static Material materialNamed(String user, String name) {
        for (Material m : mine(MATERIALS, user)) {
            if (m.name.equals(name)) return m;
        }
        return null;
    }

    private static Package pack(CloudServer.Call call) throws CloudServer.ApiError {
        Package p = PACKAGES.get(Integer.valueOf(call.vars.get("pid")));
        if (p == null || !p.owner.equals(call.requireUser())) throw new CloudServer.ApiError(404, "no such package");
        return p;
    }

    /** the user's entries, newest first */
    private static <T> List<T> mine(Map<Integer, T> all, String user) {
        List<T> mine = new ArrayList<>();
        for (Integer id : new java.util.TreeSet<>(all.keySet()).descendingSet()) {
            T t = all.get(id);
            String owner = t instanceof Material ? ((Material) t).owner : ((Package) t).owner;
            if (user.equals(owner)) mine.add(t);
        }
        return mine;
    }

    /** a JSON array, a comma list or one value as strings */
    private static List<String> strings(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof JsonArray) {
            for (JsonElement e : (JsonArray) value) out.add(e.getAsString());
        } else if (value instanceof JsonElement && ((JsonElement) value).isJsonPrimitive()) {
            return strings(((JsonElement) value).getAsString());
        } else if (value instanceof String) {
            for (String s : ((String) value).split(",")) {
                if (!s.trim().isEmpty()) out.add(s.trim());
            }
        }
        return out;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }
}
