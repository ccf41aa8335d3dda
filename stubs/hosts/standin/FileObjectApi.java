/*
 * Part of the cloud server stand-in (see CloudServer): file objects. A logged-in user has an
 * object name signed (a new file object id and the url to PUT its bytes to); the PUT to that url
 * keeps the bytes in memory.
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileObjectApi {

    static class FileObject {
        String user;
        String name;
        String contentType;
        byte[] bytes;
    }

    private static final Map<Integer, FileObject> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static void register() {
        CloudServer.route("POST", "manage-platform/rest/v3/fileObject/sign", call -> {
            FileObject object = new FileObject();
            object.user = call.requireUser();
            object.name = call.str("objectName");
            object.contentType = call.str("contentType");
            if (object.name == null || object.name.isEmpty()) throw new CloudServer.ApiError(400, "objectName missing");
            int id = NEXT_ID.getAndIncrement();
            OBJECTS.put(id, object);
            Map<String, Object> data = new HashMap<>();
            data.put("id", id);
            data.put("signedUrl", url(id));
            return data;
        });
        CloudServer.route("PUT", "oss/{id}/{name}", call -> {
            FileObject object = OBJECTS.get(Integer.valueOf(call.vars.get("id")));
            if (object == null || !object.name.equals(call.vars.get("name"))) {
                throw new CloudServer.ApiError(404, "no such signed object");
            }
            object.bytes = call.body;
            return null;
        });
    }

    /** the url a file object was signed for: its bytes are PUT there and read back from there */
    public static String url(int id) {
        return "http://cn.cloud-host.example/oss/" + id + "/" + encode(OBJECTS.get(id).name);
    }

    /** the object name a file object was signed for, or null */
    public static String name(int id) {
        FileObject object = OBJECTS.get(id);
        return object == null ? null : object.name;
    }

    /** the bytes PUT for a file object, or null */
    public static byte[] bytes(int id) {
        FileObject object = OBJECTS.get(id);
        return object == null ? null : object.bytes;
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
