/*
 * Part of the cloud server stand-in (see CloudServer): what the 3D maker's screens call besides the
 * store: the preview videos of creations. The engine has uploaded the creation and its cover as file
 * objects; the preview made from them is what an order of the creation is built on (StoreApi).
 */
package standin;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UnityApi {

    public static class Video {
        public int id;
        public String user;
        public String title;
        public String coverFileObjectId;
        public String sourceFileObjectId;
        /** the resource ids of the parts the creation uses */
        public List<Integer> parts = new ArrayList<>();
    }

    /** preview video id -> video */
    public static final Map<Integer, Video> VIDEOS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(9000);

    public static void register() {
        CloudServer.route("POST", "juri/rest/v1/3DMaker/video", call -> {
            Video video = new Video();
            video.user = call.requireUser();
            video.title = call.str("title");
            video.coverFileObjectId = call.str("coverFileObjectId");
            video.sourceFileObjectId = call.str("sourceFileObjectId");
            if (video.sourceFileObjectId == null || video.sourceFileObjectId.isEmpty()) {
                throw new CloudServer.ApiError(400, "sourceFileObjectId missing");
            }
            JsonElement parts = call.params.get("parts");
            if (parts != null && parts.isJsonArray()) {
                for (JsonElement p : parts.getAsJsonArray()) video.parts.add(p.getAsJsonObject().get("resourceId").getAsInt());
            }
            video.id = NEXT_ID.incrementAndGet();
            VIDEOS.put(video.id, video);
            StoreApi.makerVideo(video.id, video.title, "http://cn.cloud-host.example/oss/" + video.coverFileObjectId + "/cover");
            return Collections.singletonMap("id", video.id);
        });
    }
}
