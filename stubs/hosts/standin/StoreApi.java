/*
 * Part of the cloud server stand-in (see CloudServer): the store. A small catalogue of materials of
 * each type, banners, each user's likes, cart, orders, owned resources and coin balance; paying takes
 * an order's price from the balance; a recharge goes to a billing service and answers unpaid.
 * Prices are in hundredths of a coin. Types: 1 video, 2 model, 3 effects, 4 template, 5 a creation
 * of the 3D maker (owned once its order is paid). Order status: 1 unpaid, 3 paid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a fixed catalogue in a static block: 24 videos and 4 materials each of types 2 to 4, with
 * ids type * 100 + i, plus their tags. Each user's Account is created on first use by account()
 * and holds likes, cart, orders, owned ids, creations and coin records; many routes lock that
 * Account while they change it. createOrder prices each item at innerPrice. It refuses items that
 * are already owned, and answers ORDER_EXISTS with the existing order's id when an unpaid order
 * shares a material or maker video. Paying checks the balance, marks the order paid, adds its
 * resources to owned and turns each maker item into a type 5 creation with a fresh id. Lists come
 * back 20 per page together with their total.
 */
public class StoreApi {

    /** the reply codes of refused store calls */
    public static final int NOT_FOUND = 404, CANNOT_BUY = 4042, ORDER_EXISTS = 4053, NO_BALANCE = 4056, NOT_PAYABLE = 4057;
    static final String MEDIA = "http://cn.cloud-host.example/media/";
    /** seconds an order waits for its payment */
    static final int PAY_TIME = 30 * 60;

    public static class Material {
        public int id;
        public int type;
        public String title;
        public String description;
        public Map<String, String> author = new LinkedHashMap<>();
        public String format;
        public String resolution;
        public String duration;
        public String cover;
        public String previewUrl;
        public String previewVideoUrl;
        public List<Map<String, String>> previewImages = new ArrayList<>();
        public long size;
        public int facesNumber;
        public int pointNumber;
        public int modelWiringType;
        public int views;
        public int likes;
        public int licenseType;
        /** the price for use on one's own fans (inner 1), and the full price */
        public int innerPrice;
        public int price;
        public List<Integer> tagIds = new ArrayList<>();
        transient String url;
        /** for a creation: the maker video it was made from */
        transient int makerVideoFileId;
    }

    public static class Order {
        public int orderId;
        public String orderNo;
        public int status = 1;
        public int timeToPay;
        public int price;
        public int toPay;
        public long ctime;
        public long endTime;
        public List<JsonObject> resources = new ArrayList<>();
        public List<Map<String, Object>> maker3dOrders = new ArrayList<>();
        transient List<Integer> resourceIds = new ArrayList<>();
        transient List<Integer> makerVideoIds = new ArrayList<>();
    }

    /** What the store keeps for one user. */
    public static class Account {
        public long balance;
        public final Set<Integer> likes = new LinkedHashSet<>();
        /** cart item id -> resource id */
        public final Map<Integer, Integer> cart = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final Set<Integer> owned = new LinkedHashSet<>();
        /** owned creations (type 5) by their resource id */
        public final Map<Integer, Material> creations = new LinkedHashMap<>();
        public final List<Map<String, Object>> recharges = new ArrayList<>();
        public final List<Map<String, Object>> consumes = new ArrayList<>();
        /** resources added to the user's device materials */
        public final List<Integer> pushed = new ArrayList<>();
        /** reports sent: "id option content" */
        public final List<String> reports = new ArrayList<>();
    }

    /** id -> material, in catalogue order */
    public static final Map<Integer, Material> CATALOGUE = new LinkedHashMap<>();
    /** type -> its tags {id, name} */
    public static final Map<Integer, List<Map<String, Object>>> TAGS = new HashMap<>();
    public static final List<String> BANNERS = Arrays.asList(MEDIA + "banner1.png", MEDIA + "banner2.png", MEDIA + "banner3.png");
    /** user name -> the store's state of that user */
    public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** maker video id -> {title, cover} as the 3D maker made it (UnityApi may fill it) */
    public static final Map<Integer, Map<String, String>> MAKER_VIDEOS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(5000);

    static {
        String[] typeNames = {"", "Video", "Model", "Effect", "Template"};
        String[][] tagNames = {{}, {"Festival", "Nature", "Logo"}, {"Animal", "Vehicle"}, {"Particle", "Light"}, {"Business", "Holiday"}};
        int tagId = 1;
        for (int type = 1; type <= 4; type++) {
            List<Map<String, Object>> tags = new ArrayList<>();
            for (String name : tagNames[type]) {
                Map<String, Object> tag = new LinkedHashMap<>();
                tag.put("id", tagId++);
                tag.put("name", name);
                tags.add(tag);
            }
            TAGS.put(type, tags);
            // 24 videos (more than one page of 20), 4 of each other type; every third one free
            int count = type == 1 ? 24 : 4;
            for (int i = 1; i <= count; i++) {
                Material m = new Material();
                m.id = type * 100 + i;
                m.type = type;
                m.title = typeNames[type] + " " + i;
                m.description = "A " + typeNames[type].toLowerCase() + " for the fan, number " + i;
                m.author.put("name", "Studio " + (char) ('A' + i % 3));
                m.author.put("avatar", MEDIA + "avatar" + i % 3 + ".png");
                m.format = type == 1 ? "mp4" : type == 2 ? "fbx" : "assetbundle";
                m.resolution = type == 1 ? "1024x1024" : "";
                m.duration = type == 1 ? "15" : "";
                m.cover = MEDIA + m.id + "/cover.png";
                m.previewUrl = m.cover;
                if (type == 2) {
                    for (int p = 1; p <= 3; p++) m.previewImages.add(Collections.singletonMap("url", MEDIA + m.id + "/" + p + ".png"));
                    m.facesNumber = 1000 * i;
                    m.pointNumber = 600 * i;
                    m.modelWiringType = 1 + i % 4;
                } else {
                    m.previewVideoUrl = MEDIA + m.id + "/preview.mp4";
                }
                m.size = 1024L * 1024 * i;
                m.views = 10 * i;
                m.likes = i;
                m.licenseType = 1 + i % 4;
                m.innerPrice = i % 3 == 0 ? 0 : 100 * i + 50;
                m.price = m.innerPrice * 2;
                m.tagIds.add((int) tags.get(i % tags.size()).get("id"));
                m.url = MEDIA + m.id + "/" + m.title.replace(' ', '_') + "." + m.format;
                CATALOGUE.put(m.id, m);
            }
        }
    }

    public static void register() {
        CloudServer.route("GET", "juri/rest/v1/open/banners", call -> {
            List<Map<String, String>> banners = new ArrayList<>();
            for (String path : BANNERS) banners.add(Collections.singletonMap("imagePath", path));
            return Collections.singletonMap("banners", banners);
        });
        CloudServer.route("GET", "juri/rest/v1/open/tags", call ->
                Collections.singletonMap("tags", TAGS.getOrDefault(call.integer("type", 0), new ArrayList<>())));
        CloudServer.route("GET", "juri/rest/v1/open/resources", call -> {
            int type = call.integer("type", -1);
            int tag = call.integer("tagIds", -1);
            String words = call.str("keyWords") == null ? "" : call.str("keyWords").toLowerCase();
            List<Material> list = new ArrayList<>();
            for (Material m : CATALOGUE.values()) {
                if ((type == -1 || m.type == type) && (tag == -1 || m.tagIds.contains(tag))
                        && (m.title.toLowerCase().contains(words) || m.description.toLowerCase().contains(words))) {
                    list.add(m);
                }
            }
            if ("price".equals(call.str("orderBy"))) {
                boolean desc = "1".equals(call.str("desc")) || "true".equals(call.str("desc"));
                list.sort((a, b) -> desc ? b.innerPrice - a.innerPrice : a.innerPrice - b.innerPrice);
            }
            return page(call, "pageNo", list, "resources");
        });
        CloudServer.route("GET", "juri/rest/v1/open/resource/{id}", call ->
                Collections.singletonMap("detail", material(call.vars.get("id"))));
        CloudServer.route("GET", "juri/rest/v1_1/resource/{id}/url", call -> {
            Material m = material(call.vars.get("id"));
            String url = "normal".equals(call.str("platform")) ? m.url.replaceAll("\\.(\\w+)$", "_normal.$1") : m.url;
            return Collections.singletonMap("urls", Collections.singletonList(Collections.singletonMap("url", url)));
        });
        CloudServer.route("GET", "juri/rest/v1/resources/boughtStatus", call -> {
            Account account = account(call.requireUser());
            List<Map<String, Object>> list = new ArrayList<>();
            String ids = call.str("ids");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("id", Integer.parseInt(id.trim()));
                status.put("boughtStatus", account.owned.contains(Integer.parseInt(id.trim())) ? 1 : 0);
                list.add(status);
            }
            return Collections.singletonMap("resources", list);
        });

        // likes
        CloudServer.route("GET", "juri/rest/v1/user/resource/{id}/whetherLike", call ->
                Collections.singletonMap("whetherLike", account(call.requireUser()).likes.contains(material(call.vars.get("id")).id) ? 1 : 0));
        CloudServer.route("POST", "juri/rest/v1/user/like", call -> {
            Material m = material(call.str("resourceId"));
            if (account(call.requireUser()).likes.add(m.id)) m.likes++;
            return null;
        });
        CloudServer.route("DELETE", "juri/rest/v1/user/likes", call -> {
            Account account = account(call.requireUser());
            for (int id : ints(call.params.get("resourceIds"))) {
                if (account.likes.remove(id)) material(String.valueOf(id)).likes--;
            }
            return null;
        });
        CloudServer.route("POST", "juri/rest/v1/user/report/resource/{id}", call -> {
            Material m = material(call.vars.get("id"));
            account(call.requireUser()).reports.add(m.id + " " + call.integer("option", 0) + " " + call.str("content"));
            return null;
        });

        // cart
        CloudServer.route("POST", "juri/rest/v1/user/cart/item", call -> {
            JsonElement item = call.params.get("shopItem");
            if (item == null || !item.isJsonObject()) throw new CloudServer.ApiError(400, "shopItem missing");
            Material m = material(item.getAsJsonObject().get("resourceId").getAsString());
            Account account = account(call.requireUser());
            synchronized (account) {
                if (!account.cart.containsValue(m.id)) account.cart.put(NEXT_ID.incrementAndGet(), m.id);
            }
            return null;
        });
        CloudServer.route("GET", "juri/rest/v1/user/cart/items", call -> {
            Account account = account(call.requireUser());
            List<JsonObject> items = new ArrayList<>();
            synchronized (account) {
                for (Map.Entry<Integer, Integer> e : account.cart.entrySet()) {
                    Material m = CATALOGUE.get(e.getValue());
                    JsonObject item = resource(m);
                    item.addProperty("itemId", e.getKey());
                    item.addProperty("sourceResourceId", m.id);
                    item.addProperty("inner", 1);
                    // an item already owned can no longer be bought
                    item.addProperty("status", account.owned.contains(m.id) ? 0 : 1);
                    item.addProperty("boughtStatus", account.owned.contains(m.id) ? 1 : 0);
                    items.add(item);
                }
            }
            return page(call, "pageNo", items, "items");
        });
        CloudServer.route("DELETE", "juri/rest/v1/user/cart/items", call -> {
            Account account = account(call.requireUser());
            synchronized (account) {
                for (int id : ints(call.params.get("itemIds"))) account.cart.remove(id);
            }
            return null;
        });

        // orders
        CloudServer.route("POST", "juri/rest/v1/user/order", StoreApi::createOrder);
        CloudServer.route("GET", "juri/rest/v1/user/order/{id}", call -> {
            Order order = order(call);
            if (order.status != 3) order.timeToPay = (int) Math.max(0, PAY_TIME - (System.currentTimeMillis() / 1000 - order.ctime));
            return order;
        });
        CloudServer.route("DELETE", "juri/rest/v1/user/order/{id}", call -> {
            Order order = order(call);
            if (order.status == 3) throw new CloudServer.ApiError(NOT_PAYABLE, "order paid");
            Account account = account(call.user);
            synchronized (account) {
                account.orders.remove(order);
            }
            return null;
        });
        CloudServer.route("POST", "juri/rest/v1/user/order/{id}/pay", call -> {
            Order order = order(call);
            Account account = account(call.user);
            synchronized (account) {
                if (order.status == 3) throw new CloudServer.ApiError(NOT_PAYABLE, "order paid");
                if (account.balance < order.toPay) throw new CloudServer.ApiError(NO_BALANCE, "balance too low");
                account.balance -= order.toPay;
                order.status = 3;
                order.endTime = System.currentTimeMillis() / 1000;
                order.timeToPay = 0;
                account.owned.addAll(order.resourceIds);
                for (int i = 0; i < order.makerVideoIds.size(); i++) {
                    Map<String, Object> item = order.maker3dOrders.get(i);
                    Material c = new Material();
                    c.id = NEXT_ID.incrementAndGet();
                    c.type = 5;
                    c.makerVideoFileId = order.makerVideoIds.get(i);
                    c.title = (String) item.get("title");
                    c.description = "";
                    c.cover = (String) item.get("cover");
                    c.previewUrl = c.cover;
                    c.previewVideoUrl = MEDIA + "creation/" + c.makerVideoFileId + ".mp4";
                    c.format = "mp4";
                    c.author.put("name", call.user);
                    c.url = c.previewVideoUrl;
                    account.creations.put(c.id, c);
                    account.owned.add(c.id);
                }
                Map<String, Object> consume = new LinkedHashMap<>();
                consume.put("id", account.consumes.size() + 1);
                consume.put("orderNo", order.orderNo);
                consume.put("ctime", order.endTime);
                consume.put("consumeAccount", order.toPay);
                consume.put("consumeType", 1);
                consume.put("status", 3);
                account.consumes.add(0, consume);
            }
            return null;
        });
        CloudServer.route("GET", "juri/rest/v1/user/orders", call -> {
            Account account = account(call.requireUser());
            List<String> statuses = Arrays.asList(String.valueOf(call.str("statuses")).split(","));
            List<Order> list = new ArrayList<>();
            synchronized (account) {
                for (Order o : account.orders) {
                    // the shop's orders: a creation's orders are the 3D maker's
                    if (o.makerVideoIds.isEmpty() && (call.str("statuses") == null || statuses.contains(String.valueOf(o.status)))) list.add(0, o);
                }
            }
            return page(call, "pageNo", list, "orders");
        });

        // coins
        CloudServer.route("GET", "juri/rest/v1/cloudCurrency/user/balance", call ->
                Collections.singletonMap("cloudCurrency", account(call.requireUser()).balance));
        CloudServer.route("POST", "juri/rest/v1/cloudCurrency/recharge", call -> {
            Account account = account(call.requireUser());
            int amount = call.integer("rechargeAccount", 0);
            if (amount <= 0) throw new CloudServer.ApiError(400, "rechargeAccount missing");
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", account.recharges.size() + 1);
            record.put("orderNo", "R" + System.currentTimeMillis() + account.recharges.size());
            record.put("ctime", (int) (System.currentTimeMillis() / 1000));
            record.put("utime", (int) (System.currentTimeMillis() / 1000));
            record.put("rechargeAccount", amount);
            record.put("rechargeSource", call.integer("rechargeSource", 0));
            // the billing service is a stand-in: nothing is ever paid, the balance stays as it was
            record.put("status", 2);
            synchronized (account) {
                account.recharges.add(0, record);
            }
            return record;
        });
        CloudServer.route("GET", "juri/rest/v1/cloudCurrency/recharge/records", call ->
                page(call, "nowPage", new ArrayList<>(account(call.requireUser()).recharges), "records"));
        CloudServer.route("GET", "juri/rest/v1/cloudCurrency/consume/records", call ->
                page(call, "nowPage", new ArrayList<>(account(call.requireUser()).consumes), "consumes"));

        // purchased materials
        CloudServer.route("GET", "juri/rest/v1/user/resources", call -> {
            Account account = account(call.requireUser());
            int type = call.integer("type", -1);
            String words = call.str("keyWords") == null ? "" : call.str("keyWords").toLowerCase();
            List<Material> list = new ArrayList<>();
            synchronized (account) {
                for (int id : account.owned) {
                    Material m = owned(account, id);
                    if (m == null) continue;
                    // creations are videos: they are listed with the videos
                    boolean ofType = type == -1 || m.type == type || (type == 1 && m.type == 5);
                    if (ofType && m.title.toLowerCase().contains(words)) list.add(m);
                }
            }
            return page(call, "pageNo", list, "resources");
        });
        CloudServer.route("GET", "juri/rest/v1/user/resource/{id}", call -> {
            Material m = owned(account(call.requireUser()), Integer.parseInt(call.vars.get("id")));
            if (m == null) throw new CloudServer.ApiError(NOT_FOUND, "not owned");
            JsonObject detail = resource(m);
            detail.addProperty("url", m.url);
            return detail;
        });
        CloudServer.route("DELETE", "juri/rest/v1/user/resource/{id}", call -> {
            Account account = account(call.requireUser());
            int id = Integer.parseInt(call.vars.get("id"));
            synchronized (account) {
                // only one's own creations can be deleted; bought materials stay owned
                if (account.creations.remove(id) == null) throw new CloudServer.ApiError(CANNOT_BUY, "not a creation");
                account.owned.remove(id);
            }
            return null;
        });
        CloudServer.route("POST", "juri/rest/v1/user/resources/push", call -> {
            Account account = account(call.requireUser());
            List<Integer> ids = ints(call.params.get("ids"));
            synchronized (account) {
                for (int id : ids) {
                    if (!account.owned.contains(id)) throw new CloudServer.ApiError(NOT_FOUND, "not owned: " + id);
                }
                account.pushed.addAll(ids);
            }
            return null;
        });
    }

    /** Credits a user's coin balance (hundredths): only a test's own call does this. */
    public static void credit(String user, long amount) {
        Account account = account(user);
        synchronized (account) {
            account.balance += amount;
        }
    }

    /** the user's coin balance (hundredths) */
    public static long balance(String user) {
        return account(user).balance;
    }

    /** The 3D maker's preview video with this id, as the order shows it. */
    public static void makerVideo(int id, String title, String cover) {
        Map<String, String> video = new HashMap<>();
        video.put("title", title);
        video.put("cover", cover);
        MAKER_VIDEOS.put(id, video);
    }

    public static Account account(String user) {
        return ACCOUNTS.computeIfAbsent(user, u -> new Account());
    }

    private static Object createOrder(CloudServer.Call call) throws CloudServer.ApiError {
        Account account = account(call.requireUser());
        Order order = new Order();
        JsonElement shopItems = call.params.get("shopItems");
        if (shopItems != null && shopItems.isJsonArray()) {
            for (JsonElement e : shopItems.getAsJsonArray()) {
                Material m = buyable(account, e.getAsJsonObject().get("resourceId").getAsString());
                order.resourceIds.add(m.id);
                order.resources.add(resourceLine(m));
                order.price += m.innerPrice;
            }
        }
        JsonElement makerItems = call.params.get("makerItems");
        if (makerItems != null && makerItems.isJsonArray()) {
            for (JsonElement e : makerItems.getAsJsonArray()) {
                JsonObject maker = e.getAsJsonObject();
                int videoId = maker.get("makerVideoFileId").getAsInt();
                Map<String, String> video = MAKER_VIDEOS.getOrDefault(videoId, new HashMap<>());
                Map<String, Object> item = new LinkedHashMap<>();
                List<JsonObject> parts = new ArrayList<>();
                int price = 0;
                JsonArray partArray = maker.has("parts") && maker.get("parts").isJsonArray() ? maker.getAsJsonArray("parts") : new JsonArray();
                for (JsonElement p : partArray) {
                    Material m = buyable(account, p.getAsJsonObject().get("resourceId").getAsString());
                    order.resourceIds.add(m.id);
                    parts.add(resourceLine(m));
                    price += m.innerPrice;
                }
                item.put("title", video.getOrDefault("title", ""));
                item.put("cover", video.getOrDefault("cover", ""));
                item.put("format", "mp4");
                item.put("type", 5);
                item.put("parts", parts);
                item.put("price", price);
                item.put("serviceFee", 0);
                order.maker3dOrders.add(item);
                order.makerVideoIds.add(videoId);
                order.price += price;
            }
        }
        if (order.resourceIds.isEmpty() && order.makerVideoIds.isEmpty()) throw new CloudServer.ApiError(400, "no items");
        synchronized (account) {
            // an unpaid order already holding one of these materials (or this creation) is offered instead
            for (Order o : account.orders) {
                if (o.status != 3 && (!Collections.disjoint(o.resourceIds, order.resourceIds)
                        || !Collections.disjoint(o.makerVideoIds, order.makerVideoIds))) {
                    throw new CloudServer.ApiError(ORDER_EXISTS, "order exists", Collections.singletonMap("existingOrderId", o.orderId));
                }
            }
            order.orderId = NEXT_ID.incrementAndGet();
            order.orderNo = "S" + order.orderId + System.currentTimeMillis() % 100000;
            order.ctime = System.currentTimeMillis() / 1000;
            order.endTime = order.ctime;
            order.timeToPay = PAY_TIME;
            order.toPay = order.price;
            account.orders.add(order);
        }
        return Collections.singletonMap("orderId", order.orderId);
    }

    private static Material buyable(Account account, String id) throws CloudServer.ApiError {
        Material m = CATALOGUE.get(parse(id));
        if (m == null || account.owned.contains(m.id)) throw new CloudServer.ApiError(CANNOT_BUY, "cannot be bought: " + id);
        return m;
    }

    private static Order order(CloudServer.Call call) throws CloudServer.ApiError {
        Account account = account(call.requireUser());
        int id = parse(call.vars.get("id"));
        synchronized (account) {
            for (Order o : account.orders) if (o.orderId == id) return o;
        }
        throw new CloudServer.ApiError(NOT_FOUND, "no such order");
    }

    private static Material material(String id) throws CloudServer.ApiError {
        Material m = CATALOGUE.get(parse(id));
        if (m == null) throw new CloudServer.ApiError(NOT_FOUND, "no such resource: " + id);
        return m;
    }

    private static Material owned(Account account, int id) {
        if (!account.owned.contains(id)) return null;
        return account.creations.containsKey(id) ? account.creations.get(id) : CATALOGUE.get(id);
    }

    /** a material as the lists and the cart show it */
    private static JsonObject resource(Material m) {
        return CloudServer.GSON.toJsonTree(m).getAsJsonObject();
    }

    /** a material as an order line: its price is what the order charges for it */
    private static JsonObject resourceLine(Material m) {
        JsonObject line = resource(m);
        line.addProperty("price", m.innerPrice);
        return line;
    }

    private static int parse(String id) throws CloudServer.ApiError {
        try {
            return id == null ? -1 : (int) Double.parseDouble(id);
        } catch (NumberFormatException e) {
            throw new CloudServer.ApiError(400, "bad id: " + id);
        }
    }

    private static List<Integer> ints(JsonElement e) {
        List<Integer> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) list.add(i.getAsInt());
        return list;
    }

    private static Object page(CloudServer.Call call, String pageKey, List<?> list, String key) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, call.page(list, pageKey, 20));
        data.put("total", list.size());
        return data;
    }
}
